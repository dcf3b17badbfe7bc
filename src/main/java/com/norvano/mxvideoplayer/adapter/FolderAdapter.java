/*
 * Binds a list of folder records to RecyclerView rows, each showing the folder's name and how many
 * videos it holds. The adapter keeps the list it is given rather than a copy, so getAll and
 * removeItem act on that same caller-owned list. ViewHolder looks up the two text views once per
 * inflated row so that binds can reuse them.
 */
package com.norvano.mxvideoplayer.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvano.mxvideoplayer.R;
import com.norvano.mxvideoplayer.vo.FolderVo;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder>{

    private static final String TAG = FolderAdapter.class.getSimpleName();

    private ArrayList<FolderVo> folderVos;
    private LayoutInflater layoutInflater;
    private Activity activity;

    /**
     * The list must not be null, since getItemCount reads its size; the inflater is taken from the
     * activity's context.
     */
    public FolderAdapter(ArrayList<FolderVo> folderVos, Activity activity) {
        this.folderVos = folderVos;
        this.activity = activity;
        this.layoutInflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getItemCount() {
        return this.folderVos.size();
    }

    public FolderVo getItem(int i) {
        return this.folderVos.get(i);
    }

    /**
     * Removes the record and then reports only that position, so RecyclerView animates the row out
     * and shifts later rows up by one; removing index 2 from five items leaves positions 0 to 3.
     */
    public void removeItem(int i) {
        this.folderVos.remove(i);
        this.notifyItemRemoved(i);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = this.layoutInflater.inflate(R.layout.folder_item_layout, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        FolderVo folderVo = getItem(position);
        viewHolder.tvFolderName.setText(folderVo.getFolderName());

        int videoCount = 0;

        // A folder with no video list shows "0 Videos" instead of failing on null.
        if (folderVo.getVideoVos() != null) {
            videoCount = folderVo.getVideoVos().size();
        }

        viewHolder.tvVideoCount.setText(videoCount + " Videos");
    }

    public ArrayList<FolderVo> getAll() {
        return folderVos;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tvFolderName, tvVideoCount;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            this.tvFolderName = this.view.findViewById(R.id.tvFolderName);
            this.tvVideoCount = this.view.findViewById(R.id.tvVideoCount);
        }
    }

}
