/*
 * Shows and edits the signed-in user's profile across three tabs: profile fields, password change,
 * and account activation status with a paged transaction history. onCreate binds the views and
 * click handlers, fills the course spinner, then requests the profile, whose reply fills the
 * fields and the avatar. Each server call builds a parameter map with the stored token and the app
 * language, posts it through RequestHelper, and handles the reply in an anonymous
 * ResponseListener. onResume resets paging, refreshes the stored expiry date that drives the
 * activation text, and loads the first transaction page; later pages load as the list is scrolled
 * to its end.
 */
package com.galdatro.darsyar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.android.volley.VolleyError;
import com.galdatro.DorfakActivity;
import com.galdatro.darsyar.adapter.TransectionLogAdapter;
import com.galdatro.darsyar.config.AppSetting;
import com.galdatro.darsyar.data.Persistance;
import com.galdatro.darsyar.domain.TransactionLog;
import com.galdatro.darsyar.domain.User;
import com.galdatro.darsyar.fragment.ImageSelectorFragment;
import com.galdatro.darsyar.helper.PublicHelper;
import com.galdatro.darsyar.ui.Spinner;
import com.galdatro.domain.Market;
import com.galdatro.infrastructure.DorfakResponse;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.network.ImageLoaderHelper;
import com.galdatro.network.volley.RequestHelper;
import com.galdatro.network.volley.ResponseListener;
import com.galdatro.network.volley.multipartrequest.DataPart;
import com.galdatro.ui.DorfakToast;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.TextView;
import com.galdatro.utils.LogHelper;
import com.galdatro.darsyar.ui.UIHelper;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * One click listener serves every button, dispatching on the view id in onClick.
 */
