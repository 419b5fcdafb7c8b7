/*
 * Collects a new user's name, course, mobile number, password and optional referrer code, then
 * registers the user with the server. The button handler copies the four text fields into the
 * string fields and calls requestPermission. If phone-state access is already granted, that goes
 * straight to register; otherwise it shows a consent dialog, and onRequestPermissionsResult calls
 * register once access is granted. register validates the input locally, posts the form, and on
 * success stores the returned identity and token through Persistance before closing the screen.
 * The string fields are the state shared by the click, the permission callback and register, so
 * they must be filled before register runs.
 */
package com.galdatro.darsyar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.galdatro.DorfakActivity;
import com.galdatro.darsyar.config.AppSetting;
import com.galdatro.darsyar.data.Persistance;
import com.galdatro.darsyar.domain.User;
import com.galdatro.darsyar.ui.Spinner;
import com.galdatro.darsyar.util.UtilsHelper;
import com.galdatro.infrastructure.DorfakResponse;
import com.galdatro.network.volley.RequestHelper;
import com.galdatro.network.volley.ResponseListener;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.materialdialog.MaterialDialog;
import com.galdatro.utils.LogHelper;
import com.galdatro.darsyar.ui.UIHelper;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends DorfakActivity {

    /**
     * onRequestPermissionsResult matches this code to pick out the answer to this screen's own
     * phone-state request.
     */
    private static final int PERMISSION_REQUEST_CODE = 8549;
    /**
     * Form values captured at click time; register and its response handler read these fields, not
     * the views.
     */
    String name;
    String mobile;
    String pass;
    String referrerCode;
    Spinner spCourse;
    MaterialEditText txtName;
    MaterialEditText txtMobile;
    MaterialEditText txtPass;
    MaterialEditText txtReferrerCode;
    ArrayAdapter<String> arrayAdapterCourse = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        RippleView btnRegister = findViewById(R.id.btnRegister);

        txtName = findViewById(R.id.txtName);
        txtMobile = findViewById(R.id.txtMobile);
        txtPass = findViewById(R.id.txtPass);
        txtReferrerCode = findViewById(R.id.txtReferrerCode);

        txtName.setTypeface(UIHelper.getFace(this));
        txtMobile.setTypeface(UIHelper.getFace(this));
        txtPass.setTypeface(UIHelper.getFace(this));
        txtReferrerCode.setTypeface(UIHelper.getFace(this));

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every input is captured before permission is asked for, because the permission
                // answer can arrive later in a separate callback that reads only these fields.
                mobile = txtMobile.getText().toString();
                pass = txtPass.getText().toString();
                referrerCode = txtReferrerCode.getText().toString();
                name = txtName.getText().toString();
                requestPermission();
            }
        });

        setCourse();
    }

    /**
     * Fills the course spinner from the course string array resource. register rejects position 0
     * and otherwise sends the selected index as courseId, so the order of this array decides which
     * ID the server receives.
     */
    private void setCourse() {
        spCourse = findViewById(R.id.spCourse);
        spCourse.setRTL(false);
        arrayAdapterCourse = new ArrayAdapter<String>(RegisterActivity.this, R.layout.spinner_item, getResources().getStringArray(R.array.course));
        spCourse.setAdapter(arrayAdapterCourse);
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so the user sees one message
     * at a time: name, course, mobile presence, password presence, password length, then mobile
     * format.
     */
    private void register() {
        if (name.length() == 0) {
            showErrorMessage(R.string.empty_fild_name);
            return;
        }
        if (spCourse.getSelectedItemPosition() == 0) {
            showErrorMessage(getString(R.string.empty_fild_course));
            return;
        }
        if (mobile.length() == 0) {
            showErrorMessage(R.string.empty_fild_mobile);
            return;
        }
        if (pass.length() == 0) {
            showErrorMessage(R.string.empty_fild_pass);
            return;
        }

        // A five-character password is rejected here, while one of six characters passes.
        if (pass.length() < 6) {
            showErrorMessage(R.string.error_lenght_pass);
            return;
        }

        // The number must start with 0, +98 or 0098, then a 9, then exactly nine more digits. With
        // the 0 prefix that makes eleven characters; a tenth digit after the 9 fails the match.
        Pattern p = Pattern.compile("^(?:0098|\\+98|0)[9][0-9]{9}$");
        Matcher m = p.matcher(mobile);
        if (!m.matches()) {
            showErrorMessage(getString(R.string.invalid_mobile));
            return;
        }


        // On success the payload is parsed into a User, and its id, token, referral code and
        // expiry are saved together with the name and mobile typed here, then the screen closes. A
        // failure reported by the server shows the server's error text. Any exception while
        // parsing or storing is logged and shown as a generic error.
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    DorfakResponse result =
                            new DorfakResponse(response);
                    if (result.isSuccess()) {
                        User user =
                                new User(result.getData());
                        Persistance.setName(getApplicationContext(), name);
                        Persistance.setMob(getApplicationContext(), mobile);
                        // The user ID is narrowed to an int before it is stored.
                        Persistance.setUserId(getApplicationContext(), user.getId().intValue());
                        Persistance.setToken(getApplicationContext(), user.getToken());
                        Persistance.setReferralCode(getApplicationContext(), user.getReferralCode());
                        Persistance.setExpiryDate(getApplicationContext(), user.getExpiryDateTime());
                        finish();
                    } else {
                        showErrorMessage(result.getError());
                    }
                } catch (Exception e) {
                    LogHelper.d("checklogin:" + e.toString());
                    showErrorMessage(R.string.error_happend);
                }

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showErrorMessage(volleyError);
            }
        };
        // The keys are the server's form field names. courseId is the spinner index as text, so
        // selecting position 2 sends "2". expiryDate sends whatever expiry Persistance already
        // holds on the device.
        Map<String, String> parames = new HashMap<>();
        parames.put("id", "0");
        parames.put("name", name);
        parames.put("mob", mobile);
        parames.put("pass", pass);
        parames.put("referralCode", referrerCode);
        parames.put("courseId", spCourse.getSelectedItemPosition() + "");
        parames.put("deviceId", UtilsHelper.getDeviceId(this));
        parames.put("market", AppSetting.MARKET_TYPE.name());
        parames.put("expiryDate", Persistance.getExpiryDate(this));
        parames.put("language", AppSetting.language.name());

        new RequestHelper("https://app-server.example").post(this, "/user/register", listener, parames);


    }

    /**
     * Starts a fresh instance of this screen from the given activity; the instance this is called
     * on only serves as the receiver.
     */
    public void openActivity(Activity context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    /**
     * Choosing Yes in the dialog triggers the system prompt, whose answer arrives in
     * onRequestPermissionsResult. Choosing No only closes the dialog, so nothing is sent until the
     * user taps the register button again.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED) {
            final MaterialDialog materialDialog = new MaterialDialog(this);

            materialDialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    materialDialog.dismiss();
                    // The system prompt is requested only from API 16 upward; on older versions,
                    // Yes just closes the dialog without registering.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ActivityCompat.requestPermissions(RegisterActivity.this,
                            new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
                    }
                }
            }).setNegativeButton(R.string.no, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    materialDialog.dismiss();
                }
            }).setMessage(R.string.permission_message).show();

        } else {
            register();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only answers to this screen's request are handled. An empty result array leaves the
        // registration unsent.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {
                boolean success = true;
                // Below API 23 the results are not inspected and success stays true. From API 23
                // on, each requested permission must be granted, and a single denial stops
                // register from being called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    for (int i = 0, len = permissions.length; i < len; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            success = false;
                        }
                    }


                }
                if (success)
                    register();
            }

        }
    }
}
