/*
 * Request codes and intent-extra keys shared by the trimmer screens.
 */
package com.dm.apps.multi.musiceditor.st.trimmer;

public class Constants {
    /**
     * These three codes are distinct, so permission results can be told apart by code.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 45;
    public static final int REQUEST_ID_RECORD_AUDIO_PERMISSION = 46;
    public static final int REQUEST_ID_READ_CONTACTS_PERMISSION = 47;

    public static String IS_MUSIC = "IS_MUSIC";
    public static String IS_RINGTONE = "IS_RINGTONE";
    public static String IS_ALARM = "IS_ALARM";
    public static String IS_NOTIFICATION = "IS_NOTIFICATION";
    public static String FILE_NAME = "FILE_NAME";
}
