package com.norvano.mxvideoplayer.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class CommonUtil {

    /**
     * Sends the video file with ACTION_SEND through a chooser. The file Uri is handed on as it is,
     * which the manifest's target SDK of 23 allows.
     */
    public static void shareVideo(Activity activity, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        activity.startActivity(Intent.createChooser(intent, "Share Video"));
    }
}
