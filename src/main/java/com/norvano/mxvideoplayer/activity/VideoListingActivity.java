package com.norvano.mxvideoplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvano.mxvideoplayer.adapter.VideoAdapter;
import com.norvano.mxvideoplayer.common.Common;
import com.norvano.mxvideoplayer.common.Constants;
import com.norvano.mxvideoplayer.vo.VideoVo;

import java.io.File;
import java.util.ArrayList;

/**
 * The video screen: the videos passed under VIDEO_LIST, or every video when none are passed. A
 * tap on a row plays it; the row's menu shares or deletes it.
 */
public class VideoListingActivity extends AppCompatActivity
        implements View.OnClickListener, RecyclerView.OnChildAttachStateChangeListener {

    private RecyclerView recyclerView;
    private VideoAdapter videoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.initUIL(this);

        ArrayList<VideoVo> videoVos = getIntent().getParcelableArrayListExtra(Constants.VIDEO_LIST);
        if (videoVos == null) {
            videoVos = Common.getVideoList(this);
        }
        videoAdapter = new VideoAdapter(videoVos, this);

        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnChildAttachStateChangeListener(this);
        recyclerView.setAdapter(videoAdapter);
        setContentView(recyclerView);
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
    }

    @Override
    public void onClick(View row) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra(Constants.SELECTED_VIDEO_PATH,
                videoAdapter.getItem(recyclerView.getChildAdapterPosition(row)).getPath());
        startActivity(intent);
    }

    /**
     * Deletes the file and its MediaStore row, then the list row. Called once the user has said Yes.
     */
    public void deleteVideo(int position) {
        String path = videoAdapter.getItem(position).getPath();
        new File(path).delete();
        getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        videoAdapter.removeItem(position);
    }
}