public class EditProfileActivity extends DorfakActivity implements View.OnClickListener {
    AvatarImageView imgAvatar;
    /**
     * Null until the profile reply in loadUser arrives; the avatar upload callback also reads its
     * name for the avatar's text and color seed.
     */
    User user;
    RecyclerView rvMain;
    private View vLoading;
    /**
     * Written on each scroll event and compared to decide whether the last loaded item is on
     * screen, which triggers the next page request.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;
    TransectionLogAdapter transectionLogAdapter;
    LinearLayout flActiveAccount;
    RippleView btnBack;
    MaterialEditText txtName, txtMob, txtEmail, txtOldPass, txtNewPass, txtPassConfirm;
    Spinner spCourse;
    RippleView btnEdit, btnChangePass, btnEditProfile, btnActiveAcount, btnBuy, btnSave, btnBeforBuy;
    FrameLayout flEditProfile, flChangePass;
    TextView tvActive;
    LinearLayout llBtn;
    /**
     * Holds the course names from R.array.course; edit treats position 0 as "no course chosen".
     */
    ArrayAdapter<String> arrayAdapterCourse = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views are looked up before any request is sent, because every response callback
        // writes into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        imgAvatar = findViewById(R.id.imgAvatar);
        txtName = findViewById(R.id.txtName);
        txtMob = findViewById(R.id.txtMob);
        txtEmail = findViewById(R.id.txtEmail);
        btnBack = findViewById(R.id.btnBack);
        btnEdit = findViewById(R.id.btnEdit);
        btnChangePass = findViewById(R.id.btnChangePass);
        btnEditProfile = findViewById(R.id.btnEditProfile);
        btnActiveAcount = findViewById(R.id.btnActiveAcount);
        btnBuy = findViewById(R.id.btnBuy);
        tvActive = findViewById(R.id.tvActive);
        btnBeforBuy = findViewById(R.id.btnBeforBuy);
        flChangePass = findViewById(R.id.flChangePass);
        flEditProfile = findViewById(R.id.flEditProfile);
        flActiveAccount = findViewById(R.id.flActiveAccount);
        llBtn = findViewById(R.id.llBtn);
        txtOldPass = findViewById(R.id.txtOldPass);
        txtNewPass = findViewById(R.id.txtNewPass);
        txtPassConfirm = findViewById(R.id.txtPassConfirm);
        btnSave = findViewById(R.id.btnSave);
        rvMain = findViewById(R.id.rvMain);
        vLoading = findViewById(R.id.vLoading);
        // set font
        txtName.setTypeface(UIHelper.getFace(this));
        txtMob.setTypeface(UIHelper.getFace(this));
        txtEmail.setTypeface(UIHelper.getFace(this));
        // ripple color
        btnBack.setRippleColor(ContextCompat.getColor(this, R.color.white));
        btnEdit.setRippleColor(ContextCompat.getColor(this, R.color.white));
        //click
        btnBuy.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnChangePass.setOnClickListener(this);
        btnEditProfile.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnActiveAcount.setOnClickListener(this);
        btnBeforBuy.setOnClickListener(this);
        imgAvatar.setOnClickListener(this);
        findViewById(R.id.btnPhoto).setOnClickListener(this);
        // setCourse runs before loadUser so spCourse and its adapter exist when the profile reply
        // selects the user's course.
        setCourse();
        this.loadUser();
    }

    /**
     * The spinner position is the course value itself: edit sends the position as courseId, and
     * loadUser selects user.getCourse() directly as a position, so the array order must line up
     * with the course values the server uses.
     */
    private void setCourse() {
        spCourse = findViewById(R.id.spCourse);
        spCourse.setRTL(false);
        arrayAdapterCourse = new ArrayAdapter(this, R.layout.spinner_item, getResources().getStringArray(R.array.course));
        spCourse.setAdapter(arrayAdapterCourse);
    }

    /**
     * Uses only its argument, not this instance's state, so callers can invoke it on a fresh
     * instance to start this screen.
     */
    public void openActivity(Activity activity) {
        Intent intent = new Intent(activity, EditProfileActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The three tab buttons follow one pattern: reset the other two to bg_tab with gray_40
        // text, mark the pressed one with tab_checked_menu_top and gray_70, and show only its own
        // frame.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnEdit:
                edit();
                break;
            case R.id.btnEditProfile:
                btnChangePass.setBackground(getResources().getDrawable(R.drawable.bg_tab));
                btnActiveAcount.setBackground(getResources().getDrawable(R.drawable.bg_tab));
                btnChangePass.setTextColor(ContextCompat.getColor(this, R.color.gray_40));
                btnActiveAcount.setTextColor(ContextCompat.getColor(this, R.color.gray_40));
                btnEditProfile.setBackground(getResources().getDrawable(R.drawable.tab_checked_menu_top));
                btnEditProfile.setTextColor(ContextCompat.getColor(this, R.color.gray_70));
                flEditProfile.setVisibility(View.VISIBLE);
                flChangePass.setVisibility(View.GONE);
                flActiveAccount.setVisibility(View.GONE);
                break;
            case R.id.btnChangePass:
                btnEditProfile.setBackground(getResources().getDrawable(R.drawable.bg_tab));
                btnActiveAcount.setBackground(getResources().getDrawable(R.drawable.bg_tab));
                btnEditProfile.setTextColor(ContextCompat.getColor(this, R.color.gray_40));
                btnActiveAcount.setTextColor(ContextCompat.getColor(this, R.color.gray_40));
                btnChangePass.setBackground(getResources().getDrawable(R.drawable.tab_checked_menu_top));
                btnChangePass.setTextColor(ContextCompat.getColor(this, R.color.gray_70));
                flEditProfile.setVisibility(View.GONE);
                flActiveAccount.setVisibility(View.GONE);
                flChangePass.setVisibility(View.VISIBLE);
                break;
            case R.id.btnSave:
                changePass();
                break;
            case R.id.btnActiveAcount:
                // The activation text is recomputed from the stored expiry date each time this tab
                // is opened, so it reflects the latest value saved by getExpiryDateTime.
                initActive();
                btnChangePass.setBackground(getResources().getDrawable(R.drawable.bg_tab));
                btnEditProfile.setBackground(getResources().getDrawable(R.drawable.bg_tab));
                btnChangePass.setTextColor(ContextCompat.getColor(this, R.color.gray_40));
                btnEditProfile.setTextColor(ContextCompat.getColor(this, R.color.gray_40));
                btnActiveAcount.setBackground(getResources().getDrawable(R.drawable.tab_checked_menu_top));
                btnActiveAcount.setTextColor(ContextCompat.getColor(this, R.color.gray_70));
                flActiveAccount.setVisibility(View.VISIBLE);
                flChangePass.setVisibility(View.GONE);
                flEditProfile.setVisibility(View.GONE);
                break;
            case R.id.btnBuy:
                // A user who is not logged in gets an error, is sent to the login screen, and this
                // screen closes.
                if (!Persistance.isLogin(getApplicationContext())) {
                    showErrorMessage(R.string.first_login);
                    new LoginActivity().openActivity(this);
                    finish();
                } else if (AppSetting.MARKET_TYPE == Market.Galdatro) {
                    // For this market type, purchase happens in a browser page whose path carries
                    // the market type and the user's token; other market types open SaleActivity
                    // instead.
                    String url = "https://lesson-service.example/packageList/" + AppSetting.MARKET_TYPE + "/" + Persistance.getToken(this) + "?v=2";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } else {
                    new SaleActivity().openActivity(this);
                }
                break;
            case R.id.btnBeforBuy:
                // Opens the sale screen directly, without the login check used by btnBuy.
                new SaleActivity().openActivity(this);
                break;
            case R.id.imgAvatar:
            // Tapping the avatar and the photo button both start the same avatar change flow.
            case R.id.btnPhoto:
                changeAvatar();
                break;
        }
    }

    /**
     * Counts the days between today and the stored expiry date and picks one of three texts. Zero
     * or fewer days shows "not subscribed" with the buy buttons. 1825 days or more shows permanent
     * activation and hides them. Anything between shows the count: ten days left sets text_active
     * with "10" and keeps the buttons visible.
     */
    private void initActive() {
        Date expiryDate = PublicHelper.toGregorianDate(Persistance.getExpiryDate(this));
        int remainingDay = DateHelper.dateDiffInDay(PublicHelper.currentDate(), expiryDate);
        if (remainingDay <= 0) {
            tvActive.setText(getString(R.string.do_not_subscribe));
            llBtn.setVisibility(View.VISIBLE);
        } else if (remainingDay >= 1825) {
            tvActive.setText(getString(R.string.permanent_activation));
            llBtn.setVisibility(View.GONE);
        } else {
            tvActive.setText(getString(R.string.text_active, "" + remainingDay));
            llBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No local check is made that the new password and its confirmation match; all three fields
     * are sent as typed, and the server's error message is shown if it rejects them.
     */
    private void changePass() {
        showProgress();
        String url = "https://lesson-service.example";
        String serviceName = "/user/changePassword";
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String message) {
                hideProgress();
                try {
                    DorfakResponse response = new DorfakResponse(message);
                    if (response.isSuccess()) {
                        showMessage(R.string.password_changed);
                        // The fields are cleared only on success, so after a rejection the user
                        // can correct them without retyping everything.
                        txtOldPass.setText("");
                        txtNewPass.setText("");
                        txtPassConfirm.setText("");
                    } else {
                        showErrorMessage(response.getError());
                    }
                } catch (Exception ex) {
                    LogHelper.e("user/changePassword", ex.toString());
                    // A reply that cannot be parsed is logged and shown as a generic error,
                    // separately from a reply the server marks as failed.
                    showErrorMessage(R.string.error_happend);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                showErrorMessage(error);
            }
        };
        //params
        Map<String, String> params = new HashMap<>();
        params.put("oldPass", txtOldPass.getText().toString());
        params.put("newPass", txtNewPass.getText().toString());
        params.put("confirmPass", txtPassConfirm.getText().toString());
        params.put("token", Persistance.getToken(this));
        params.put("language", AppSetting.language.name());
        RequestHelper requestHelper = new RequestHelper(url);
        requestHelper.post(this, serviceName, responseListener, params);
    }

    /**
     * Shows the image picker as a fragment added without a container view. The selected path goes
     * to uploadAvatar; a null path, as when nothing is picked, is ignored.
     */
    private void changeAvatar() {
        ImageSelectorFragment imageSelectorFragment = ImageSelectorFragment.getInstance(getString(R.string.change_avatar));
        imageSelectorFragment.setiImageSelector(new ImageSelectorFragment.IImageSelector() {
            @Override
            public void onImageSelect(String imagePath) {
                if (imagePath != null) uploadAvatar(imagePath);
            }
        });
        if (getFragmentManager() != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(imageSelectorFragment, null);
            // Committing while allowing state loss avoids an exception if the activity's state has
            // already been saved when the avatar is tapped.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Sends the picked image as a multipart form part named "avatar" beside the token and
     * language. On success the reply's data is taken as the new avatar name, saved in Persistance,
     * and the avatar is reloaded from the stored user id and that name.
     */
    private void uploadAvatar(String filePath) {
        showProgress();
        String url = "https://lesson-service.example";
        String serviceName = "/user/changeAvatar";
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String message) {
                hideProgress();
                try {
                    DorfakResponse response = new DorfakResponse(message);
                    if (response.isSuccess()) {
                        showMessage(R.string.your_avatar_changed);
                        String avatarName = response.getData();
                        Persistance.setAvatarName(getApplicationContext(), avatarName);
                        // The text and color seed derived from the user's name are set before the
                        // image load is requested, so the view has content of its own while the
                        // load runs.
                        imgAvatar.setTextAndColorSeed(AvatarHelper.avatarText(user.getName()), user.getName());
                        ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper(EditProfileActivity.this, false, true);
                        imageLoaderHelper.load(imgAvatar, null, User.getAvatarUrl(Persistance.getUserId(EditProfileActivity.this), Persistance.getAvatarName(EditProfileActivity.this)));
                    } else {
                        showErrorMessage(response.getError());
                    }
                } catch (Exception ex) {
                    LogHelper.d("user/changeAvatar:" + ex.toString());
                    showErrorMessage(R.string.error_happend);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                showErrorMessage(error);
            }
        };
        // Reading the file can throw before any request is sent; no callback would then run, so
        // the catch has to hide the progress view itself.
        try {
            //params
            Map<String, String> params = new HashMap<>();
            params.put("token", Persistance.getToken(getApplicationContext()));
            params.put("language", AppSetting.language.name());
            //files
            Map<String, DataPart> filesPart = new HashMap<>();
            // The part's file name is only a random integer with .jpg, which may be negative, such
            // as "-42.jpg"; the content type is always declared image/jpeg whatever the picked
            // file holds.
            filesPart.put("avatar", new DataPart(new Random().nextInt() + ".jpg", RequestHelper.getFileDataFromPath(filePath), "image/jpeg"));
            RequestHelper requestHelper = new RequestHelper(url);
            requestHelper.postMultipart(this, serviceName, responseListener, params, filesPart);
        } catch (Exception ex) {
            hideProgress();
            showErrorMessage(ex);
        }
    }

    /**
     * Fetches the editable profile and fills the form. The reply is parsed straight into a User,
     * so any parse failure lands in the catch and shows a generic error with the form left empty.
     */
    private void loadUser() {
        showProgress();
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String message) {
                hideProgress();
                try {
                    user = new User(message);
                    txtName.setText(user.getName());
                    txtMob.setText(user.getMob());
                    txtEmail.setText(user.getMail());
                    // A profile without a course selects position 0, the placeholder that edit
                    // rejects, so the user must choose a course before saving.
                    if (user.getCourse() == null) spCourse.setSelection(0);
                    else spCourse.setSelection(user.getCourse());

                    imgAvatar.setTextAndColorSeed(AvatarHelper.avatarText(user.getName()), user.getName());
                    ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper(EditProfileActivity.this, false, true);
                    // The avatar address is built from the numeric user id and the avatar name in
                    // the profile reply, not from the values held in Persistance.
                    imageLoaderHelper.load(imgAvatar, null, User.getAvatarUrl(user.getId().intValue(), user.getAvatarName()));
                } catch (Exception ex) {
                    LogHelper.d("/user/getForEditProfile:" + ex.toString());
                    showErrorMessage(R.string.error_happend);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                showErrorMessage(error);
            }
        };
        String url = "https://lesson-service.example";
        Map<String, String> params = new HashMap<>();
        params.put("token", Persistance.getToken(getApplicationContext()));
        params.put("language", AppSetting.language.name());
        RequestHelper requestHelper = new RequestHelper(url);
        String serviceName = "/user/getForEditProfile";
        requestHelper.post(this, serviceName, listener, params);
    }

    /**
     * Checks run in order and stop at the first failure: empty name or mobile, mobile format,
     * e-mail format (only when one is entered), and then course. Only when all pass is the profile
     * sent; no progress view is shown for this call.
     */
    private void edit() {
        String name = txtName.getText().toString().trim();
        String mob = txtMob.getText().toString().trim();
        if ((name.length() == 0)
                || (mob.length() == 0)) {
            showErrorMessage(getString(R.string.empty_fild_msg_compulsory));
        } else if (!Pattern.compile("^(?:0098|\\+98|0)[9][0-9]{9}$").matcher(mob).matches()) {
            showErrorMessage(getString(R.string.invalid_mobile));
        } else if (txtEmail.getText().length() > 0 && !Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(txtEmail.getText()).matches()) {
            showErrorMessage(getString(R.string.invalid_mail));
        } else if (spCourse.getSelectedItemPosition() == 0) {
            showErrorMessage(getString(R.string.empty_fild_course));
        } else {
            ResponseListener responseListener = new ResponseListener() {
                @Override
                public void onResponse(String message) {
                    try {
                        DorfakResponse response = new DorfakResponse(message);
                        if (response.isSuccess()) {
                            // Only the name and mobile are kept locally after a successful save;
                            // the screen then closes.
                            Persistance.setName(EditProfileActivity.this, name);
                            Persistance.setMob(EditProfileActivity.this, mob);
                            showMessage(R.string.ok_save);
                            finish();
                        } else {
                            showErrorMessage(response.getError());
                        }
                    } catch (Exception ex) {
                        showErrorMessage(R.string.error_happend);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    showErrorMessage(error);
                }
            };
            //params
            Map<String, String> params = new HashMap<>();
            params.put("token", Persistance.getToken(getApplicationContext()));
            params.put("name", name);
            params.put("mob", mob);
            params.put("mail", txtEmail.getText().toString());
            // The course is sent as the spinner position, matching how loadUser selects it.
            params.put("courseId", spCourse.getSelectedItemPosition() + "");
            params.put("language", AppSetting.language.name());
            //service
            RequestHelper requestHelper = new RequestHelper("https://lesson-service.example");
            String serviceName = "/user/editProfile";
            requestHelper.post(this, serviceName, responseListener, params);
        }
    }

    /**
     * Set while a page request is pending so further scroll events cannot start a duplicate
     * request; cleared by every outcome of that request.
     */
    private boolean loading = false;
    /**
     * The next page to request. onResume sets it back to 1, and it rises only after a page is
     * parsed and added.
     */
    int page = 1;

    /**
     * Requests the current page of the transaction log. Page 1 builds a fresh adapter and
     * reattaches it to the list; later pages are appended to the same adapter.
     */
    private void loadTransactionLog() {
        vLoading.setVisibility(View.VISIBLE);
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String message) {
                try {
                    final ArrayList<TransactionLog> transactionLogs = TransactionLog.getList(message);
                    // A new adapter is created and set on the list for the first page; later
                    // pages are added to it.
                    if (page == 1) transectionLogAdapter = new TransectionLogAdapter(EditProfileActivity.this);
                    if (page == 1) {
                        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(EditProfileActivity.this);
                        rvMain.setLayoutManager(linearLayoutManager);
                        // The layout manager, scroll listener and adapter are attached only for
                        // the first page. onResume sets page back to 1, so each resume reattaches
                        // them, in place of the listener added before.
                        rvMain.clearOnScrollListeners();
                        rvMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                visibleItemCount = recyclerView.getChildCount();
                                totalItemCount = linearLayoutManager.getItemCount();
                                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                                // Only downward scrolls are checked. With 10 items, the first
                                // visible at position 4 and 6 rows on screen, 4 + 6 >= 10, so the
                                // next page is requested.
                                if (dy > 0) {
                                    if (!loading && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                        // The flag is raised before the request is sent, so scroll
                                        // events arriving while it is in flight do nothing.
                                        loading = true;
                                        loadTransactionLog();
                                    }
                                }
                            }
                        });
                        rvMain.setAdapter(transectionLogAdapter);
                    }
                    transectionLogAdapter.add(transactionLogs);
                    // If parsing fails this is skipped, so page stays the same and the next scroll
                    // to the end asks for that page again.
                    page++;
                } catch (Exception ex) {
                    LogHelper.d("checklogin:" + ex.toString());
                    showErrorMessage(R.string.error_happend);
                }
                // Runs after both a good parse and a parse failure, so the spinner never stays on
                // after a response and the next scroll to the end can load more.
                vLoading.setVisibility(View.GONE);
                loading = false;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error also clears the flag, so scrolling to the end again retries the
                // same page.
                vLoading.setVisibility(View.GONE);
                loading = false;
                showErrorMessage(error);
            }
        };
        String token = Persistance.getToken(this);
        String serviceName = "/transactionLog/getList";
        String url = "https://lesson-service.example";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("language", AppSetting.language.name());
        params.put("page", page + "");
        RequestHelper requestHelper = new RequestHelper(url);
        requestHelper.post(this, serviceName, listener, params);
    }

    /**
     * Refreshes the stored expiry date from the server. initActive runs on every outcome (success,
     * server error, parse failure, network error), so the activation text always updates, using
     * the previously stored date whenever the refresh fails.
     */
    private void getExpiryDateTime() {
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String message) {
                try {
                    DorfakResponse response = new DorfakResponse(message);
                    if (response.isSuccess()) {
                        // Only a successful reply overwrites the stored expiry date; other
                        // outcomes leave the old value in place.
                        Persistance.setExpiryDate(getApplicationContext(), response.getData());
                    } else {
                        DorfakToast.showError(EditProfileActivity.this, response.getError());
                    }
                    initActive();
                } catch (Exception ex) {
                    initActive();
                    showErrorMessage(ex);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                initActive();
                showErrorMessage(error);
            }
        };
        //url
        String url = "https://lesson-service.example";
        //params
        Map<String, String> params = new HashMap<>();
        params.put("token", Persistance.getToken(this));
        params.put("language", AppSetting.language.name());
        //service
        RequestHelper requestHelper = new RequestHelper(url);
        String serviceName = "https://lesson-service.example/user/getExpiryDateTime";
        // This call gives postToCustomDomain the full address as its service name rather than a
        // path joined to the base address.
        requestHelper.postToCustomDomain(this, serviceName, listener, params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarting at page 1 and clearing the adapter makes each resume reload the log from its
        // beginning instead of adding to the rows already shown.
        page = 1;
        if (transectionLogAdapter != null) transectionLogAdapter.reset();
        // Both requests start together and update separate views, so their replies may arrive in
        // either order.
        getExpiryDateTime();
        loadTransactionLog();
    }
}
