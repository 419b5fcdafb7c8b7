/*
 * Hosts the app's main screen: a navigation drawer on the right edge, whose header shows the
 * stored user's name, avatar and login state, and a single frame in which ldFragment swaps one
 * screen at a time, chosen by an integer index. The INDEX_ constants are the shared vocabulary:
 * the drawer adapter, several fragments through MainMenuListener callbacks, the launch intent
 * extra and the back handler all route through ldFragment with one of them. For a screen index,
 * ldFragment replaces the frame content and records the index in selectedFragment. For actions,
 * and for screens that need an active account, it opens another activity, a dialog or a chooser
 * and returns without touching the current screen. On creation the activity starts ad
 * initialisation, the stopwatch and timer services, and a POST to /loadApp whose reply updates the
 * stored expiry, referral code, ad flags and login state. currentFragment, selectedFragment and
 * hasMenu together decide what the back button does.
 */
package com.galdatro.darsyar;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.android.volley.VolleyError;
import com.galdatro.DorfakActivity;
import com.galdatro.darsyar.config.AppSetting;
import com.galdatro.darsyar.config.SaleManagement;
import com.galdatro.darsyar.data.Persistance;
import com.galdatro.darsyar.domain.MainMenuListener;
import com.galdatro.darsyar.domain.User;
import com.galdatro.darsyar.fragment.AboutFragment;
import com.galdatro.darsyar.fragment.AutoPlanningFragment;
import com.galdatro.darsyar.fragment.BackupFragment;
import com.galdatro.darsyar.fragment.ChronometerFragment;
import com.galdatro.darsyar.fragment.CurriculumFragment;
import com.galdatro.darsyar.fragment.DesktopFragment;
import com.galdatro.darsyar.fragment.LessonFragment;
import com.galdatro.darsyar.fragment.ManualPlanningFragment;
import com.galdatro.darsyar.fragment.NoteFragment;
import com.galdatro.darsyar.fragment.ReportAllFragment;
import com.galdatro.darsyar.fragment.ReportByCurriculumBarChartFragment;
import com.galdatro.darsyar.fragment.ReportByLessonBarChartFragment;
import com.galdatro.darsyar.fragment.ReportByLessonFragment;
import com.galdatro.darsyar.fragment.ReportByLessonPieChartFragment;
import com.galdatro.darsyar.fragment.ReportByMonthBarChartFragment;
import com.galdatro.darsyar.fragment.ReportByWeekDayBarChartFragment;
import com.galdatro.darsyar.fragment.ReportByWeekDayFragment;
import com.galdatro.darsyar.fragment.ReportByWeekDayPieChartFragment;
import com.galdatro.darsyar.fragment.ReportLessonByPageLineChartFragment;
import com.galdatro.darsyar.fragment.ReportLessonByTimeLineChartFragment;
import com.galdatro.darsyar.fragment.ScheduleFragment;
import com.galdatro.darsyar.fragment.StudyTimeFragment;
import com.galdatro.darsyar.fragment.TourFragment;
import com.galdatro.darsyar.fragment.VTFragment;
import com.galdatro.darsyar.service.StopwatchService;
import com.galdatro.darsyar.service.TimerService;
import com.galdatro.darsyar.ui.navigation.NavDrawerListAdapter;
import com.galdatro.darsyar.util.UtilsHelper;
import com.galdatro.domain.LoadApplication;
import com.galdatro.domain.Market;
import com.galdatro.infrastructure.DorfakResponse;
import com.galdatro.network.ImageLoaderHelper;
import com.galdatro.network.volley.RequestHelper;
import com.galdatro.network.volley.ResponseListener;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.materialdialog.MaterialDialog;
import com.galdatro.utils.LogHelper;
import com.galdatro.darsyar.ui.UIHelper;
import com.galdatro.utils.Utils;

