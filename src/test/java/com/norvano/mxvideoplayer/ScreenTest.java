package com.norvano.mxvideoplayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Runs each test on a fresh media stand-in, with its video files in a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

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
}
