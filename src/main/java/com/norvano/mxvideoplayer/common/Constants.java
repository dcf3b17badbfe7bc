/*
 * Holds shared constants: a storage permission request code, two string keys, and a privacy policy
 * page address.
 */
package com.norvano.mxvideoplayer.common;

public class Constants {

    public static final int REQUEST_STORAGE_PERMISSION = 500;

    public static final String VIDEO_LIST = "VideoList";
    public static final String SELECTED_VIDEO_PATH = "SelectedVideoPath";

    public static final String PRIVACY_POLICY_URL = "http://app-publisher.example/privacy/privacy-mx-player.html";
}
