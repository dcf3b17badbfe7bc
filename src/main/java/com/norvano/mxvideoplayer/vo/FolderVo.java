/*
 * Holds a folder's id, name and VideoVo list and makes it Parcelable for passing between Android
 * components. The Parcel constructor, reached through CREATOR, reads fields back in the order
 * writeToParcel writes them: id, name, list.
 */
package com.norvano.mxvideoplayer.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FolderVo implements Parcelable
{
    private long folderId = 0;
    private String folderName = null;
    private ArrayList<VideoVo> videoVos = null;
    
    public long getFolderId()
    {
        return folderId;
    }
    
    
    
    public void setFolderId(long folderId)
    {
        this.folderId = folderId;
    }
    
    
    
    public String getFolderName()
    {
        return folderName;
    }

    
    
    public void setFolderName(String folderName)
    {
        this.folderName = folderName;
    }

    
    
    public ArrayList<VideoVo> getVideoVos()
    {
        return videoVos;
    }

    
    
    public void setVideoVos(ArrayList<VideoVo> videoVos)
    {
        this.videoVos = videoVos;
    }

    
    
    /**
     * Creates the list lazily, so adding works before any setVideoVos call.
     */
    public void addVideoVo(VideoVo videoVo)
    {
        if (videoVos == null)
        {
            videoVos = new ArrayList<VideoVo>();
        }
        videoVos.add(videoVo);
    }
    
    
    
    @Override
    public int describeContents()
    {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This order must match the reads in FolderVo(Parcel), or every field is misread.
        dest.writeLong(folderId);
        dest.writeString(folderName);
        dest.writeList(videoVos);
    }

    
    
    public static final Parcelable.Creator<FolderVo> CREATOR = new Parcelable.Creator<FolderVo>()
    {

        @Override
        public FolderVo createFromParcel(Parcel source)
        {
            return new FolderVo(source);
        }

        @Override
        public FolderVo[] newArray(int size)
        {
            return new FolderVo[size];
        }
        
    };
    
    public FolderVo()
    {
    }
    
    
    
    protected FolderVo(Parcel in) 
    {
        folderId = in.readLong();
        folderName = in.readString();
        // readList fills an existing list, hence the fresh one; the VideoVo class loader lets
        // elements be rebuilt as VideoVo.
        videoVos = new ArrayList<VideoVo>();
        in.readList(videoVos, VideoVo.class.getClassLoader());
    }
}
