/*
 * Holds the numeric ids exchanged with the recorder, in three levels. A screen id such as 0x0102
 * is two bytes. Each setting id is its screen id followed by one more byte, as 0x010202 is under
 * 0x0102. Each value id is its setting id followed by a low byte for the option, written in
 * decimal, so 16908801 is 0x01020201, quality option 01. The arrays group setting ids by screen,
 * and SettingsFragment recovers a setting id from a value id by shifting it right by 8.
 */
package com.fenlalor.client.ui.settings;

public class SettingsIds {
    public static final int ID_SETTINGS = 1;


    /**
     * Setting screens
     */
    static final int ID_VIDEO_SETTINGS = 0x0102;
    /**
     * Screen ids are not declared in numeric order; the array below also lists system, 0x0104,
     * last.
     */
    static final int ID_SCAM_SETTINGS = 0x0105;
    static final int ID_LDEP_SETTINGS = 0x0106;
    static final int ID_SYSTEM_SETTINGS = 0x0104;


    /**
     * Top-level id list, holding only ID_SETTINGS.
     */
    public static final int[] IDS = new int[]{ID_SETTINGS};
    public static final int[] SETTINGS_IDS = new int[]{
            ID_VIDEO_SETTINGS,
            ID_SCAM_SETTINGS,
            ID_LDEP_SETTINGS,
            ID_SYSTEM_SETTINGS
    };


    /**
     * Video
     */
    public static final int ID_VIDEO_FIRST = 0x010201;
    /**
     * Shares its value with ID_VIDEO_FIRST.
     */
    public static final int ID_VIDEO_RESOLUTION = 0x010201;
    public static final int ID_VIDEO_QUALITY = 0x010202;
    public static final int ID_VIDEO_TIMESTAMP_MODE = 0x010208;
    public static final int ID_VIDEO_GSENSOR = 0x010212;
    public static final int ID_VIDEO_MAX_DURATION = 0x010214;
    public static final int ID_VIDEO_WRITE_GPX = 0x010216;
    public static final int ID_VIDEO_RECORD_MODE = 0x01020E;
    public static final int ID_VIDEO_SPEEDSTAMP_MODE = 0x01021A;
    /**
     * Same value as ID_FCWS_ENABLE. Together with ID_VIDEO_FIRST it bounds every setting id in
     * this class, from 0x010201 up to 0x010603, across all four screens and not only video.
     */
    public static final int ID_VIDEO_LAST = 0x010603;


    // Quality
    public static final int ID_VIDEO_QUALITY_ECONOMIC =  16908801;
    /**
     * Quality values differ only in the low byte: 16908802 >> 8 is 0x010202, ID_VIDEO_QUALITY,
     * with option 02.
     */
    public static final int ID_VIDEO_QUALITY_NORMAL =    16908802;
    public static final int ID_VIDEO_QUALITY_FINE =      16908803;


    // Resolution
    public static final int ID_VIDEO_RESOLUTION_720X480 = 16908558;
    /**
     * Resolution options do not use consecutive low bytes: 720x480 is 0x0E, 1920x1080 is 0x15 and
     * 1280x720p60 is 0x16, all on setting 0x010201.
     */
    public static final int ID_VIDEO_RESOLUTION_1920X1080 = 16908565;
    public static final int ID_VIDEO_RESOLUTION_1280X720P60 = 16908566;

    // Timestamp mode
    public static final int ID_VIDEO_TIMESTAMP_MODE_OFF =         16910337;
    public static final int ID_VIDEO_TIMESTAMP_MODE_DATETIME =    16910338;
    public static final int ID_VIDEO_TIMESTAMP_MODE_DATETIMEGPS = 16910339;
    public static final int ID_VIDEO_TIMESTAMP_MODE_GPS =         16910340;

    // G-Sensor mode
    public static final int ID_VIDEO_GSENSOR_OFF = 16912897;
    public static final int ID_VIDEO_GSENSOR_MIN = 16912898;
    public static final int ID_VIDEO_GSENSOR_MID = 16912899;
    public static final int ID_VIDEO_GSENSOR_MAX = 16912900;

    // Max file duration
    public static final int ID_VIDEO_MAX_DURATION_1MINUTE =  16913410;
    public static final int ID_VIDEO_MAX_DURATION_3MINUTE =  16913411;
    public static final int ID_VIDEO_MAX_DURATION_5MINUTE =  16913412;

    // GPX
    public static final int ID_VIDEO_WRITE_GPX_OFF = 16913921;
    public static final int ID_VIDEO_WRITE_GPX_ON =16913922;

    // Record mode
    public static final int ID_VIDEO_RECORD_MODE_NORMAL =     16911873;
    public static final int ID_VIDEO_RECORD_MODE_VIDEO_ONLY = 16911875;

    // Speed stamp mode
    public static final int ID_VIDEO_SPEEDSTAMP_MODE_OFF = 16914945;
    public static final int ID_VIDEO_SPEEDSTAMP_MODE_KMPH = 16914946;
    public static final int ID_VIDEO_SPEEDSTAMP_MODE_MLPH = 16914947;


    public static final int[] VIDEO_SETTINGS_IDS = new int[]{
            ID_VIDEO_RESOLUTION,
            ID_VIDEO_QUALITY,
            ID_VIDEO_TIMESTAMP_MODE,
            ID_VIDEO_GSENSOR,
            ID_VIDEO_MAX_DURATION,
            ID_VIDEO_RECORD_MODE,
            ID_VIDEO_SPEEDSTAMP_MODE
    };


