/*
 * Reads and writes the user's account data, server-given limits and ad flags in the private
 * "USER_PREF" file through static getters and setters. Login is judged by a non-empty token and
 * activity by the stored expiry date. Logout clears the account keys in one edit. Every setter
 * uses apply(), so the next read sees the value at once while the disk write happens later.
 */
package com.galdatro.darsyar.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdatro.darsyar.helper.PublicHelper;

/**
 * The user's state. Kept in its own file: "LOGIN_PREF" holds the current schedule.
 */
public class Persistance {
    private static final String PREF = "USER_PREF";
    private static final String FIRST_TIME = "firstTime";
    private static final String TOKEN = "token";
    private static final String USER_ID = "userId";
    private static final String NAME = "userName";
    private static final String MOB = "mob";
    private static final String AVATAR_NAME = "avatarName";
    private static final String REFERRAL_CODE = "referralCode";
    private static final String EXPIRY_DATE = "expiryDate";
    private static final String SUPPLY = "supply";
    private static final String ADS_TYPE_SERVICE = "adsTypeService";
    private static final String HAS_AD = "hasAd";
    private static final String HAS_REWARDED_AD = "hasRewardedAd";

    /**
     * Each call looks the file up by name, so every Context of the app reads and writes the same
     * values.
     */
    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /**
     * True once the first-run tour has been shown (setFirstTime(true)).
     */
    public static boolean isFirstTime(Context context) {
        return pref(context).getBoolean(FIRST_TIME, false);
    }

    public static void setFirstTime(Context context, boolean value) {
        pref(context).edit().putBoolean(FIRST_TIME, value).apply();
    }

    public static boolean isLogin(Context context) {
        // This relies on setToken storing "" for null and on the "" default, so a missing token
        // and a null token both read as logged out.
        return !getToken(context).isEmpty();
    }

    /**
     * True only while the expiry date the server gave lies after today.
     */
    public static boolean isActive(Context context) {
        // The stored string goes through PublicHelper's Gregorian conversion. getExpiryDate never
        // returns null, so the helper always receives a string.
        return PublicHelper.toGregorianDate(getExpiryDate(context)).after(PublicHelper.currentDate());
    }

    public static String getToken(Context context) {
        return pref(context).getString(TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        pref(context).edit().putString(TOKEN, token == null ? "" : token).apply();
    }

    public static int getUserId(Context context) {
        // Returns 0 when no user id is stored, as after logout.
        return pref(context).getInt(USER_ID, 0);
    }

    public static void setUserId(Context context, int userId) {
        pref(context).edit().putInt(USER_ID, userId).apply();
    }

    public static String getName(Context context) {
        return pref(context).getString(NAME, "");
    }

    public static void setName(Context context, String name) {
        pref(context).edit().putString(NAME, name).apply();
    }

    public static void setMob(Context context, String mob) {
        pref(context).edit().putString(MOB, mob).apply();
    }

    public static String getAvatarName(Context context) {
        return pref(context).getString(AVATAR_NAME, "");
    }

    public static void setAvatarName(Context context, String avatarName) {
        pref(context).edit().putString(AVATAR_NAME, avatarName).apply();
    }

    public static void setReferralCode(Context context, String referralCode) {
        pref(context).edit().putString(REFERRAL_CODE, referralCode).apply();
    }

    public static String getExpiryDate(Context context) {
        String expiry = pref(context).getString(EXPIRY_DATE, "");
        // The extra null check makes the result non-null, so callers such as isActive can use it
        // directly.
        return expiry == null ? "" : expiry;
    }

    public static void setExpiryDate(Context context, String expiryDate) {
        pref(context).edit().putString(EXPIRY_DATE, expiryDate).apply();
    }

    public static int getSupply(Context context) {
        // Returns 0 when nothing is stored, which is also the value after logout removes the key.
        return pref(context).getInt(SUPPLY, 0);
    }

    public static void setSupply(Context context, int supply) {
        pref(context).edit().putInt(SUPPLY, supply).apply();
    }

    public static void setAdsTypeService(Context context, int adsTypeService) {
        pref(context).edit().putInt(ADS_TYPE_SERVICE, adsTypeService).apply();
    }

    public static boolean getHasAd(Context context) {
        return pref(context).getBoolean(HAS_AD, false);
    }

    public static void setHasAd(Context context, boolean hasAd) {
        pref(context).edit().putBoolean(HAS_AD, hasAd).apply();
    }

    public static void setHasRewardedAd(Context context, boolean hasRewardedAd) {
        pref(context).edit().putBoolean(HAS_REWARDED_AD, hasRewardedAd).apply();
    }

    /**
     * Forgets the account and what the server said about it; the tour and ad flags stay.
     */
    public static void logout(Context context) {
        // All removals go through one editor, so they are applied together. Later reads get the
        // defaults: "" for the token, 0 for the id and 0 for the supply.
        pref(context).edit().remove(TOKEN).remove(USER_ID).remove(NAME).remove(MOB).remove(AVATAR_NAME)
                .remove(REFERRAL_CODE).remove(EXPIRY_DATE).remove(SUPPLY).apply();
    }
}
