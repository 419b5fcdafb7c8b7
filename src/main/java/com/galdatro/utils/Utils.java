package com.galdatro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.galdatro.domain.Market;

/**
 * App-store links and actions for the market the build is published on. Only intents are sent;
 * nothing goes over the network.
 */
public class Utils {
    private static final String SITE = "https://study-planner.example";
    private static final String DEVELOPER = "galdatro";

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Web link of the app's page in the market (the maker's site for Galdatro). */
    public static String getOpenAppLink(String packageName, Market market) {
        switch (market) {
            case Bazar:
                return "https://cafebazaar.ir/app/" + packageName;
            case Myket:
                return "https://myket.ir/app/" + packageName;
            case ParsHub:
                return "https://parshub.com/app/" + packageName;
            case IranApp:
                return "https://iranapps.ir/app/" + packageName;
            default:
                return SITE;
        }
    }

    /** Records that the user shared the app; the caller sends the link itself. */
    public static void sendApp(Activity activity, String packageName, Market market, String appName) {
        LogHelper.d("sendApp", appName, packageName, market);
    }

    /** Opens the maker's page in the market, or the maker's site for the other markets. */
    public static void otherProduct(Activity activity, Market market) {
        switch (market) {
            case Bazar:
                view(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://collection?slug=by_author&aid=" + DEVELOPER))
                    .setPackage("com.farsitel.bazaar"), "https://cafebazaar.ir/developer/" + DEVELOPER);
                break;
            case Myket:
                view(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("myket://developer/" + DEVELOPER)), "https://myket.ir/developer/" + DEVELOPER);
                break;
            default:
                view(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(SITE)), SITE);
        }
    }

    /** Opens the market's rating page for this app, or its web page when the market app is missing. */
    public static void marketScore(Activity activity, Market market) {
        String pkg = activity.getPackageName();
        String web = getOpenAppLink(pkg, market);
        Intent intent;
        switch (market) {
            case Bazar:
                intent = new Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=" + pkg)).setPackage("com.farsitel.bazaar");
                break;
            case Myket:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("myket://comment?id=" + pkg));
                break;
            default:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web));
        }
        view(activity, intent, web);
    }

    /** On leaving the app: asks for a rating in the market, then closes the activity. */
    public static void scoreConfirm(final Activity activity, final Market market) {
        if (market == Market.Galdatro) {
            activity.finish();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("اگه از برنامه راضی هستی، بهش امتیاز بده.")
                .setPositiveButton("امتیاز می‌دم", (d, w) -> {
                    marketScore(activity, market);
                    activity.finish();
                })
                .setNegativeButton("خروج", (d, w) -> activity.finish())
                .show();
    }

    public static void saveLog(Context context, Market market, String tag, String packageName, String message) {
        LogHelper.e(tag, market, packageName, message);
    }

    private static void view(Activity activity, Intent intent, String fallbackUrl) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
