/*
 * Signs a user in by mobile number or email plus password, then stores the returned profile and
 * token in Persistance. A login tap first captures both fields and goes through requestPermission,
 * which asks for phone-state access when it is missing. checkLogin runs only once that permission
 * is held or granted; it validates the input, posts it with the device id, stored expiry date and
 * language, and finishes on success. When the screen was opened with IntroduceToFriends as its
 * redirect action, it returns that action name as its result so the caller can continue.
 */
package com.galdatro.darsyar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.galdatro.DorfakActivity;
import com.galdatro.darsyar.config.AppSetting;
import com.galdatro.darsyar.data.Persistance;
import com.galdatro.darsyar.domain.Action;
import com.galdatro.darsyar.domain.User;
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
import java.util.regex.Pattern;

public class LoginActivity extends DorfakActivity {

    /**
     * Extra key carrying an Action by its enum name, both into this activity and back out in the
     * result intent.
     */
    private static final String EX_REDIRECT_ACTION = "EX_REDIRECT_ACTION";
    MaterialEditText txtMail, txtPass;

    /**
     * Ties the request made in requestPermission to the matching case in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 6548;

    /**
     * Filled from the text fields on each login tap, so checkLogin, which may run later from the
     * permission callback, sees the values as they were at tap time.
     */
    private String mail = "";
    private String pass = "";
    private Action redirectAction = Action.None;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolbar(getTitle().toString(), R.id.toolbar);
        txtMail = findViewById(R.id.txtMail);
        txtPass = findViewById(R.id.txtPass);
        txtMail.setTypeface(UIHelper.getFace(this));
        txtPass.setTypeface(UIHelper.getFace(this));

        RippleView btnLogin = findViewById(R.id.btnLogin);
        RippleView btnRegister = findViewById(R.id.btnRegister);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mail = txtMail.getText().toString();
                pass = txtPass.getText().toString();
                requestPermission();
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register replaces this screen rather than stacking on it, since login finishes
                // right after opening it.
                new RegisterActivity().openActivity(LoginActivity.this);
                finish();
            }
        });

        ImageView imgLogo = findViewById(R.id.imgLogo);
        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.company.example"));
                startActivity(i);
            }
        });
        // The extra must hold an exact Action constant name, as valueOf throws for anything else;
        // without the extra the action stays None.
        if (getIntent().hasExtra(EX_REDIRECT_ACTION))
            redirectAction = Action.valueOf(getIntent().getStringExtra(EX_REDIRECT_ACTION));
    }

    private void checkLogin() {
        // Checks run in order and stop at the first failure: empty identifier, empty password,
        // then format.
        if (mail.length() == 0) {
            showErrorMessage(R.string.enter_mail);
            return;
        }
        if (pass.length() == 0) {
            showErrorMessage(R.string.enter_pass);
            return;
        }
        // Accepts either an email address or a mobile number made of a 0098, +98 or 0 prefix, then
        // a 9, then nine more digits, such as "09123456789". Only input that fails both patterns
        // is rejected.
        if (!Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(mail).matches() && !Pattern.compile("^(?:0098|\\+98|0)[9][0-9]{9}$").matcher(mail).matches()) {
            showErrorMessage(getString(R.string.invalid_mail));
            return;
        }

        LogHelper.d(mail);
        showProgress();
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    DorfakResponse res = new DorfakResponse(response);
                    // Each profile field is written to Persistance before finishing. The expiry
                    // date is overwritten only when the server sends a non-empty one, so a stored
                    // value is otherwise kept.
                    if (res.isSuccess()) {
                        User user = new User(res.getData());
                        Persistance.setName(getApplicationContext(), user.getName());
                        Persistance.setMob(getApplicationContext(), user.getMob());
                        Persistance.setUserId(getApplicationContext(), user.getId().intValue());
                        Persistance.setToken(getApplicationContext(), user.getToken());
                        Persistance.setAvatarName(getApplicationContext(), user.getAvatarName());
                        Persistance.setReferralCode(getApplicationContext(), user.getReferralCode());
                        if (!TextUtils.isEmpty(user.getExpiryDateTime()))
                            Persistance.setExpiryDate(getApplicationContext(), user.getExpiryDateTime());
                        // Only IntroduceToFriends sets a result; for any other action the activity
                        // finishes with the default cancelled result.
                        if (redirectAction == Action.IntroduceToFriends) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(EX_REDIRECT_ACTION, redirectAction.name());
                            setResult(RESULT_OK, returnIntent);
                        }
                        finish();
                    } else {
                        showErrorMessage(res.getError());
                    }
                } catch (Exception ex) {
                    LogHelper.d("checklogin:" + ex.toString());
                    showErrorMessage(R.string.error_happend);
                }
                // Runs after the success, server-error and exception paths alike, including after
                // finish has been called.
                hideProgress();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                showErrorMessage(error);
            }
        };
        Map<String, String> data = new HashMap<>();
        // The identifier goes under "mob" whether it is a phone number or an email address.
        data.put("mob", mail);
        data.put("pass", pass);
        data.put("expiryDate", Persistance.getExpiryDate(this));
        data.put("deviceId", UtilsHelper.getDeviceId(this));
        data.put("language", AppSetting.language.name());

        new RequestHelper("https://app-server.example").post(this, "/user/login", responseListener, data);
    }

    public void openActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Parses the action name that the success path put into the result intent.
     */
    public static Action getRedirectAction(Intent intent) {
        return Action.valueOf(intent.getStringExtra(EX_REDIRECT_ACTION));
    }

    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Explains why the permission is needed before the system prompt appears; choosing no
            // only dismisses the dialog, and login is not attempted.
            final MaterialDialog materialDialog = new MaterialDialog(this);
            materialDialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    materialDialog.dismiss();
                    // Below Jelly Bean no system request is made, so after yes the login tap goes
                    // no further.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ActivityCompat.requestPermissions(LoginActivity.this, new String[]{
                                Manifest.permission.READ_PHONE_STATE
                        }, PERMISSION_REQUEST_CODE);
                    }
                }
            }).setNegativeButton(R.string.no, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    materialDialog.dismiss();
                }
            }).setMessage(R.string.permission_message).show();
        } else {
            checkLogin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, which Android delivers when the request is interrupted,
                // leaves login untried.
                if (grantResults.length > 0) {
                    boolean isGranted = true;
                    // Each result is checked only on Marshmallow and later; on older versions any
                    // non-empty result counts as granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (int i = 0; i < permissions.length; i++) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                isGranted = false;
                            }
                        }
                    }
                    if (isGranted) {
                        checkLogin();
                    }
                }
                break;
        }
    }

    /**
     * Used when login is a step toward another action; the action name and request code let the
     * caller resume it in onActivityResult.
     */
    public void openActivity(FragmentActivity activity, Action redirectAction, int redirect_request) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(EX_REDIRECT_ACTION, redirectAction.name());
        activity.startActivityForResult(intent, redirect_request);
    }
}
