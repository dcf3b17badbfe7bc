/*
 * Queries the device media store for video files and turns each row into a video record with a
 * formatted duration, either as one flat list or grouped into folders by storage bucket. Grouping
 * fills the static folderVos list, which each getFolderList call clears and refills, so all
 * callers share one list object. The class also sets up the Universal Image Loader singleton and
 * the display options used for thumbnails, and checks the external storage write permission. Both
 * queries block the calling thread until the cursor has been read.
 */
package com.norvano.mxvideoplayer.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.norvano.mxvideoplayer.R;
import com.norvano.mxvideoplayer.vo.FolderVo;
import com.norvano.mxvideoplayer.vo.VideoVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

public class Common {

    /**
     * Null until initUIL runs; rows that load thumbnails pass it to the image loader.
     */
    public static DisplayImageOptions displayImageOptions;

    private static final String TAG = Common.class.getSimpleName();

    /**
     * Shared result of getFolderList, refilled in place on each call.
     */
    public static ArrayList<FolderVo> folderVos = new ArrayList<>();

    /**
     * Returns a new list on each call, newest first by date added; the list is empty when the
     * query yields no cursor or no rows.
     */
    public static ArrayList<VideoVo> getVideoList(Context context) {
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED, MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        // Narrows the general files table down to rows whose media type is video.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        Uri queryUri = MediaStore.Files.getContentUri("external");

        CursorLoader cursorLoader = new CursorLoader(
                context,
                queryUri,
                projection,
                selection,
                null, // Selection args (none).
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC" // Sort order.
        );

        // loadInBackground runs the query on the calling thread and blocks until the cursor is
        // ready.
        Cursor cursor = cursorLoader.loadInBackground();

        ArrayList<VideoVo> videoVos = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                String data = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                String title = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));

                String displayName = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));

                long duration = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                String strBucketName = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));

                VideoVo videoVo = new VideoVo();
                videoVo.setId(id);
                videoVo.setPath(data);
                videoVo.setTitle(title);
                videoVo.setDisplayName(displayName);

                // Converts milliseconds to whole seconds, dropping the remainder, then splits the
                // result into hours, minutes and seconds; for example, 3725500 ms gives 3725 s, so
                // h = 1, m = 2 and s = 5.
                long seconds = duration / 1000;
                int h = (int) seconds / 3600;
                int m = (int) seconds % 3600 / 60;
                int s = (int) seconds % 3600 % 60;

                // Pads each part below ten with a leading zero, so the example above becomes
                // 01:02:05; hours of 100 or more print in full.
                String strDuration = (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m
                        + ":" + (s < 10 ? "0" : "") + s;
                videoVo.setDuration(strDuration);

                Log.d(TAG, "======Id=====" + id);
                Log.d(TAG, "======Data=====" + data);
                Log.d(TAG, "======Title=====" + title);
                Log.d(TAG, "======Display Name=====" + displayName);
                Log.d(TAG, "======Duration=====" + strDuration);

                videoVos.add(videoVo);
            }
            cursor.close();
        }

        return videoVos;
    }

    /**
     * Reuses the static list rather than building a new one, so any list returned earlier is
     * cleared and refilled by this call; the null branch covers the public field having been set
     * to null.
     */
    public static ArrayList<FolderVo> getFolderList(Context context) {
        if (folderVos != null) {
            folderVos.clear();
        } else {
            folderVos = new ArrayList<>();
        }
        // Same query as getVideoList plus the bucket id, which is the key that videos are grouped
        // by.
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED, MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.BUCKET_DISPLAY_NAME
                , MediaStore.Video.Media.BUCKET_ID};
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        Uri queryUri = MediaStore.Files.getContentUri("external");

        CursorLoader cursorLoader = new CursorLoader(
                context,
                queryUri,
                projection,
                selection,
                null, // Selection args (none).
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC" // Sort order.
        );

        Cursor cursor = cursorLoader.loadInBackground();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                String data = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                String title = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));

                String displayName = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));

                long duration = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                String strBucketName = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));

                // The numeric bucket id decides the grouping; the bucket name is only the label
                // stored when a folder is first created.
                long bucketId = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID));

                VideoVo videoVo = new VideoVo();
                videoVo.setId(id);
                videoVo.setPath(data);
                videoVo.setTitle(title);
                videoVo.setDisplayName(displayName);

                long seconds = duration / 1000;
                int h = (int) seconds / 3600;
                int m = (int) seconds % 3600 / 60;
                int s = (int) seconds % 3600 % 60;

                String strDuration = (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m
                        + ":" + (s < 10 ? "0" : "") + s;
                videoVo.setDuration(strDuration);

                Log.d(TAG, "======Id=====" + id);
                Log.d(TAG, "======Data=====" + data);
                Log.d(TAG, "======Title=====" + title);
                Log.d(TAG, "======Display Name=====" + displayName);
                Log.d(TAG, "======Duration=====" + strDuration);

                // Because rows arrive newest first and folders are appended when first seen,
                // folders end up ordered by their most recent video.
                addToFolder(bucketId, strBucketName, videoVo);
            }
            cursor.close();
        }

        return folderVos;
    }

    /**
     * Searches existing folders by id in order; the first match gets the video, otherwise a new
     * folder is appended, so two buckets with the same display name stay separate. For example,
     * ids 7, 9, 7 yield two folders, the first holding two videos.
     */
    private static void addToFolder(long folderId, String folderName, VideoVo videoVo) {
        boolean folderAlreadyCreated = false;
        for (FolderVo eachFolderVo : folderVos) {
            if (eachFolderVo.getFolderId() == folderId) {
                eachFolderVo.addVideoVo(videoVo);
                folderAlreadyCreated = true;
                break;
            }
        }

        if (!folderAlreadyCreated) {
            FolderVo folderVo = new FolderVo();
            folderVo.setFolderId(folderId);
            folderVo.setFolderName(folderName);
            folderVo.addVideoVo(videoVo);
            folderVos.add(folderVo);
        }
    }

    /**
     * Must run before any thumbnail is displayed; it initializes the loader singleton with debug
     * logging on, then builds the shared display options.
     */
    public static void initUIL(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
        initDisplayImageOptions();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this needs a thread that has one.
     * Caching is on in both memory and disk, images are subsampled by powers of two, and one
     * placeholder covers loading, empty URIs and failures.
     */
    private static void initDisplayImageOptions() {
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_place_holder) // resource or drawable
                .showImageForEmptyUri(R.drawable.image_place_holder) // resource or drawable
                .showImageOnFail(R.drawable.image_place_holder) // resource or drawable
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();
    }

    /**
     * Prefixes the raw path with the file scheme that the image loader uses to choose its
     * local-file reader.
     */
    public static String getUILUri(String filePath) {
        return "file:///" + filePath;
    }

    /**
     * Checks only the write permission and returns true just when it is currently granted.
     */
    public static boolean isStoragePermissionAllowed(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);


        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

}
