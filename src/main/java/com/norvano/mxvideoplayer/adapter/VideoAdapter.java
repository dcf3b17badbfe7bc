/*
 * Binds video records to rows showing a thumbnail, title and duration, with a menu button on each
 * row for sharing or deleting that video. Thumbnails load through the shared image loader, so
 * Common.initUIL must have run first to set up the loader and its display options. A menu tap
 * reads the row's current position. That position then flows through the popup listener either to
 * the share helper or to a confirmation dialog, whose Yes button hands deletion to the hosting
 * VideoListingActivity.
 */
package com.norvano.mxvideoplayer.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvano.mxvideoplayer.R;
import com.norvano.mxvideoplayer.activity.VideoListingActivity;
import com.norvano.mxvideoplayer.common.Common;
import com.norvano.mxvideoplayer.utils.CommonUtil;
import com.norvano.mxvideoplayer.vo.VideoVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    private static final String TAG = VideoAdapter.class.getSimpleName();

    private ArrayList<VideoVo> videoVos;
    private LayoutInflater layoutInflater;
    private Activity activity;

    /**
     * The activity is also the context for popups and dialogs, and it must be a
     * VideoListingActivity, since deletion casts it to that type.
     */
    public VideoAdapter(ArrayList<VideoVo> videoVos, Activity activity) {
        this.videoVos = videoVos;
        this.activity = activity;
        this.layoutInflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getItemCount() {
        return this.videoVos.size();
    }

    public VideoVo getItem(int i) {
        return this.videoVos.get(i);
    }

    /**
     * Notifies only the removed position, so later rows shift up by one; removing the record
     * without this call would leave RecyclerView showing a stale row.
     */
    public void removeItem(int i) {
        this.videoVos.remove(i);
        this.notifyItemRemoved(i);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = this.layoutInflater.inflate(R.layout.video_item_layout, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        VideoVo videoVo = getItem(position);

        // The path gets the file scheme so the image loader reads it as a local file; the shared
        // options show a placeholder while loading, for an empty URI and on failure.
        ImageLoader.getInstance().displayImage(Common.getUILUri(videoVo.getPath()), viewHolder.ivVideoThumb, Common.displayImageOptions);
        viewHolder.tvTitle.setText("Title: " + videoVo.getTitle());
        viewHolder.tvDuration.setText("Duration: " + videoVo.getDuration());

        // The position is read when the menu opens, so a row that moved up after a removal
        // shares and deletes its own video.
        viewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = viewHolder.getAdapterPosition();
                showPopupMenu(view, position);
                Log.d(TAG, "=====on Click====" + position);
            }
        });

    }

    /**
     * MenuPopupHelper is used so icons can be forced visible; it shows the popup's own menu, so
     * taps still reach the listener set on the popup. The position is fixed when the menu opens
     * and is used unchanged when an item is picked.
     */
    private void showPopupMenu(View ivMore, final int position) {
        PopupMenu popup = new PopupMenu(activity, ivMore);
        popup.inflate(R.menu.video_menu);

        MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), ivMore);
        menuHelper.setForceShowIcon(true);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_share:
                        CommonUtil.shareVideo(activity, getItem(position).getPath());
                        break;
                    case R.id.menu_delete:
                        deleteVideo(position);
                        break;
                }
                // Returning false reports the click as not consumed; each case has already acted
                // by this point.
                return false;
            }
        });
        menuHelper.show();
    }

    /**
     * Wraps deletion in a Yes/No prompt; one listener serves both buttons but acts only on the
     * positive one, and No just closes the dialog.
     */
    private void deleteVideo(final int position) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ((VideoListingActivity) activity).deleteVideo(position);
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Returns the live backing list, so edits through it change what the adapter shows without
     * notifying RecyclerView.
     */
    public ArrayList<VideoVo> getAll() {
        return videoVos;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView ivVideoThumb, ivMore;
        public TextView tvTitle, tvDuration;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            this.ivVideoThumb = this.view.findViewById(R.id.ivVideoThumb);
            this.tvTitle = this.view.findViewById(R.id.tvTitle);
            this.tvDuration = this.view.findViewById(R.id.tvDuration);
            this.ivMore = this.view.findViewById(R.id.ivMore);
        }
    }

}
