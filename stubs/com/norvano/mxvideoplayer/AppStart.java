package com.norvano.mxvideoplayer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.mp4.Mp4Directory;
import com.norvano.mxvideoplayer.activity.MainActivity;
import com.norvano.mxvideoplayer.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, doing the phone's part under Robolectric: it fills MediaProviderStub from the files in
 * the folder named by -Dvideos (each file's duration read with metadata-extractor), launches
 * MainActivity, answers its storage permission request with Allow and prints what the screen shows.
 * <pre>mvn test -Dtest=AppStart -Dvideos=/path/to/folder</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        File[] files = new File(System.getProperty("videos", ".")).listFiles();
        MediaProviderStub.register();
        for (File file : files) {
            if (file.isFile()) {
                MediaProviderStub.scan(file, durationOf(file));
            }
        }
        MainActivity activity = launch().get();
        System.out.println(activity.getTitle());
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(texts(list.getChildAt(i)));
        }
    }

    /** Launches the app and answers its storage permission request with Allow. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.get().onRequestPermissionsResult(Constants.REQUEST_STORAGE_PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The list that a list screen shows as its content. */
    public static RecyclerView list(android.app.Activity activity) {
        return (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The texts a row shows, joined by " | ". */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    texts.append(texts.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return texts.toString();
    }

    /** The duration of an MP4 file in milliseconds, or 0 where metadata-extractor finds none. */
    private static long durationOf(File file) {
        try {
            Mp4Directory mp4 = ImageMetadataReader.readMetadata(file).getFirstDirectoryOfType(Mp4Directory.class);
            return mp4.getLong(Mp4Directory.TAG_DURATION) * 1000 / mp4.getLong(Mp4Directory.TAG_TIME_SCALE);
        } catch (Exception notMp4) {
            return 0;
        }
    }
}
