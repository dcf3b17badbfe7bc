/*
 * Checks the folder screen under Robolectric: folder order and counts, the denied-permission path,
 * opening a folder, the privacy menu item, and a folder's parcel round trip. Each test first adds
 * videos through the inherited video helper. It then starts MainActivity either with
 * AppStart.launch, which grants the permission, or with a plain build that leaves it denied. A
 * row's contents are compared as its texts joined by " | ".
 */
package com.norvano.mxvideoplayer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;

import com.norvano.mxvideoplayer.activity.MainActivity;
import com.norvano.mxvideoplayer.activity.VideoListingActivity;
import com.norvano.mxvideoplayer.common.Constants;
import com.norvano.mxvideoplayer.vo.FolderVo;
import com.norvano.mxvideoplayer.vo.VideoVo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FolderScreenTest extends ScreenTest {

    @Test
    public void allowedStartListsFoldersWithTheNewestVideoFirst() throws Exception {
        // The arguments are folder, file name, date added in seconds and duration in ms. Camera is
        // added first, but Movies holds the newest video (3000), so Movies is expected first.
        video("Camera", "old.mp4", 1000, 5000);
        video("Movies", "newest.mp4", 3000, 5000);
        video("Movies", "older.mp4", 2000, 5000);

        RecyclerView list = AppStart.list(AppStart.launch().get());

        // Three videos in two folder names group into two rows, with counts 2 and 1.
        assertEquals(2, list.getChildCount());
        assertEquals("Movies | 2 Videos", AppStart.texts(list.getChildAt(0)));
        assertEquals("Camera | 1 Videos", AppStart.texts(list.getChildAt(1)));
    }

    @Test
    public void deniedStartAsksForStorageThenSaysSoAndListsNone() throws Exception {
        video("Camera", "clip.mp4", 1000, 5000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // setup() ran onCreate, which requested permission because none had been granted; the
        // shadow records that request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Constants.REQUEST_STORAGE_PERMISSION, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Delivers a refusal directly, as if the user had tapped Deny.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast());
        // No rows appear because no grant ever reached loadFolders.
        assertEquals(0, AppStart.list(activity).getChildCount());
    }

    @Test
    public void tappingAFolderOpensItsVideos() throws Exception {
        video("Camera", "clip.mp4", 1000, 5000);
        video("Movies", "film.mp4", 3000, 5000);
        MainActivity activity = AppStart.launch().get();

        // Child 1 is Camera, because Movies sorts first with its newer video (3000 against 1000).
        // That is why "clip" is expected.
        AppStart.list(activity).getChildAt(1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoListingActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<VideoVo> videos = started.getParcelableArrayListExtra(Constants.VIDEO_LIST);
        assertEquals(1, videos.size());
        // "clip" is the file name clip.mp4 with its extension dropped, as MediaProviderStub.scan
        // stores the title.
        assertEquals("clip", videos.get(0).getTitle());
    }

    @Test
    public void privacyPolicyMenuItemOpensThePolicy() {
        MainActivity activity = AppStart.launch().get();
        RoboMenu menu = new RoboMenu(activity);
        // RoboMenu collects what the activity adds, so item 0 is its only item.
        activity.onCreateOptionsMenu(menu);

        activity.onOptionsItemSelected(menu.getItem(0));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(Constants.PRIVACY_POLICY_URL), started.getData());
    }

    @Test
    public void folderWithVideosComesBackWholeFromAParcel() {
        VideoVo video = new VideoVo();
        video.setPath("/sdcard/Movies/film.mp4");
        video.setTitle("film");
        video.setDuration("00:00:05");
        FolderVo folder = new FolderVo();
        folder.setFolderId(7);
        folder.setFolderName("Movies");
        folder.addVideoVo(video);
        Parcel parcel = Parcel.obtain();
        folder.writeToParcel(parcel, 0);
        // Rewinds to the start; without this, reading would begin after the written data and find
        // nothing.
        parcel.setDataPosition(0);

        // Also proves that the nested VideoVo list survives, since each video's fields are
        // compared after the round trip.
        FolderVo back = FolderVo.CREATOR.createFromParcel(parcel);

        assertEquals(7, back.getFolderId());
        assertEquals("Movies", back.getFolderName());
        assertEquals(1, back.getVideoVos().size());
        VideoVo videoBack = back.getVideoVos().get(0);
        assertEquals("/sdcard/Movies/film.mp4", videoBack.getPath());
        assertEquals("film", videoBack.getTitle());
        assertEquals("00:00:05", videoBack.getDuration());
    }
}
