package com.lanbelio.client.util;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.lanbelio.client.api.result.DredDotResult;
import com.lanbelio.client.bean.DredDot;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared helpers: request headers, the found tab's red dots, MD5, sizes as text and click guards.
 */
public class Commons {
    private static final String TAG = "Commons";
    private static long lastClickTime;

    /** URL-encodes (UTF-8) a text so it can travel in a header. */
    public static String encodeString(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** The app's headers on every request: the user's token and id and the device details. */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("token", nz(GlobalConstants.auth_token));
        headers.put("auth_token", nz(GlobalConstants.auth_token));
        headers.put("userid", nz(GlobalConstants.userid));
        headers.put("usertype", nz(GlobalConstants.userType));
        headers.put("studioid", nz(GlobalConstants.Studioid));
        headers.put("studioname", nz(GlobalConstants.Studioname));
        headers.put("platform", "android");
        headers.put("version", nz(GlobalConstants.ClientVersionCode));
        headers.put("versionname", nz(GlobalConstants.ClientVersionName));
        headers.put("sversion", nz(GlobalConstants.Sversion));
        headers.put("uuid", nz(GlobalConstants.UUID));
        headers.put("device", encodeString(GlobalConstants.Device));
        headers.put("model", encodeString(GlobalConstants.PhoneModel));
        headers.put("channel", encodeString(GlobalConstants.umengChannel));
        return headers;
    }

    /** The cached dreddot answer (LoginHelper.dreddot) by entry name; empty when none is cached. */
    public static HashMap<String, DredDot> getFoundRedDot() {
        HashMap<String, DredDot> map = new HashMap<>();
        String json = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_RED_DOT, "");
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            DredDotResult result = new Gson().fromJson(json, DredDotResult.class);
            if (result != null && result.list != null) {
                for (DredDot dot : result.list) {
                    if (dot != null && dot.name != null) {
                        map.put(dot.name, dot);
                    }
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "getFoundRedDot " + e);
        }
        return map;
    }

    /** A dot shows while the server's start is newer than the start stored under its name. */
    public static boolean isFoundItemShowRedDot(DredDot dot) {
        return dot != null && !TextUtils.isEmpty(dot.name) && dot.start > SpUtils.getLong(dot.name, 0L);
    }

    /** MD5 of the text as 32 lower-case hex digits, without prefix. */
    public static String getMD5UnPre(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(nz(text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return nz(text);
        }
    }

    /** A byte count as text with its unit: "512B", "1.5KB", "2.25MB", "1.1GB". */
    public static String getStringFromByte(double size) {
        if (size < 1024) {
            return new BigDecimal(size).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString() + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024;
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + units[i];
    }

    /** True for a second click within 800 ms of the last one. */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 800) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Disables the view for the given milliseconds, so a double tap acts once. */
    public static void setClickDelayed(final View view, long delayMillis) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, delayMillis);
    }

    /** Stand-in for the push service's alias and tags: the user id it would register is logged. */
    public static void setAliasAndTags() {
        Log.i(TAG, "push alias " + nz(GlobalConstants.userid) + " tags " + nz(GlobalConstants.userType));
    }
}
