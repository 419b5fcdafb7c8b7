/*
 * Holds a user's profile fields, read from a short-key JSON object, and builds the address of the
 * user's avatar image. The id field comes from BusinessEntity and the rest are plain getters and
 * setters.
 */
package com.galdatro.darsyar.domain;

import org.json.JSONObject;

public class User extends BusinessEntity<Integer> {
    private String name = "";
    private String mob;
    private String mail;
    private String token = "";
    private String expiryDateTime = "";
    private String referralCode = "";
    private String avatarName = "";
    private Integer course;

    /**
     * Every key is optional. Name, token, expiry, referral code and avatar name fall back to empty
     * strings, while mob, mail and course stay null.
     */
    public User(String data) throws Exception {
        JSONObject jsonObject = new JSONObject(data);
        if (jsonObject.has("i"))
            this.id = Integer.parseInt(jsonObject.getString("i"));

        if (jsonObject.has("n"))
            this.name = jsonObject.getString("n");

        if (jsonObject.has("o"))
            this.mob = jsonObject.getString("o");

        if (jsonObject.has("t"))
            this.token = jsonObject.getString("t");

        if (jsonObject.has("e"))
            this.expiryDateTime = jsonObject.getString("e");

        if (jsonObject.has("rc"))
            this.referralCode = jsonObject.getString("rc");

        if (jsonObject.has("a"))
            this.avatarName = jsonObject.getString("a");

        if (jsonObject.has("ma"))
            this.mail = jsonObject.getString("ma");

        // course is an Integer, so a missing ci leaves it null rather than 0.
        if (jsonObject.has("ci"))
            this.course = jsonObject.getInt("ci");


    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpiryDateTime() {
        return expiryDateTime;
    }

    public void setExpiryDateTime(String expiryDateTime) {
        this.expiryDateTime = expiryDateTime;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public Integer getCourse() {
        return course;
    }

    public void setCourse(Integer course) {
        this.course = course;
    }

    public String getMob() {
        return mob;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getAvatarName() {
        return avatarName;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    /**
     * Builds the address for any user id, with the width fixed at 250 and the avatar name appended
     * as given.
     */
    public static String getAvatarUrl(long userId, String avatarName) {
        return "https://app.example/user/img?i=" + userId + "&w=250&a=" + avatarName;
    }
    /**
     * Gives the same address as the static form, using this object's id and avatarName.
     */
    public String getAvatarUrl() {
        return "https://app.example/user/img?i=" + String.valueOf(this.id) + "&w=250&a=" + avatarName;
    }
}
