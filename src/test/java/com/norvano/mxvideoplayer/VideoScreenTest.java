/*
 * Checks the video list screen: row contents, listing with no folder given, playing a tapped row,
 * sharing, and deleting with either answer. Most tests open the first folder through
 * openFirstFolder, which also sets main. menu taps a row's overflow icon and picks a popup item;
 * these tests use item 0 for share and item 1 for delete. answer checks the confirmation text and
 * presses a button. mediaRows counts the provider's rows to confirm that the MediaStore row goes
 * with the file.
 */
package com.norvano.mxvideoplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvano.mxvideoplayer.activity.VideoListingActivity;
import com.norvano.mxvideoplayer.activity.VideoPlayerActivity;
import com.norvano.mxvideoplayer.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoScreenTest extends ScreenTest {

    /** Taps a row's ⋮ and then the menu item at that index. */
    private void menu(VideoListingActivity activity, int row, int item) {
        AppStart.list(activity).getChildAt(row).findViewById(R.id.ivMore).performClick();
        // The popup's content is a ListView; performItemClick at a position fires its item
        // listener without needing a row view.
        ListView items = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, item, 0);
    }

    /** Answers "Are you sure?" with that button. */
    private void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        // Runs what the button posted so that the assertions see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int mediaRows() {
        // Counts every row with no selection. It uses main's resolver, so it works only after
        // openFirstFolder has set main.
        return main.get().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, null, null, null).getCount();
    }

    @Test
    public void rowsShowThumbnailPlaceholderTitleAndDuration() throws Exception {
        video("Movies", "film.mp4", 1000, 3725000);

        RecyclerView list = AppStart.list(openFirstFolder());

        // 3725000 ms formats as "01:02:05", and "film" is the file name without its extension. The
        // thumbnail is expected to show the placeholder drawable.
        assertEquals("Title: film | Duration: 01:02:05", AppStart.texts(list.getChildAt(0)));
        ImageView thumb = (ImageView) list.getChildAt(0).findViewById(R.id.ivVideoThumb);
        assertEquals(R.drawable.image_place_holder, shadowOf(thumb.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void startedWithoutAListItListsEveryVideo() throws Exception {
        video("Camera", "clip.mp4", 1000, 5000);
        video("Movies", "film.mp4", 3000, 5000);

        // With no extras, VIDEO_LIST is null and the activity lists every video, so both folders'
        // videos give 2 rows.
        VideoListingActivity activity = Robolectric.buildActivity(VideoListingActivity.class).setup().get();

        assertEquals(2, AppStart.list(activity).getChildCount());
    }

    @Test
    public void tappingARowPlaysThatVideo() throws Exception {
        // first.mp4 is newer (3000 against 1000), so it is expected as row 0. Tapping row 1 must
        // then send second.mp4's path.
        video("Movies", "first.mp4", 3000, 5000);
        File second = video("Movies", "second.mp4", 1000, 5000);
        VideoListingActivity activity = openFirstFolder();

        AppStart.list(activity).getChildAt(1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(second.getAbsolutePath(), started.getStringExtra(Constants.SELECTED_VIDEO_PATH));
    }

    @Test
    public void shareSendsTheFileThroughAChooser() throws Exception {
        File film = video("Movies", "film.mp4", 1000, 5000);
        VideoListingActivity activity = openFirstFolder();

        menu(activity, 0, 0);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The stream is the plain file Uri of the file, as shareVideo builds it.
        assertEquals(Uri.fromFile(film), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteYesRemovesFileMediaRowAndListRow() throws Exception {
        File first = video("Movies", "first.mp4", 3000, 5000);
        File second = video("Movies", "second.mp4", 2000, 5000);
        File third = video("Movies", "third.mp4", 1000, 5000);
        VideoListingActivity activity = openFirstFolder();

        // Deletes row 0, which is first.mp4, the newest.
        menu(activity, 0, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The row that moved up deletes itself, not the one at its old position.
        menu(activity, 0, 1);
        answer(DialogInterface.BUTTON_POSITIVE);

        assertFalse(first.exists());
        assertFalse(second.exists());
        assertTrue(third.exists());
        // Only third.mp4's row remains in the provider.
        assertEquals(1, mediaRows());
        assertEquals(1, AppStart.list(activity).getAdapter().getItemCount());
        // Pausing and resuming the folder screen makes onResume reload the folders, so the Movies
        // count drops to 1.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Movies | 1 Videos", AppStart.texts(AppStart.list(main.get()).getChildAt(0)));
    }

    @Test
    public void deleteNoKeepsAll() throws Exception {
        File film = video("Movies", "film.mp4", 1000, 5000);
        VideoListingActivity activity = openFirstFolder();

        menu(activity, 0, 1);
        // Answering No must leave the file, its MediaStore row and its list row in place.
        answer(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(film.exists());
        assertEquals(1, mediaRows());
        assertEquals(1, AppStart.list(activity).getAdapter().getItemCount());
    }
}
