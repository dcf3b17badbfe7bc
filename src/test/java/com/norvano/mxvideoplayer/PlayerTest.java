/*
 * Drives VideoPlayerActivity under Robolectric: starting playback, total time and seek bar, play
 * and pause, seeking, volume and brightness gestures, showing controls on a tap, closing at the
 * end, and a missing path. play reaches the player the way a user does, through the folder and
 * video lists. It captures the MediaPlayer the activity creates with ShadowMediaPlayer's create
 * listener. Progress updates come from another thread, so waitUntil polls while running the main
 * looper. closePlayer destroys the activity after each test.
 */
package com.norvano.mxvideoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvano.mxvideoplayer.activity.VideoListingActivity;
import com.norvano.mxvideoplayer.activity.VideoPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends ScreenTest {

    /**
     * Set by play or by the missing-path test; closePlayer destroys the activity only when this
     * was set.
     */
    private ActivityController<VideoPlayerActivity> controller;
    private VideoPlayerActivity player;
    private MediaPlayer mediaPlayer;

    /** Plays a video of that duration, started by a tap on its row and prepared once the screen is laid out. */
    private void play(long durationMillis) throws Exception {
        File file = video("Movies", "film.mp4", 1000, durationMillis);
        // Makes preparation take 100 ms of simulated time. The idleFor(100) at the end of play
        // covers it, so playback has begun when play returns.
        ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(file.getAbsolutePath())).setPreparationDelay(100);
        VideoListingActivity videos = openFirstFolder();
        AppStart.list(videos).getChildAt(0).performClick();
        // Registered just before the build so that the MediaPlayer the activity creates is the one
        // captured.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> mediaPlayer = created);
        controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(videos).getNextStartedActivity()).setup();
        player = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @After
    public void closePlayer() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /** A touch on the player's main container, at y pixels from the top of the given half. */
    private void touch(int action, boolean rightHalf, float y) {
        // Placing x at a quarter or three quarters of the screen width puts the touch in the left
        // or right half.
        float x = player.getScreenWidth() * (rightHalf ? 0.75f : 0.25f);
        player.findViewById(R.id.vpa_rlMainContainer)
                .dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private int shown(int imageViewId) {
        ImageView image = (ImageView) player.findViewById(imageViewId);
        // Either the drawable or the background may hold the icon; whichever is present is
        // compared by the resource id it was created from.
        return shadowOf(image.getDrawable() != null ? image.getDrawable() : image.getBackground()).getCreatedFromResId();
    }

    /** Waits for the player's progress thread, running what it posts to the main thread. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 100 times at 50 ms each, about 5 s of real time, and then fails the
        // assertion if the condition still does not hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void playsShowingTotalTimeAndProgressThenPausesAndResumes() throws Exception {
        play(3725000);
        TextView totalTime = (TextView) player.findViewById(R.id.vpa_tvTotalTime);
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.vpa_sbVideoSeekBar);

        assertTrue(mediaPlayer.isPlaying());
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s, shown as "01:02:05". The check waits for
        // the text layout to exist before reading it.
        waitUntil(() -> totalTime.getLayout() != null && "01:02:05".contentEquals(totalTime.getLayout().getText()));
        assertEquals(3725000, seekBar.getMax());
        // Advances the simulated clock 5 s so the shadow player's position reaches at least 5000
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> seekBar.getProgress() >= 5000);

        player.findViewById(R.id.vpa_ivPlayPause).performClick();
        assertFalse(mediaPlayer.isPlaying());
        // When paused the button shows the play icon; when playing again it shows pause.
        assertEquals(R.drawable.play, shown(R.id.vpa_ivPlayPause));
        player.findViewById(R.id.vpa_ivPlayPause).performClick();
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, shown(R.id.vpa_ivPlayPause));
    }

    @Test
    public void draggingTheSeekBarSeeks() throws Exception {
        play(3725000);
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.vpa_sbVideoSeekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        waitUntil(() -> seekBar.getMax() == 3725000);

        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(60000);
        long releasedAt = System.nanoTime();
        drag.onStopTrackingTouch(seekBar);
        // The release must return within 0.5 s; a longer time means the seek work ran on the main
        // thread.
        assertTrue("the release blocks the main thread", System.nanoTime() - releasedAt < 500_000_000L);
        // Runs whatever the release posted, after which the position should be 60000 ms and
        // playback should have continued.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(60000, mediaPlayer.getCurrentPosition());
        assertTrue(mediaPlayer.isPlaying());
    }

    @Test
    public void rightHalfDragStepsVolumeUpAndDownAndStopsAtZero() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Starts at volume 1, so one step up gives 2 and two steps down reach 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        play(5000);

        touch(MotionEvent.ACTION_DOWN, true, 300);
        // A 21-pixel move upward raises the volume by one step, from 1 to 2.
        touch(MotionEvent.ACTION_MOVE, true, 279);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, player.findViewById(R.id.mnrlVolumeProgessbarContainer).getVisibility());
        // Moves to y = 300, 321, 342 and 363, each 21 pixels further down than the last, starting
        // from 279. The first two moves bring the volume from 2 to 0, and the last two check that
        // it stays at 0.
        for (int y = 300; y <= 363; y += 21) {
            touch(MotionEvent.ACTION_MOVE, true, y);
        }
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // At zero the control shows the muted icon.
        assertEquals(R.drawable.volume_muted, shown(R.id.mnivControlerImage));

        touch(MotionEvent.ACTION_UP, true, 363);
        // Lifting the finger hides the volume container.
        assertEquals(View.GONE, player.findViewById(R.id.mnrlVolumeProgessbarContainer).getVisibility());
    }

    @Test
    public void leftHalfDragStepsBrightnessInTenths() throws Exception {
        play(5000);

        touch(MotionEvent.ACTION_DOWN, false, 300);
        // A 21-pixel move down on the left half lowers brightness by one tenth to 0.9. Moving back
        // up to 300 restores 1.0.
        touch(MotionEvent.ACTION_MOVE, false, 321);
        assertEquals(0.9f, player.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(View.VISIBLE, player.findViewById(R.id.mnrlBrightnessProgessbarContainer).getVisibility());
        touch(MotionEvent.ACTION_MOVE, false, 300);
        assertEquals(1.0f, player.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void tapShowsThenHidesTheControls() throws Exception {
        play(5000);
        View controls = player.findViewById(R.id.vpa_rlBottomContainer);

        // A down and up with no move counts as a tap. The first tap shows the controls and the
        // second hides them as INVISIBLE.
        touch(MotionEvent.ACTION_DOWN, false, 100);
        touch(MotionEvent.ACTION_UP, false, 100);
        assertEquals(View.VISIBLE, controls.getVisibility());
        touch(MotionEvent.ACTION_DOWN, false, 100);
        touch(MotionEvent.ACTION_UP, false, 100);
        assertEquals(View.INVISIBLE, controls.getVisibility());
    }

    @Test
    public void endOfPlaybackClosesThePlayer() throws Exception {
        play(5000);

        // Six seconds of simulated time passes the 5 s duration, so playback completes and the
        // activity finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertTrue(player.isFinishing());
    }

    @Test
    public void withoutAPathItSaysSoAndCloses() {
        // There is no Intent, so there is no path extra; the activity shows the toast and finishes
        // during setup.
        controller = Robolectric.buildActivity(VideoPlayerActivity.class).setup();

        assertEquals("Video file path is null. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }
}
