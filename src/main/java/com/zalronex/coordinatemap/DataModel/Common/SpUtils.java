/*
 * Reads and writes the user's fields, the login token, VIP state and remote switches in one
 * private SharedPreferences file, looked up on every call through data's application context. Each
 * setter uses apply(), so the disk write happens in the background while later getters in the same
 * process see the new value at once. A key that was never written reads as "", 0, 0L or false.
 * HttpControl's interceptor calls getToken on every request.
 */
package com.zalronex.coordinatemap.DataModel.Common;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalronex.coordinatemap.Activity.data;
import com.zalronex.coordinatemap.DataModel.model.Bean.UserInfo;

/**
 * Login, VIP and remote-setting values, kept in the "loginToken" preferences of the application.
 */
public class SpUtils {
    private static final String NAME = "loginToken";

    /**
     * Android caches the SharedPreferences instance for each name, so repeating this lookup on
     * every call is cheap.
     */
    private static SharedPreferences sp() {
        return data.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setUser(UserInfo user) {
        // The user must not be null. A null field removes its key, so the matching getter then
        // returns "". The token expression reads the current token first: a non-empty id keeps it,
        // while a null or "" id stores "", which clears it.
        sp().edit()
                .putString("id", user.getId())
                .putString("username", user.getUsername())
                .putString("password", user.getPassword())
                .putString("phone", user.getPhone())
                // The token belongs with the user: a blank user (log-out) takes it away.
                .putString("token", user.getId() == null || user.getId().isEmpty() ? "" : getToken())
                .apply();
    }

    public static String getId() {
        return sp().getString("id", "");
    }

    public static String getUserName() {
        return sp().getString("username", "");
    }

    public static String getPassWord() {
        return sp().getString("password", "");
    }

    public static String getPhone() {
        return sp().getString("phone", "");
    }

    /**
     * A later setUser with an empty or null id wipes this value, so the token must be set after
     * the user on log-in.
     */
    public static void setToken(String token) {
        sp().edit().putString("token", token).apply();
    }

    public static String getToken() {
        return sp().getString("token", "");
    }

    /**
     * Returns 0 until a VIP value has been stored.
     */
    public static int getVip() {
        return sp().getInt("vip", 0);
    }

    public static void setVip(int vip) {
        sp().edit().putInt("vip", vip).apply();
    }

    /**
     * Returns false until ISOVER has been set.
     */
    public static boolean getISOVER() {
        return sp().getBoolean("ISOVER", false);
    }

    public static void setISOVER(boolean isOver) {
        sp().edit().putBoolean("ISOVER", isOver).apply();
    }

    // Holds the VIP expiry date (yyyy-MM-dd).
    public static String getVipCreateTime() {
        // Returns an empty string when no date has been stored.
        return sp().getString("vipCreateTime", "");
    }

    public static void setVipCreateTime(String time) {
        sp().edit().putString("vipCreateTime", time).apply();
    }

    public static int getVipPopupCount() {
        return sp().getInt("vipPopupCount", 0);
    }

    public static void setVipPopupCount(int count) {
        sp().edit().putInt("vipPopupCount", count).apply();
    }

    /**
     * Returns 0L until a time has been stored.
     */
    public static long getVipPopupLastTime() {
        return sp().getLong("vipPopupLastTime", 0L);
    }

    public static void setVipPopupLastTime(long time) {
        sp().edit().putLong("vipPopupLastTime", time).apply();
    }

    /**
     * Returns an empty string when no plan is pending.
     */
    public static String getPendingPlanType() {
        return sp().getString("pendingPlanType", "");
    }

    public static void setPendingPlanType(String planType) {
        sp().edit().putString("pendingPlanType", planType).apply();
    }

    /**
     * The getter getAdb and the setter setADB share the key "ADB"; it reads 0 until set.
     */
    public static int getAdb() {
        return sp().getInt("ADB", 0);
    }

    public static void setADB(int adb) {
        sp().edit().putInt("ADB", adb).apply();
    }

    /**
     * Stored under "HWAD" and 0 until set.
     */
    public static int getHWAD() {
        return sp().getInt("HWAD", 0);
    }

    public static void setHWAD(int hwad) {
        sp().edit().putInt("HWAD", hwad).apply();
    }

    /**
     * Stored under "Mapbox" and 0 until set.
     */
    public static int getMapbox() {
        return sp().getInt("Mapbox", 0);
    }

    public static void setMapbox(int mapbox) {
        sp().edit().putInt("Mapbox", mapbox).apply();
    }

    /**
     * Written under the key "Message".
     */
    public static void setMessage(String message) {
        sp().edit().putString("Message", message).apply();
    }
}