import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.TapsellPlusInitListener;
import ir.tapsell.plus.model.AdNetworkError;
import ir.tapsell.plus.model.AdNetworks;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends DorfakActivity {

    /**
     * Intent extra key that onCreate reads to choose the first screen; getIntentForOpenTimer
     * writes it.
     */
    private static final String EXTRA_TAB_ID = "EXTRA_TAB_ID";
    /**
     * Drawer side used by every open, close and isDrawerOpen call; Gravity.RIGHT is absolute, so
     * the drawer always comes from the right edge whatever the layout direction.
     */
    private static final int DRAWER_GRAVITY = Gravity.RIGHT;
    /**
     * Indexes passed to ldFragment, either screens or one-shot actions. The values are distinct,
     * and an index with no case in ldFragment, such as 3 or 18, falls to the default welcome
     * screen.
     */
    public static final int INDEX_SHARE = 23;
    public static final int INDEX_BACKUP = 21;
    public static final int INDEX_NOTE = 15;
    public static final int INDEX_SALE = 22;
    public static final int INDEX_PRODUCTS = 24;
    public static final int INDEX_STUDY_TIME = 1;
    public static final int INDEX_LESSON = 2;
    public static final int INDEX_REPORT_ALL = 4;
    public static final int INDEX_REPORT_BY_WEEKDAY = 5;
    public static final int INDEX_REPORT_BY_MONTH_BARCHART = 14;
    public static final int INDEX_REPORT_BY_LESSON = 6;
    public static final int INDEX_REPORT_BY_LESSON_BARCHART = 12;
    public static final int INDEX_REPORT_BY_WEEKDAY_BARCHART = 13;
    public static final int INDEX_SCHEDULE = 7;
    public static final int INDEX_HELP = 8;
    public static final int INDEX_REPORT_BY_LESSON_PIECHART = 10;
    public static final int INDEX_REPORT_BY_WEEKDAY_PIECHART = 11;
    public static final int INDEX_ABOUT = 9;
    public static final int INDEX_LOGOUT = 20;
    public static final int INDEX_CONTACTUS = 19;
    public static final int INDEX_TIMER = 16;
    public static final int INDEX_STUDY_TIME_WITH_TIME = 17;
    public static final int INDEX_DESKTOP = 0;
    public static final int INDEX_REPORT_LESSON_BY_PAGE = 25;
    public static final int INDEX_REPORT_LESSON_BY_TIME = 26;
    public static final int INDEX_AUTOMATIC_PLANNING = 27;
    public static final int INDEX_AUTO_TIMING = 28;
    public static final int INDEX_REPORT_Timing = 29;
    public static final int INDEX_LOGIN = 30;
    public static final int INDEX_SCORE = 31;
    /**
     * Both header views are RippleView, so setText, setRippleColor and the compound drawable go
     * through that widget.
     */
    RippleView btnLoginLogout, txtDisplayName;
    public static final int INDEX_MANUAL_PLANNING = 32;
    private AvatarImageView imgAvatar;
    private DrawerLayout mDrawerLayout;
    /**
     * Index of the screen last committed to the frame. ldFragment updates it only when it actually
     * replaces the fragment, so a gated or action index leaves it unchanged.
     */
    int selectedFragment = INDEX_DESKTOP;
    /**
     * Screen now in the frame; onBackPressed asks it first whether back may proceed. It starts as
     * a plain VTFragment, so the back handler has a target even before ldFragment runs.
     */
    private VTFragment currentFragment = new VTFragment();
    /**
     * Decides whether the toolbar menu that toggles the drawer is inflated and whether back
     * returns to the desktop. It stays true on the first-time path; otherwise it is true only when
     * the start index is the timer or the desktop.
     */
    private boolean hasMenu = true;
    private RippleView btnActiveAcount;
    View header;
    boolean showCompleteAdd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ad initialisation completes asynchronously, and both listener methods only log the
        // outcome, so a failure does not stop the activity from starting.
        TapsellPlus.initialize(this,"YOUR_TAPSELL_KEY", new TapsellPlusInitListener() {
            @Override
            public void onInitializeSuccess(AdNetworks adNetworks) {
                Log.d("onInitializeSuccess", adNetworks.name());
            }

            @Override
            public void onInitializeFailed(AdNetworks adNetworks, AdNetworkError adNetworkError) {
                Log.e("onInitializeFailed", "ad network: " + adNetworks.name() + ", error: " + adNetworkError.getErrorMessage());
            }

        });

        // The layout must be set before initToolbar and initDrawer, because they look up the
        // toolbar, the drawer layout and the list in it.
        setContentView(R.layout.activity_main);
        UtilsHelper.cancelNotification(this);
        initToolbar(getTitle().toString(), R.id.toolbar);
        initDrawer();
        // The stored first-time flag picks the start screen. When isFirstTime returns false, the
        // help tour is shown and the flag is then set to true, so later launches take the else
        // branch and honour the intent extra.
        if (!Persistance.isFirstTime(getApplicationContext())) {
            ldFragment(INDEX_HELP, null);
            Persistance.setFirstTime(getApplicationContext(), true);
        } else {
            // The start index comes from the launching intent, and without EXTRA_TAB_ID it is the
            // desktop. For example, getIntentForOpenTimer passes INDEX_TIMER (16), which requests
            // the chronometer and keeps hasMenu true.
            int currentFragmentId = getIntent().getIntExtra(EXTRA_TAB_ID, INDEX_DESKTOP);
            ldFragment(currentFragmentId, null);
            // Any other start index, such as INDEX_NOTE (15), makes hasMenu false. Then no menu is
            // inflated, and back leaves the activity instead of returning to the desktop.
            hasMenu = currentFragmentId == INDEX_TIMER || currentFragmentId == INDEX_DESKTOP;
        }
        // Both services are started on every creation; startService on a service that is already
        // running delivers another start command rather than creating a second instance.
        startService(new Intent(this, StopwatchService.class));
        startService(new Intent(this, TimerService.class));
        // The server check runs last, after the drawer and first screen exist, because its reply
        // may show dialogs, log the user out or finish the activity.
        loadApp();
    }

    /**
     * Builds the drawer: inflates the header, wires its clicks, sizes the list, and attaches the
     * adapter and toggle. It must run after setContentView and initToolbar, since it reads the
     * drawer layout and super.getToolbar().
     */
    private void initDrawer() {
        // The header is inflated without a parent because ListView.addHeaderView attaches it
        // below.
        header = getLayoutInflater().inflate(R.layout.drawer_header, null);
        btnActiveAcount = header.findViewById(R.id.btnActiveAcount);
        txtDisplayName = header.findViewById(R.id.txtDisplayName);
        imgAvatar = header.findViewById(R.id.imgAvatar);

        // The avatar, the name and the activation button share one rule: edit profile when logged
        // in, otherwise the login screen. The login state is read at click time, so it reflects
        // changes made after setup.
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Persistance.isLogin(MainActivity.this)) {
                    new EditProfileActivity().openActivity(MainActivity.this);
                } else {
                    new LoginActivity().openActivity(MainActivity.this);
                }
            }
        });
        txtDisplayName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Persistance.isLogin(MainActivity.this)) {
                    new EditProfileActivity().openActivity(MainActivity.this);
                } else {
                    new LoginActivity().openActivity(MainActivity.this);
                }
            }
        });

        txtDisplayName.setTypeface(UIHelper.getFace(this));
        btnLoginLogout = header.findViewById(R.id.btnLoginLogout);
        btnLoginLogout.setRippleColor(ContextCompat.getColor(this, R.color.gray_5));
        // The login/logout button goes through ldFragment, so logout gets the confirmation dialog
        // there; the empty data string is not read by either of those two cases.
        btnLoginLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Persistance.isLogin(MainActivity.this)) {
                    ldFragment(INDEX_LOGOUT, "");
                } else {
                    ldFragment(INDEX_LOGIN, "");
                }
            }
        });
        // Header fields are filled here once, after all header views are found, and again on every
        // onResume.
        bindHeader();
        btnActiveAcount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Persistance.isLogin(MainActivity.this)) {
                    new EditProfileActivity().openActivity(MainActivity.this);
                } else {
                    new LoginActivity().openActivity(MainActivity.this);
                }
            }
        });
        mDrawerLayout = findViewById(R.id.drawerLayout);
        ListView drawerList = findViewById(R.id.list_slidermenu);
        // The drawer list takes five sixths of the screen width, roughly 900 px on a screen 1080
        // px wide; the int cast truncates any fraction.
        int drawerWidth = (int) ((5f / 6f) * UIHelper.getScreenWidth(this));
        ViewGroup.LayoutParams p = drawerList.getLayoutParams();
        ((DrawerLayout.LayoutParams) p).width = drawerWidth;
        drawerList.setLayoutParams(p);
        NavDrawerListAdapter navDrawerListAdapter = new NavDrawerListAdapter(getApplicationContext());
        // A drawer item passes its index to ldFragment with no data, and the drawer then closes
        // whether the index opened a screen, an activity or a dialog.
        navDrawerListAdapter.setMainMenuListener(new MainMenuListener() {
            @Override
            public void onMainMenuItemSelected(int what, String text) {
                ldFragment(what, null);
                mDrawerLayout.closeDrawer(DRAWER_GRAVITY);
            }
        });
        // On older platform versions addHeaderView has to be called before setAdapter, which is
        // the order kept here.
        drawerList.addHeaderView(header);
        drawerList.setAdapter(navDrawerListAdapter);
        // The toggle's onOptionsItemSelected returns true for every item, and the drawer indicator
        // is turned off. Opening the drawer from the toolbar is handled by this activity's own
        // onOptionsItemSelected through the R.id.menu item.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, super.getToolbar(), R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                return true;
            }
        };
        // With the indicator off, the toolbar navigation icon acts as back: tapping it runs
        // onBackPressed rather than toggling the drawer.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mDrawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Refreshes the header from Persistance: the name, the avatar, the login/logout label and
     * icon, and whether the activation button shows. It is called from initDrawer and from each
     * onResume, so changes made in the login or profile screens appear on return.
     */
    private void bindHeader() {
        String displayName = Persistance.getName(this);
        txtDisplayName.setText(displayName);
        txtDisplayName.setRippleColor(ContextCompat.getColor(this, R.color.gray_5));
        // Placeholder text comes from AvatarHelper.avatarText, and the display name is passed as
        // the colour seed for the generated avatar.
        imgAvatar.setTextAndColorSeed(AvatarHelper.avatarText(displayName), displayName);
        // The remote avatar address is built from the stored user id and avatar name and loaded
        // into the same view as the placeholder.
        new ImageLoaderHelper(this, false, true).load(imgAvatar, null, User.getAvatarUrl(Persistance.getUserId(MainActivity.this), Persistance.getAvatarName(MainActivity.this)));
        if (Persistance.isLogin(this)) {
            btnLoginLogout.setText(R.string.logout);
            btnLoginLogout.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.logout_24dp, 0);
        } else {
            btnLoginLogout.setText(R.string.login);
            btnLoginLogout.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.login_24dp, 0);

        }

        // The activation button is hidden once the account is active and shown otherwise.
        if (Persistance.isActive(this)) {
            btnActiveAcount.setVisibility(View.GONE);
        } else {
            btnActiveAcount.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu with the drawer item is inflated only when hasMenu is true; without it the
        // toolbar offers no menu item that toggles the drawer.
        if (hasMenu) {
            getMenuInflater().inflate(R.menu.main, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // R.id.menu opens or closes the drawer and consumes the event; other items go to the
        // superclass.
        if (item.getItemId() == R.id.menu) {
            toggleDrawer();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(DRAWER_GRAVITY)) {
            mDrawerLayout.closeDrawer(DRAWER_GRAVITY);
        } else {
            mDrawerLayout.openDrawer(DRAWER_GRAVITY);
        }
    }

    /**
     * Central router that maps an index to a fragment and title, an activity launch, a dialog or a
     * market action. Screen cases break to the shared tail, which records the index, plays the
     * move-up animation on the frame and replaces the fragment. Action cases return early and
     * leave currentFragment, selectedFragment and the title untouched. The data argument is read
     * only by INDEX_STUDY_TIME_WITH_TIME and is passed on by the gated cases to showModalActive.
     */
    private void ldFragment(int index, String data) {
        final FrameLayout flMain = findViewById(R.id.frame_main);
        final Animation moveUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_up_anim);
        switch (index) {
            case INDEX_DESKTOP:
                currentFragment = new DesktopFragment();
                ((DesktopFragment) currentFragment).setMainMenuListener(new MainMenuListener() {
                    @Override
                    public void onMainMenuItemSelected(int what, String text) {
                        ldFragment(what, null);
                    }
                });
                setTitle("");
                break;
            case INDEX_MANUAL_PLANNING:
                currentFragment = new ManualPlanningFragment();
                ((ManualPlanningFragment) currentFragment).setMainMenuListener(new MainMenuListener() {
                    @Override
                    public void onMainMenuItemSelected(int what, String text) {
                        ldFragment(what, null);
                    }
                });
                setTitle(getString(R.string.manual_planning));
                break;

            case INDEX_STUDY_TIME:
                currentFragment = new StudyTimeFragment();
                ((StudyTimeFragment) currentFragment).setMainMenuListener(new MainMenuListener() {
                    @Override
                    public void onMainMenuItemSelected(int what, String text) {
                        ldFragment(what, null);
                    }
                });
                setTitle(getString(R.string.study_time));
                break;
            case INDEX_LESSON:
                currentFragment = new LessonFragment();
                setTitle(getString(R.string.manage_lesson));
                break;
            case INDEX_REPORT_ALL:
                currentFragment = new ReportAllFragment();
                setTitle(getString(R.string.report_all));
                break;
            case INDEX_REPORT_BY_WEEKDAY:
                currentFragment = new ReportByWeekDayFragment();
                setTitle(getString(R.string.report_by_week_day));
                break;
            case INDEX_REPORT_BY_LESSON:
                currentFragment = new ReportByLessonFragment();
                setTitle(getString(R.string.report_by_lesson));
                break;
            case INDEX_REPORT_BY_LESSON_PIECHART:
                // Gated screen: with an active account the fragment is built. Otherwise
                // showModalActive offers login or a longer subscription, and the return keeps the
                // current screen and selectedFragment as they were.
                if (Persistance.isActive(this)) {
                    showCompleteAdd = false;
                    currentFragment = new ReportByLessonPieChartFragment();
                    setTitle(getString(R.string.report_by_lesson_piechart));
                } else {
                    showModalActive(index, data);
                    return;
                }
                break;
            case INDEX_REPORT_BY_WEEKDAY_PIECHART:
                if (Persistance.isActive(this)) {
                    showCompleteAdd = false;
                    currentFragment = new ReportByWeekDayPieChartFragment();
                    setTitle(getString(R.string.report_by_week_day_piechart));
                } else {
                    showModalActive(index, data);
                    return;
                }
                break;
            case INDEX_REPORT_BY_LESSON_BARCHART:
                if (Persistance.isActive(this)) {
                    showCompleteAdd = false;
                    currentFragment = new ReportByLessonBarChartFragment();
                    setTitle(getString(R.string.report_by_lesson_barchart));
                } else {
                    showModalActive(index, data);
                    return;
                }
                break;
            case INDEX_REPORT_BY_WEEKDAY_BARCHART:
                if (Persistance.isActive(this)) {
                    showCompleteAdd = false;
                    currentFragment = new ReportByWeekDayBarChartFragment();
                    setTitle(getString(R.string.report_by_week_day_barchart));
                } else {
                    showModalActive(index, data);
                    return;
                }
                break;
            case INDEX_REPORT_BY_MONTH_BARCHART:
                if (Persistance.isActive(this)) {
                    showCompleteAdd = false;
                    currentFragment = new ReportByMonthBarChartFragment();
                    setTitle(getString(R.string.report_by_month_barchart));
                } else {
                    showModalActive(index, data);
                    return;
                }
                break;
            case INDEX_REPORT_LESSON_BY_PAGE:
                if (Persistance.isActive(this)) {
                    showCompleteAdd = false;
                    currentFragment = new ReportLessonByPageLineChartFragment();
                    setTitle(getString(R.string.report_lesson_by_page));
                } else {
                    showModalActive(index, data);
                    return;
                }
                break;
            case INDEX_REPORT_LESSON_BY_TIME:
                if (Persistance.isActive(this)) {
                    showCompleteAdd = false;
                    currentFragment = new ReportLessonByTimeLineChartFragment();
                    setTitle(getString(R.string.report_lesson_by_time));
                } else {
                    showModalActive(index, data);
                    return;
                }
                break;
            case INDEX_SCHEDULE:
                currentFragment = new ScheduleFragment();
                setTitle(getString(R.string.schedules));
                break;
            case INDEX_HELP:
                currentFragment = new TourFragment();
                ((TourFragment) currentFragment).setMainMenuListener(new MainMenuListener() {
                    @Override
                    public void onMainMenuItemSelected(int what, String text) {
                        ldFragment(what, text);
                    }
                });
                setTitle(getString(R.string.help));
                break;
            case INDEX_CONTACTUS:
                new ContectUsActivity().openActivity(MainActivity.this);
                return;
            // Logout asks first, and only Yes clears the stored session and opens login; No just
            // closes the dialog. Either way this activity is not finished here.
            case INDEX_LOGOUT:
                final MaterialDialog materialDialog = new MaterialDialog(this);
                materialDialog.setNegativeButton(R.string.no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                });
                materialDialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                        Persistance.logout(getApplicationContext());
                        new LoginActivity().openActivity(MainActivity.this);
                    }
                });
                materialDialog.setTitle(R.string.logout).setMessage(R.string.logout_confirm).show();
                return;
            // Backup needs both a login and an active account. Without a login it shows an error
            // and opens login; a logged-in but inactive account gets the subscription dialog
            // instead.
            case INDEX_BACKUP:
                if (Persistance.isLogin(getApplicationContext())){
                    if(Persistance.isActive(this)) {
                        currentFragment = new BackupFragment();
                        ((BackupFragment) currentFragment).setMainMenuListener(new MainMenuListener() {
                            @Override
                            public void onMainMenuItemSelected(int what, String text) {
                                ldFragment(what, text);
                            }
                        });
                        setTitle(getString(R.string.backup_restore));
                    } else {
                        showModalActive(index, data);
                        return;
                    }
                }else {
                    showErrorMessage(R.string.first_login);
                    new LoginActivity().openActivity(this);
                    return;
                }
                break;
            case INDEX_SALE:
                new SaleActivity().openActivity(this);
                return;
            case INDEX_SHARE:
                // Utils.sendApp runs first, and then a text/plain share chooser is also built, so
                // sharing triggers both.
                Utils.sendApp(this, getPackageName(), AppSetting.MARKET_TYPE, this.getString(R.string.app_name));
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The Galdatro market shares the site link; other markets share their own
                    // app-page link.
                    if (AppSetting.MARKET_TYPE == Market.Galdatro) {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.download_link_x, this.getString(R.string.app_name), "https://study-planner.example"));
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.download_link_x, this.getString(R.string.app_name), Utils.getOpenAppLink(getPackageName(), AppSetting.MARKET_TYPE)));
                    }
                    // If no app can take the chooser, an error message is shown instead of
                    // crashing.
                    try {
                        startActivity(Intent.createChooser(shareIntent, this.getString(R.string.send_link_x, this.getString(R.string.app_name))));
                    } catch (ActivityNotFoundException ex) {
                        this.showErrorMessage(R.string.try_again);
                    }
                } catch (Exception e) {
                }
                return;
            case INDEX_PRODUCTS:
                Utils.otherProduct(this, AppSetting.MARKET_TYPE);
                return;
            case INDEX_AUTO_TIMING:
                currentFragment = new CurriculumFragment();
                ((CurriculumFragment) currentFragment).setMainMenuListener(new MainMenuListener() {
                    @Override
                    public void onMainMenuItemSelected(int what, String text) {
                        ldFragment(what, null);
                    }
                });
                setTitle(getString(R.string.auto_timing));
                break;
            case INDEX_REPORT_Timing:
                currentFragment = new ReportByCurriculumBarChartFragment();
                setTitle(getString(R.string.report_timing));
                break;
            case INDEX_AUTOMATIC_PLANNING:
                currentFragment = new AutoPlanningFragment();
                ((AutoPlanningFragment) currentFragment).setMainMenuListener(new MainMenuListener() {
                    @Override
                    public void onMainMenuItemSelected(int what, String text) {
                        ldFragment(what, null);
                    }
                });
                setTitle(getString(R.string.automatic_planning));
                break;
            case INDEX_ABOUT:
                currentFragment = new AboutFragment();
                setTitle(getString(R.string.about_us));
                break;
            case INDEX_NOTE:
                if (Persistance.isActive(this)) {
                    showCompleteAdd = false;
                    currentFragment = new NoteFragment();
                    setTitle(getString(R.string.note));
                } else {
                    showModalActive(index, data);
                    return;
                }
                break;
            case INDEX_LOGIN:
                new LoginActivity().openActivity(this);
                return;
            // The timer is gated like the chart reports; its listener passes text on as data, like
            // the help tour.
            case INDEX_TIMER:
                if (Persistance.isActive(this)) {
                    showCompleteAdd = false;
                    currentFragment = new ChronometerFragment();
                    ((ChronometerFragment) currentFragment).setMainMenuListener(new MainMenuListener() {
                        @Override
                        public void onMainMenuItemSelected(int what, String text) {
                            ldFragment(what, text);
                        }
                    });
                    setTitle(getString(R.string.timer));
                } else {
                    showModalActive(index, data);
                    return;
                }
                break;
            // Same fragment as INDEX_STUDY_TIME, but data is handed over in the EXTRA_DATA
            // argument; a null data is stored under that key as null. No menu listener is set on
            // this instance.
            case INDEX_STUDY_TIME_WITH_TIME:
                currentFragment = new StudyTimeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_DATA", data);
                currentFragment.setArguments(bundle);
                setTitle(getString(R.string.study_time));
                break;
            case INDEX_SCORE:
                Utils.marketScore(this, AppSetting.MARKET_TYPE);
                return;
            // An index with no case, such as 3, shows a bare VTFragment with the welcome title.
            default:
                currentFragment = new VTFragment();
                setTitle(getString(R.string.welcome));
                break;
        }
        // Only screen cases reach this point, so selectedFragment always matches the fragment
        // about to be committed.
        selectedFragment = index;
        flMain.startAnimation(moveUpAnim);
        try {
            // commitAllowingStateLoss lets the replace go through after the activity state was
            // saved, where commit would throw; the cost is that this change can be lost if the
            // activity is recreated. Any other failure is logged through Utils.saveLog instead of
            // crashing.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, currentFragment).commitAllowingStateLoss();
        } catch (Exception ex) {
            Utils.saveLog(this, AppSetting.MARKET_TYPE, "HERR", "com.galdatro.darsyar", ex.toString());
        }
    }

    /**
     * If not logged in, this sends the user to login. Otherwise it offers to extend the
     * subscription: on the Galdatro market that opens the package list in a browser with the
     * login token in the path, and on other markets it opens the in-app activation screen.
     */
    private void showModalActive(int index, final String data) {
        // The login check comes first, so a logged-out user never sees the subscription dialog.
        if (!Persistance.isLogin(getApplicationContext())) {
            showErrorMessage(R.string.first_login);
            new LoginActivity().openActivity(this);
        } else {
            final MaterialDialog materialAlert = new MaterialDialog(this);
            // The negative button carries the extend action, and the positive one only dismisses.
            materialAlert.setNegativeButton(R.string.increase_subscription, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    materialAlert.dismiss();
                    // The market type is read when the button is tapped; the browser intent has no
                    // ActivityNotFoundException handling, unlike the share chooser.
                    if (AppSetting.MARKET_TYPE == Market.Galdatro) {
                        String url = "https://study-planner.example/packageList/" + AppSetting.MARKET_TYPE + "/" + Persistance.getToken(MainActivity.this) + "?v=2";
                        Intent iActive = new Intent(Intent.ACTION_VIEW);
                        iActive.setData(Uri.parse(url));
                        startActivity(iActive);
                    } else {
                        new SaleActivity().openActivity(MainActivity.this);
                    }
                }
            });

            materialAlert.setPositiveButton(R.string.dissuasion, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    materialAlert.dismiss();
                }
            });
            materialAlert.setMessage(getString(R.string.show_modal_active, "\uD83D\uDE09")).show();
        }
    }

    /**
     * Launch helper: the instance it is called on is not used, only the given activity, matching
     * the new X().openActivity(this) pattern this class uses for other screens.
     */
    public void openActivity(FragmentActivity fragmentActivity) {
        Intent intent = new Intent(fragmentActivity, MainActivity.class);
        fragmentActivity.startActivity(intent);
    }

    /**
     * Posts device, licence and version details to /loadApp and applies the reply on response.
     * Parse errors and network errors are only logged, so a failed check leaves the stored state
     * as it was.
     */
    private void loadApp() {
        ResponseListener responseListener = new ResponseListener() {

            @Override
            public void onResponse(String response) {

                try {
                    LoadApplication loadApplication = new LoadApplication(getApplicationContext(), response);
                    // Message type 1 shows a plain message, 2 a new-version prompt for the current
                    // market, and 3 an error; any other value shows nothing.
                    switch (loadApplication.getMessageType()) {
                        case 1:
                            showMessage(loadApplication.getMessage());
                            break;
                        case 2:
                            showNewVersion(loadApplication.getMessage(), AppSetting.MARKET_TYPE);
                            break;
                        case 3:
                            showErrorMessage(loadApplication.getMessage());
                            break;
                    }
                    // Access denied shows the message and finishes the activity, but the lines
                    // after it still run in this callback and store the reply's values.
                    if (loadApplication.getAccessDenied() == 1) {
                        showMessage(loadApplication.getMessage());
                        finish();
                    }
                    // The ads service type is stored on every parsed reply, before the nested data
                    // is checked.
                    Persistance.setAdsTypeService(MainActivity.this, loadApplication.getAdsTypeService());
                    // Data holds a nested response, and only a successful one is parsed as a JSON
                    // object.
                    if (loadApplication.getData() != null) {
                        DorfakResponse dorfakResponse = new DorfakResponse(loadApplication.getData());
                        if (dorfakResponse.isSuccess()) {
                            dorfakResponse = new DorfakResponse(loadApplication.getData());

                            JSONObject object = new JSONObject(dorfakResponse.getData());
                            // Expiry and referral code are taken from keys e and r only when
                            // logged in or when no expiry is stored yet, so a logged-out device
                            // keeps an expiry it already has.
                            if (Persistance.isLogin(MainActivity.this)||"".equals(Persistance.getExpiryDate(MainActivity.this))) {
                                if (object.has("e")) {
                                    Persistance.setExpiryDate(MainActivity.this, object.getString("e"));
                                }
                                if (object.has("r")) {
                                    Persistance.setReferralCode(MainActivity.this, object.getString("r"));
                                }
                            }
                            // Ad flags are stored whenever their key is present; 1 means on and
                            // any other number off.
                            if (object.has("ad")){
                                Persistance.setHasAd(MainActivity.this, object.getInt("ad") == 1);
                            }
                            if (object.has("adr")){
                                Persistance.setHasRewardedAd(MainActivity.this, object.getInt("adr") == 1);
                            }
                            if (!Persistance.isActive(MainActivity.this) && Persistance.getHasAd(MainActivity.this)){

                            }
                        } else {
                            // A failed reply whose data is exactly INVALID_TOKEN logs the user
                            // out; other failures change nothing.
                            if (dorfakResponse.getData() != null && dorfakResponse.getData().compareTo("INVALID_TOKEN") == 0) {
                                Persistance.logout(getApplicationContext());
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogHelper.d("/loadApp :" + ex.toString());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.d("/loadApp :" + error.toString());
            }
        };

        int versionCode = Utils.getAppVersion(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Persistance.getToken(getApplicationContext()));
        // Without READ_PHONE_STATE the imei field is sent empty, so UtilsHelper.getDeviceId is
        // only called when the permission is granted.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            params.put("imei", "");
        } else {
            params.put("imei", UtilsHelper.getDeviceId(this));
        }
        params.put("version", versionCode + "");
        // The market field joins the enum name and the reseller id with an underscore.
        params.put("market", AppSetting.MARKET_TYPE.name() + "_" + AppSetting.RESELLER_ID);
        params.put("activeData", SaleManagement.getJson(this));
        // The device field joins brand, manufacturer, model and SDK level with spaces, so a device
        // on API 30 ends in " 30".
        params.put("device", Build.BRAND + " " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.SDK_INT);
        params.put("language",AppSetting.language.name());
        RequestHelper request = new RequestHelper("https://study-planner.example");
        request.post(this, "/loadApp", responseListener, params);
    }

    /**
     * Back unwinds in steps. An open drawer closes first; after that, the current fragment
     * decides. If it allows back, a non-desktop screen returns to the desktop when hasMenu is
     * true, and the desktop shows the rating prompt from Utils.scoreConfirm instead of closing.
     * When hasMenu is false, the default handler runs and leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(DRAWER_GRAVITY)) {
            mDrawerLayout.closeDrawer(DRAWER_GRAVITY);
        } else {
            // A false return means the fragment handled back itself, and nothing else happens.
            if (currentFragment.onBackPressed()) {
                if (selectedFragment != INDEX_DESKTOP && hasMenu) {
                    ldFragment(INDEX_DESKTOP, null);
                } else {
                    if (hasMenu) {
                        Utils.scoreConfirm(this, AppSetting.MARKET_TYPE);
                    } else {
                        super.onBackPressed();
                    }
                }
            }
        }
    }

    /**
     * Intent that opens this activity on the timer screen; onCreate honours EXTRA_TAB_ID only when
     * it does not take the first-time path.
     */
    public static Intent getIntentForOpenTimer(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_TAB_ID, INDEX_TIMER);
        return intent;
    }

    @Override
    public void onResume() {
        // The header is rebound on every resume, so login, logout or profile edits made in other
        // activities show when the user comes back.
        bindHeader();
        super.onResume();
    }

    private static final String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
    private static final String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";

    // Keeps the saved state bundle non-empty
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogHelper.d("onSaveInstanceState");
        // The fixed entry is written before calling the superclass, so it sits in the bundle next
        // to whatever state the superclass adds.
        outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
        super.onSaveInstanceState(outState);
    }
}
