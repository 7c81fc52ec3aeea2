/*
 * Wraps android.util.Log so each level writes only while its static flag is set; the four flags
 * are shared by every instance and start false. Instances differ only in tag: one-argument methods
 * use the instance's mTag, while two-argument overloads take the tag per call. getInstance lazily
 * makes one default-tag instance.
 */
package com.eltarix.pudding.util;

import android.util.Log;

public class PLog {
    private static PLog mInstance = null;
    /**
     * Public and mutable; setTag changes the tag for later calls on this instance only.
     */
    public String mTag = "Pudding";

    /**
     * Static, so one setting applies to every PLog instance and tag.
     */
    private static boolean mIsDebug = false;
    private static boolean mIsInfo = false;
    private static boolean mIsWarning = false;
    private static boolean mIsError = false;

    public PLog() {

    }

    public PLog(String tagName) {
        mTag = tagName;
    }

    public static PLog getInstance() {
        if (mInstance == null) {
            mInstance = new PLog();
        }
        return mInstance;
    }


    public String getTag() {
        return mTag;
    }

    public void setTag(String mTag) {
        this.mTag = mTag;
    }

    public void d(String msg) {
        if (mIsDebug) {
            Log.d(mTag, msg);
        }
    }

    public void i(String msg) {
        if (mIsInfo) {
            Log.i(mTag, msg);
        }
    }

    public void w(String msg) {
        if (mIsWarning) {
            Log.w(mTag, msg);
        }
    }


    public void e(String msg) {
        if (mIsError) {
            Log.e(mTag, msg);
        }
    }

    /**
     * The throwable's stack trace is appended to the message by Log.e.
     */
    public void e(String msg, Throwable t) {
        if (mIsError) {
            Log.e(mTag, msg, t);
        }
    }

    public void d(String tag, String msg) {
        if (mIsDebug) {
            Log.d(tag, msg);
        }
    }

    public void i(String tag, String msg) {
        if (mIsInfo) {
            Log.i(tag, msg);
        }
    }

    public void w(String tag, String msg) {
        if (mIsWarning) {
            Log.w(tag, msg);
        }
    }


    public void e(String tag, String msg) {
        if (mIsError) {
            Log.e(tag, msg);
        }
    }

    public void e(String tag, String msg, Throwable t) {
        if (mIsError) {
            Log.e(tag, msg, t);
        }
    }
}
