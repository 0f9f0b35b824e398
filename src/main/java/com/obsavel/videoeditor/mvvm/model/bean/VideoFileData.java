/*
 * Parcelable record for one video in a list: metadata such as name, path, size, duration and
 * dimensions, download and selection state, an optional Uri and an item type for a multi-type
 * adapter. Identity rests on three fields only, downloadUrl, path and uri, which equals compares
 * and hashCode sums, so two entries with different names but the same location are equal. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class VideoFileData implements Parcelable, MultiItemEntity {

    // 视频专辑
    public String album;
    // 添加时间
    public String date;
    // 显示视频的名称
    public String name;
    // 视频封面图片
    public String videoImageUrl;
    // 视频的路径
    public String path;
    // 视频类型
    public String type;
    // 视频大小
    public long size;
    // 视频长度
    public long duration;
    // 服务端视频的ID
    public String videoId;
    // 如果是下载的视频，1有已下载，0待下载，2正在下载
    public int downloadType;
    // 是否选中删除
    public boolean isChecked;
    // 最近修改时间标识
    public long lastModified;
    public String downloadUrl;
    // 视频的uri，存在时优先于path使用
    public Uri uri;
    // Item类型 0：GPU视频单独封面 1：广告layout 2：GPU视频TAG
    private int itemType = 0;

    public VideoFileData() {
    }

    //宽
    public long width = 0;
    //高
    public long height = 0;

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof VideoFileData)) {
            return false;
        }

        VideoFileData m = (VideoFileData) obj;
        // TextUtils.equals treats two nulls as equal; the uris are compared by their string form,
        // so two null uris also match.
        return TextUtils.equals(this.downloadUrl, m.downloadUrl)
                && TextUtils.equals(this.path, m.path)
                && TextUtils.equals(uri == null ? null : uri.toString(), m.uri == null ? null : m.uri.toString());
    }

    @Override
    public int hashCode() {
        // Sums the hashes of path, downloadUrl and uri, skipping null or empty strings, so an
        // empty path and a null path both add 0. Example: only path set gives path.hashCode().
        int hash = 0;
        if (!TextUtils.isEmpty(path)) {
            hash += path.hashCode();
        }
        if (!TextUtils.isEmpty(downloadUrl)) {
            hash += downloadUrl.hashCode();
        }
        if (this.uri != null) {
            hash += uri.hashCode();
        }
        return hash;
    }

    /**
     * CREATOR is what Parcel uses to rebuild instances through the protected Parcel constructor.
     */
    public static final Creator<VideoFileData> CREATOR = new Creator<VideoFileData>() {
        @Override
        public VideoFileData createFromParcel(Parcel in) {
            return new VideoFileData(in);
        }

        @Override
        public VideoFileData[] newArray(int size) {
            return new VideoFileData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "VideoFileData{" +
                "album='" + album + '\'' +
                ", date='" + date + '\'' +
                ", name='" + name + '\'' +
                ", videoImageUrl='" + videoImageUrl + '\'' +
                ", path='" + path + '\'' +
                ", type='" + type + '\'' +
                ", size=" + size +
                ", duration=" + duration +
                ", videoId='" + videoId + '\'' +
                ", downloadType=" + downloadType +
                ", isChecked=" + isChecked +
                ", lastModified=" + lastModified +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", uri=" + uri +
                ", itemType=" + itemType +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.album);
        dest.writeString(this.date);
        dest.writeString(this.name);
        dest.writeString(this.videoImageUrl);
        dest.writeString(this.path);
        dest.writeString(this.type);
        dest.writeLong(this.size);
        dest.writeLong(this.duration);
        dest.writeString(this.videoId);
        dest.writeInt(this.downloadType);
        // The boolean travels as an int, 1 for true and 0 for false, and reading back treats only
        // 1 as true.
        dest.writeInt(this.isChecked ? 1 : 0);
        dest.writeLong(this.lastModified);
        dest.writeString(this.downloadUrl);
        // The uri may be null; writeParcelable and readParcelable carry a null through.
        dest.writeParcelable(uri, flags);
        dest.writeInt(itemType);
        dest.writeLong(width);
        dest.writeLong(height);
    }

    /**
     * Reads in the same order as writeToParcel; adding, removing or reordering a field needs the
     * same change in both, or later values are read from the wrong slots.
     */
    protected VideoFileData(Parcel in) {
        this.album = in.readString();
        this.date = in.readString();
        this.name = in.readString();
        this.videoImageUrl = in.readString();
        this.path = in.readString();
        this.type = in.readString();
        this.size = in.readLong();
        this.duration = in.readLong();
        this.videoId = in.readString();
        this.downloadType = in.readInt();
        this.isChecked = in.readInt() == 1;
        this.lastModified = in.readLong();
        this.downloadUrl = in.readString();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.itemType = in.readInt();
        this.width = in.readLong();
        this.height = in.readLong();
    }

    /**
     * Prefers the uri string when a uri is set, else the raw path, which may be null.
     */
    public String getFilePathSaveInDb() {
        if (uri != null) {
            return uri.toString();
        } else {
            return path;
        }
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
