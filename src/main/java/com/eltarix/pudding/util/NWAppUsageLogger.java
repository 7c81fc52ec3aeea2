/*
 * Sends fire-and-forget usage events as GET requests whose `log` query value is a semicolon-joined
 * record of app name, device id, user id, event type, description and category. A single shared
 * instance comes from getInstance, and one of the init overloads must run before fireUsageLog so
 * the app name and device id are set. The device id is the lowercase hex MD5 of build-property
 * digits plus the Android ID, or the marker "UnknownDevice" when it can't be built, in which case
 * events are dropped. Each request runs on its own new thread so the caller never waits on the
 * network.
 */
package com.eltarix.pudding.util;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.eltarix.pudding.net.NetworkUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Pudding SDK 사용 Tracker
 *
 */
public class NWAppUsageLogger {
    /**
     * Default base URL, used when init(appName, act) is called; it goes through
     * NetworkUtil.toServerUrl before the query is appended.
     */
    private String loggerWithUsageWebUrl = "http://usagelog.example/usagelog.html";

    private String xtVid; // Pudding ID
    private String appName; // agid
    /**
     * Starts empty so the user id slot in the record is blank, not "null", until setXtLid is
     * called.
     */
    private String xtLid = ""; // 사용자 ID

    private static final String HEXES = "0123456789abcdef";

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile NWAppUsageLogger INSTANCE = null;

    public void setXtLid(String xtLid) {
        this.xtLid = xtLid;
    }

    /**
     * URL 을 직접 지정
     */
    public void init(String loggerWithUsageWebUrl, String appName, Activity act) {
        this.loggerWithUsageWebUrl = loggerWithUsageWebUrl;
        this.appName = appName;
        xtVid = getUniqueDeviceId(act);
    }

    private NWAppUsageLogger() {
    }

    /**
     * base url을 미리 지정한 경우에 init
     */
    public void init(String appName, Activity act) {
        this.appName = appName;
        xtVid = getUniqueDeviceId(act);
    }


    public static NWAppUsageLogger getInstance() {
        // The unlocked check keeps later calls cheap; the second check inside the lock stops two
        // threads that both saw null from building two instances.
        if (INSTANCE == null) {
            synchronized (NWAppUsageLogger.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NWAppUsageLogger();
                }
            }
        }
        return INSTANCE;
    }

    private static String getHex(byte[] raw) {
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (final byte b : raw) {
            // Each byte becomes two hex characters, high nibble first; masking before the shift
            // avoids sign extension, so byte -93 (0xA3) gives "a3".
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
        }
        return hex.toString();
    }

    public void fireUsageLog(String eventType, String eventDesc, String categoryId) {

        // Both null and the text "null" in any case become empty; other text is URL-encoded as
        // UTF-8 so spaces or semicolons can't split the record, and on encoding failure the raw
        // text is kept.
        if (!"null".equalsIgnoreCase(eventDesc) && eventDesc != null) {

            try {
                eventDesc = URLEncoder.encode(eventDesc, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            eventDesc = "";
        }

        // Only normalised, not URL-encoded, unlike eventDesc.
        if ("null".equalsIgnoreCase(categoryId) || categoryId == null) {
            categoryId = "";
        }

        if (!"UnknownDevice".equals(xtVid)) {
            // 기기 ID 를 만들지 못한 경우(UnknownDevice) 로그를 남기지 않음
            try {
                // Fields follow a fixed order, each ending in a semicolon: appName "demo", empty
                // user id, eventType "start" and empty description and category give
                // "?log=demo;<id>;;start;;;".
                final URL url = new URL(NetworkUtil.toServerUrl(loggerWithUsageWebUrl) + "?log=" + appName + ";" + xtVid + ";" + xtLid + ";"
                        + eventType + ";" + eventDesc + ";" + categoryId + ";");
                url.openConnection();

                // The request is sent by openStream on a new thread so the calling thread doesn't
                // block; failures there are only printed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            url.openStream();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Later getInstance calls build a fresh instance that needs init again; callers still holding
     * the old one keep using it.
     */
    public void clear() {
        INSTANCE = null;
    }


    private String getUniqueDeviceId(Activity act) {
        String mPuddingId;

        try {
            // A fixed "35" prefix followed by one digit per build field, each the field's length
            // mod 10, so a MODEL 12 characters long adds the digit 2.
            final String szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                    + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
                    + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
                    + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
                    + (Build.TYPE.length() % 10) + (Build.USER.length() % 10); // 13

            // A null Android ID is concatenated as the text "null" rather than failing.
            final String szAndroidID = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);

            final String tmDevice = szDevIDShort + szAndroidID;

            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(tmDevice.getBytes());
                // MD5 yields 16 bytes, so a successful id is always 32 hex characters.
                mPuddingId = getHex(digest.digest());

            } catch (NullPointerException e2) {
                mPuddingId = "UnknownDevice";
            }

        } catch (Exception e) {
            // Any failure, including a null activity or a missing MD5 provider, yields the marker
            // that makes fireUsageLog skip sending.
            mPuddingId = "UnknownDevice";
        }

        return mPuddingId;
    }


}
