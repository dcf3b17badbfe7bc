/*
 * Lists the storage folders as rows and opens a folder's videos when a row is tapped. onCreate
 * makes a RecyclerView the whole content view and asks for storage permission if it is not yet
 * held. The list is loaded by loadFolders, which onResume calls when permission is already held
 * and onRequestPermissionsResult calls on a grant. Each row gets this activity as its click
 * listener when it is attached. The single options menu item opens the privacy policy URL.
 */
package com.norvano.mxvideoplayer.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.norvano.mxvideoplayer.adapter.FolderAdapter;
import com.norvano.mxvideoplayer.common.Common;
import com.norvano.mxvideoplayer.common.Constants;

/**
 * The folder screen. It lists the folders once storage permission is allowed, and again each time
 * it comes back, so that deleted videos stop counting. A tap on a row opens that folder's videos.
 */
public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, RecyclerView.OnChildAttachStateChangeListener {

    private RecyclerView recyclerView;
    /**
     * Stays null until the first loadFolders; onClick reads it, and rows only exist once an
     * adapter has been set.
     */
    private FolderAdapter folderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Every row view, whether new or recycled, gets its click listener here on each attach, so
        // the adapter needs no reference to the activity.
        recyclerView.addOnChildAttachStateChangeListener(this);
        setContentView(recyclerView);

        // Nothing is loaded here. onResume runs after onCreate and loads the list when permission
        // is already held; after a request, the grant path loads it.
        if (!Common.isStoragePermissionAllowed(this)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    Constants.REQUEST_STORAGE_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume refreshes the counts after videos are deleted on the video
        // screen. VideoScreenTest checks this with pause().resume().
        if (Common.isStoragePermissionAllowed(this)) {
            loadFolders();
        }
    }

    private void loadFolders() {
        // A new adapter replaces the old one on each load. onClick reads this field, so it must be
        // the adapter the list shows.
        folderAdapter = new FolderAdapter(Common.getFolderList(this), this);
        recyclerView.setAdapter(folderAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.REQUEST_STORAGE_PERMISSION) {
            // An empty result array, which Android returns for a cancelled request, counts as a
            // denial. Only the first result is checked because one permission was asked for.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadFolders();
            } else {
                Toast.makeText(this, "Storage permission denied", Toast.LENGTH_LONG).show();
            }
        }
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
        Intent intent = new Intent(this, VideoListingActivity.class);
        // Finds the tapped row's adapter index at click time. For example, tapping the second row
        // gives index 1, and that folder's videos go to the next screen as a parcelled list.
        intent.putParcelableArrayListExtra(Constants.VIDEO_LIST,
                folderAdapter.getItem(recyclerView.getChildAdapterPosition(row)).getVideoVos());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item has no id, and onOptionsItemSelected does not check which item was chosen, so
        // any selection opens the policy.
        menu.add("Privacy Policy");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.PRIVACY_POLICY_URL)));
        return true;
    }
}
