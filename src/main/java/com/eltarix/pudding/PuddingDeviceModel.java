/*
 * Matches Build.MODEL against known phone models and stores a phone-type constant and a device key
 * in static fields. checkModel returns true for a recognized model. Any other model gets
 * PHONE_ANDROID with key "10", and checkModel returns false.
 */
package com.eltarix.pudding;

import android.os.Build;

public class PuddingDeviceModel {
    public static final int PHONE_ANDROID = -1;
    public static final int PHONE_LG_STAR = 0;
    public static final int PHONE_GOOGLE_NEXUSONE = 1;
    public static final int PHONE_SAMSUNG_GS = 2;
    public static final int PHONE_KT_TAKEO2 = 3;
	public static final int PHONE_HTC_DESIREHD = 4;
	public static final int PHONE_SKY_VEGAX = 5;
	public static final int PHONE_LG_OPTIMUSQ = 6;
	public static final int PHONE_SAMSUNG_NS = 7;
	public static final int PHONE_SAMSUNG_GS2 = 8;

    /**
     * Holds PHONE_ANDROID and "" until checkModel runs and overwrites both.
     */
    public static int PHONE_TYPE = PHONE_ANDROID;

    public static String DEVICE_KEY = "";

    public static final String MODEL_NAME = android.os.Build.MODEL;
    public static final String VERSION_RELEASE = android.os.Build.VERSION.RELEASE;
    public static final int VERSION_SDK_INT = android.os.Build.VERSION.SDK_INT;
    
    /**
     * Holds phone-type constants; at present it contains only PHONE_SAMSUNG_GS2.
     */
    public static final int[] FRAMEBUFFER_NOT_SURPORTED = { 
    	PHONE_SAMSUNG_GS2
    };
    
    /**
     * The branches are tried in order: exact model names first, then substring checks with
     * indexOf. For example, "GT-I9100" contains "GT-I910" and maps to PHONE_SAMSUNG_GS2. Only
     * LG-SU660 ("01") and KM-S120 ("02") get a key other than "10".
     */
    public static boolean checkModel() {
        boolean result = true;
        if (MODEL_NAME.equals("LG-SU660")) {
            PHONE_TYPE = PHONE_LG_STAR;
            DEVICE_KEY = "01";
        } else if (MODEL_NAME.equals("SHW-M110S")
                || MODEL_NAME.equals("SHW-M130K")
                || MODEL_NAME.equals("SHW-M130L")
        ) {
            PHONE_TYPE = PHONE_SAMSUNG_GS;
            DEVICE_KEY = "10";
        } else if (MODEL_NAME.equals("KM-S120")) {
            PHONE_TYPE = PHONE_KT_TAKEO2;
            DEVICE_KEY = "02";
        } else if (MODEL_NAME.equals("Nexus One")) {
            PHONE_TYPE = PHONE_GOOGLE_NEXUSONE;
            DEVICE_KEY = "10";
        } else if (MODEL_NAME.equals("Desire HD")) {
            PHONE_TYPE = PHONE_HTC_DESIREHD;
            DEVICE_KEY = "10";
        } else if (MODEL_NAME.equals("IM-A710K")
                || MODEL_NAME.equals("IM-A720L")
                || MODEL_NAME.equals("IM-A690L")
        ) {
            PHONE_TYPE = PHONE_SKY_VEGAX;
            DEVICE_KEY = "10";
        } else if (MODEL_NAME.equals("LU2300")) {
            PHONE_TYPE = PHONE_LG_OPTIMUSQ;
            DEVICE_KEY = "10";
        } else if (MODEL_NAME.equals("Nexus S")) {
        	PHONE_TYPE = PHONE_SAMSUNG_NS;
            DEVICE_KEY = "10";
        } else if (MODEL_NAME.indexOf("SHW-M250") != -1) {
        	PHONE_TYPE = PHONE_SAMSUNG_GS2;
            DEVICE_KEY = "10";
        } else if (MODEL_NAME.indexOf("GT-I910") != -1
        		|| MODEL_NAME.indexOf("SGH-i777") != -1
        		|| MODEL_NAME.indexOf("SPH-D710") != -1) {
        	PHONE_TYPE = PHONE_SAMSUNG_GS2;
            DEVICE_KEY = "10";
            
        } else if (MODEL_NAME.indexOf("GT-N7000") != -1
        		|| MODEL_NAME.indexOf("SHV-E160") != -1 && !MODEL_NAME.equals("SHV-E160K")) {
        	PHONE_TYPE = PHONE_SAMSUNG_GS2;
            DEVICE_KEY = "10";
        } else {
            PHONE_TYPE = PHONE_ANDROID;
            DEVICE_KEY = "10";
            result = false;
        }

        return result;
    }
}