    /**
     * Camera checker
     */
    public static final int ID_SCAM_ENABLE = 0x010501;
    public static final int ID_SCAM_SPEED_NOTNEEDED = 0x010502;
    public static final int ID_SCAM_LENGTH_ALARM = 0x010505;


    // Camera checker generic
    public static final int ID_SCAM_ON = 17105154;
    /**
     * Here OFF takes low byte 01 and ON takes 02, with 03 for ON_VOICE below. All three belong to
     * the same setting, 0x010501.
     */
    public static final int ID_SCAM_OFF = 17105153;

    // Camera checker sound option
    public static final int ID_SCAM_ON_VOICE = 17105155;

    // Camera checker speed needed
    public static final int ID_SCAM_SPEED_NOTNEEDED_ON = 17105410;
    /**
     * As with the switch above, 01 is off and 02 is on, here for setting 0x010502.
     */
    public static final int ID_SCAM_SPEED_NOTNEEDED_OFF = 17105409;

    // Camera checker Length alarm mode
    public static final int ID_SCAM_LENGTH_ALARM_SHORTLY = 17106177;
    public static final int ID_SCAM_LENGTH_ALARM_NORMAL =  17106178;
    /**
     * Low bytes 01, 02 and 03 on setting 0x010505.
     */
    public static final int ID_SCAM_LENGTH_ALARM_EARLY =  17106179;

    public static final int[] SCAM_SETTINGS_IDS = new int[]{
            ID_SCAM_ENABLE,
            ID_SCAM_SPEED_NOTNEEDED,
            ID_SCAM_LENGTH_ALARM
    };


    /**
     * LDWS
     */
    public static final int ID_LDEP_ENABLE = 0x010601;
    public static final int ID_LDEP_SCREEN = 0x010602;


    // LDWS generic
    public static final int ID_LDEP_OFF = 17170689;
    /**
     * 17170690 >> 8 is 0x010601, which is ID_LDEP_ENABLE; off is 01 and on is 02.
     */
    public static final int ID_LDEP_ON = 17170690;


    /**
     * FCWS
     */
    public static final int ID_FCWS_ENABLE = 0x010603;


    // FCWS generic
    public static final int ID_FCWS_ON = 17171202;
    /**
     * Three options on setting 0x010603: off is 01, on is 02 and 2xon is 03.
     */
    public static final int ID_FCWS_2XON = 17171203;
    public static final int ID_FCWS_OFF = 17171201;

    /**
     * The FCWS id has its own heading, but its 0x0106 prefix places it under ID_LDEP_SETTINGS, so
     * it is grouped here with the LDWS ids.
     */
    public static final int[] LDEP_SETTINGS_IDS = new int[]{
            ID_FCWS_ENABLE,
            ID_LDEP_ENABLE,
            ID_LDEP_SCREEN
    };


    /**
     * System
     */
    public static final int ID_SYSTEM_VOLUME = 0x010409;
    public static final int ID_SYSTEM_LANGUAGE = 0x010402;
    public static final int ID_SYSTEM_RESTORE_DEFAULT = 0x010405;
    public static final int ID_SYSTEM_SCREEN_NOTIFICATIONS = 0x01040C;
    public static final int ID_SYSTEM_WIFI_ENABLE = 0x01040D;
    public static final int ID_SYSTEM_DTIME = 0x01040B;


    /**
     * Volume options on setting 0x010409, with low bytes 01 (off) through 04 (large).
     */
    public static final int ID_SYSTEM_VOLUME_OFF = 17041665;
    public static final int ID_SYSTEM_VOLUME_SMALL = 17041666;
    public static final int ID_SYSTEM_VOLUME_NORMAL = 17041667;
    public static final int ID_SYSTEM_VOLUME_LARGE = 17041668;


    // Language
    public static final int ID_SYSTEM_LANGUAGE_RUS = 17039873;
    public static final int ID_SYSTEM_LANGUAGE_ENG = 17039874;
    public static final int ID_SYSTEM_LANGUAGE_GRM = 17039876;
    public static final int ID_SYSTEM_LANGUAGE_ESP = 17039877;
    public static final int ID_SYSTEM_LANGUAGE_JAP = 17039878;
    public static final int ID_SYSTEM_LANGUAGE_POL = 17039879;
    public static final int ID_SYSTEM_LANGUAGE_UKR = 17039880;
    /**
     * Chinese takes low byte 03, between ENG 02 and GRM 04, although it is declared last.
     */
    public static final int ID_SYSTEM_LANGUAGE_CHS = 17039875;


    // WIFI
    public static final int ID_SYSTEM_WIFI_ENABLE_OFF = 17042690;
    /**
     * Reversed from the other on/off pairs: on takes low byte 01 and off takes 02, on setting
     * 0x01040D.
     */
    public static final int ID_SYSTEM_WIFI_ENABLE_ON = 17042689;


    /**
     * ID_SYSTEM_DTIME, 0x01040B, is listed first, so the order here is not numeric. The trailing
     * comma after the last entry is allowed in Java array initializers.
     */
    public static final int[] SYSTEM_SETTINGS_IDS = new int[]{
            ID_SYSTEM_DTIME,
            ID_SYSTEM_VOLUME,
            ID_SYSTEM_LANGUAGE,
            ID_SYSTEM_RESTORE_DEFAULT,
            ID_SYSTEM_SCREEN_NOTIFICATIONS,
            ID_SYSTEM_WIFI_ENABLE,
    };
}
