/*
 * Carries the details of one media item as public mutable fields, such as paths, timestamps,
 * selection and deletion flags, size and type codes. It implements Parcelable so it can be passed
 * in Intents and Bundles. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, and the platform calls that constructor through CREATOR.
 */
package com.obsavel.videoeditor.tool;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageDetailInfo implements Parcelable {

    /**
     * selectCount and dbId are never written by writeToParcel, so a copy rebuilt from a Parcel
     * always has 0 in both.
     */
    public int selectCount;
    //数据库id
    public int dbId;
    //图片的编号
    public int imageId;
    //图片的路径
    public String path;
    public String realPath;
    //该图片是否被选中
    public int isSelect;
    //图片的拍摄时间
    public long time;
    //图片修改日期
    public String date;
    //图片被修改的时间
    public long timeModified;
    //图片名称
    public String name;
    //图片的section
    public int section = 0;
    //区分图片类型
    public int mediaType;
    //照片添加时间
    public long addTime;
    //图片类型
    public int imageType;
    //是否已被删除
    public int isDelete;
    //图片大小
    public long size;

    @Override
    public String toString() {
        return "ImageDetailInfo{" +
                "selectCount=" + selectCount +
                ", dbId=" + dbId +
                ", id=" + imageId +
                ", path='" + path + '\'' +
                ", realPath='" + realPath + '\'' +
                ", isSelect=" + isSelect +
                ", time=" + time +
                ", date='" + date + '\'' +
                ", time_modified=" + timeModified +
                ", name='" + name + '\'' +
                ", section=" + section +
                ", mediatype=" + mediaType +
                ", addTime=" + addTime +
                ", imageType=" + imageType +
                ", isDelete=" + isDelete +
                ", size=" + size +
                '}';
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcelled data holds no file descriptors.
        return 0;
    }

    /**
     * The write order is not declaration order: size comes right after timeModified. Any change
     * here must be mirrored in the Parcel constructor, or values will be read into the wrong
     * fields and as the wrong types.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imageId);
        dest.writeString(path);
        dest.writeString(realPath);
        dest.writeInt(isSelect);
        dest.writeLong(time);
        dest.writeString(date);
        dest.writeLong(timeModified);
        dest.writeLong(size);
        dest.writeString(name);
        dest.writeInt(section);
        dest.writeInt(mediaType);
        dest.writeLong(addTime);
        dest.writeInt(imageType);
        dest.writeInt(isDelete);
    }

    /**
     * Reads the exact sequence that writeToParcel writes. The value read here replaces section's
     * default of 0.
     */
    public ImageDetailInfo(Parcel dest) {
        imageId = dest.readInt();
        path = dest.readString();
        realPath = dest.readString();
        isSelect = dest.readInt();
        time = dest.readLong();
        date = dest.readString();
        timeModified = dest.readLong();
        size = dest.readLong();
        name = dest.readString();
        section = dest.readInt();
        mediaType = dest.readInt();
        addTime = dest.readLong();
        imageType = dest.readInt();
        isDelete = dest.readInt();
    }

    public ImageDetailInfo() {

    }

    /**
     * The Parcelable mechanism looks up this static field by name to rebuild single instances and
     * arrays.
     */
    public static final Creator<ImageDetailInfo> CREATOR = new Creator<ImageDetailInfo>() {

        @Override
        public ImageDetailInfo createFromParcel(Parcel dest) {
            return new ImageDetailInfo(dest);
        }

        @Override
        public ImageDetailInfo[] newArray(int size) {
            return new ImageDetailInfo[size];
        }
    };
}
