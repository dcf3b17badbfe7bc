package com.norvano.mxvideoplayer;

import com.norvano.mxvideoplayer.activity.MainActivity;
import com.norvano.mxvideoplayer.activity.VideoListingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on a fresh media stand-in, with its video files in a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected ActivityController<MainActivity> main;

    @Before
    public void registerMediaProvider() {
        MediaProviderStub.register();
    }

    /** A file in the named folder, added to the media stand-in with that date and duration. */
    protected File video(String folder, String name, long dateAddedSeconds, long durationMillis) throws Exception {
        File dir = new File(temp.getRoot(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        file.setLastModified(dateAddedSeconds * 1000);
        MediaProviderStub.scan(file, durationMillis);
        return file;
    }

    /** Starts the app and taps the first folder. */
    protected VideoListingActivity openFirstFolder() {
        main = AppStart.launch();
        AppStart.list(main.get()).getChildAt(0).performClick();
        return Robolectric.buildActivity(VideoListingActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
    }
}
