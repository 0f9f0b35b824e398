/*
 * Serializable material record as listed by the server, with a getter and setter for each field
 * and named status codes. It also finds a material's local audio or music file: the extension
 * comes from material_pic, the path is built from a storage directory and the id, and when that
 * exact file is missing the other two known extensions are tried. An empty string means no
 * matching file was found.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import com.xinmei365.fontsdk.bean.Font;

import app.common.StoragePaths;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class Material implements Serializable {
    /**
     * Status codes: 0 none, 1 processing, 2 unzipping, 3 done, and -1 failed.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_PROCESSING = 1;
    public static final int STATUS_UNZIPING = 2;
    public static final int STATUS_DONE = 3;
    public static final int STATUS_FAILED = -1;

    /**
     * Fixed serialization version for stored or passed-along instances.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String material_name;
    private int adType;
    private int material_type;
    private int material_sort = 0;//素材排序用
    private String material_icon;
    private String material_detail;
    private String material_paper;
    private String material_pic;
    private int is_new;
    private int is_pro;
    private double price;
    private Font font;
    private String save_path;
    private int progress;
    /**
     * setStatus accepts any int; the STATUS_ constants are not enforced.
     */
    private int status;
    private int is_ver_update;
    private String tag_name_merge;
    /**
     * itemlist_str and itemlist are independent fields, and neither setter converts one into the
     * other.
     */
    private String itemlist_str;
    private String pub_time;
    private boolean isPlaying;
    private ArrayList<ItemList> itemlist;
    private int ver_code;
    /**
     * Public field that also has its own getter and setter.
     */
    public int music_id;
    /**
     * 素材或者文件大小
     */
    private int file_size = 0;

    /**
     * Takes everything from the last dot of material_pic onward, so "x/b.m4a" gives ".m4a"; a null
     * or empty URL gives ".aac".
     */
    public String getMusicExtension() {
        String url = getMaterial_pic();
        if (url == null || "".equals(url)) {
            return ".aac";
        }
        // Like getAudioExtension, a URL with no dot falls back to ".aac".
        int lastDot = url.lastIndexOf(".");
        // This check stops substring from being called with index -1.
        if (lastDot < 0) {
            return ".aac";
        }
        String ext = url.substring(lastDot);
        return ext;
    }

    /**
     * Same rule as getMusicExtension, falling back to ".aac" when the URL has no dot, for example
     * "x/a.mp3" gives ".mp3".
     */
    public String getAudioExtension() {
        String url = getMaterial_pic();
        if (url == null || "".equals(url)) {
            return ".aac";
        }
        int lastDot = url.lastIndexOf(".");
        if (lastDot > -1) {
            String ext = url.substring(lastDot);
            return ext;
        }
        return ".aac";
    }

    /**
     * Builds <audio dir>/<id>material/audio and appends the extension. With id 12 and a pic ending
     * in ".mp3", it checks .../12material/audio.mp3 first, then getMusicOrAudioPath tries
     * audio.m4a and audio.aac.
     */
    public String getAudioPath() {
        String ext = getAudioExtension();

        String path = StoragePaths.getAudioDir() + File.separator + getId()
                + "material" + File.separator
                + "audio";

        String preFileName = path + ext;
        // Each call checks the file system, so the result can change as files are downloaded or
        // deleted.
        File preAudioFile = new File(preFileName);
        if (preAudioFile.exists()) {
            return preFileName;
        }
        return getMusicOrAudioPath(path, ext);
    }

    // Tries the other two known extensions in turn; returns "" if none exists
    public String getMusicOrAudioPath(String preFileName, String ext) {
        // A miss returns an empty string, not null, so callers test for emptiness.
        String defaultFileName = "";
        // Fallback order: .aac tries .m4a then .mp3, .mp3 tries .m4a then .aac, and .m4a tries
        // .aac then .mp3.
        if (".aac".equals(ext)) {
            String fileName = preFileName + ".m4a";
            if (new File(fileName).exists()) {
                return fileName;
            } else {
                fileName = preFileName + ".mp3";
                if (new File(fileName).exists()) {
                    return fileName;
                }
                return defaultFileName;
            }
        } else if (".mp3".equals(ext)) {
            String fileName = preFileName + ".m4a";
            if (new File(fileName).exists()) {
                return fileName;
            } else {
                fileName = preFileName + ".aac";
                if (new File(fileName).exists()) {
                    return fileName;
                }
                return defaultFileName;
            }
        } else if (".m4a".equals(ext)) {
            String fileName = preFileName + ".aac";
            if (new File(fileName).exists()) {
                return fileName;
            } else {
                fileName = preFileName + ".mp3";
                if (new File(fileName).exists()) {
                    return fileName;
                }
                return defaultFileName;
            }
        }
        // Any other extension, such as ".wav", is not checked at all and returns the empty string.
        return defaultFileName;
    }

    /**
     * Same lookup as getAudioPath, but under the music download directory with the base name
     * music. With id 12 and ".aac", it checks .../12material/music.aac, then music.m4a, then
     * music.mp3.
     */
    public String getMusicPath() {
        String ext = getMusicExtension();
        String path = StoragePaths.getMusicDownloadDir() + File.separator + getId()
                + "material" + File.separator
                + "music";

        String preFileName = path + ext;
        File preMusicFile = new File(preFileName);
        if (preMusicFile.exists()) {
            return preFileName;
        }
        return getMusicOrAudioPath(path, ext);
    }

    public int getAdType() {
        return adType;
    }

    public int getFile_size() {
        return file_size;
    }

    public Font getFont() {
        return font;
    }

    public int getId() {
        return id;
    }

    public int getIs_new() {
        return is_new;
    }

    public int getIs_pro() {
        return is_pro;
    }

    public int getIs_ver_update() {
        return is_ver_update;
    }

    public ArrayList<ItemList> getItemlist() {
        return itemlist;
    }

    public String getItemlist_str() {
        return itemlist_str;
    }

    public String getMaterial_detail() {
        return material_detail;
    }

    public String getMaterial_icon() {
        return material_icon;
    }

    public String getMaterial_name() {
        return material_name;
    }

    public String getMaterial_paper() {
        return material_paper;
    }

    /**
     * material_pic also supplies the extension for getAudioExtension and getMusicExtension.
     */
    public String getMaterial_pic() {
        return material_pic;
    }

    public int getMaterial_sort() {
        return material_sort;
    }

    public int getMaterial_type() {
        return material_type;
    }

    public int getMusic_id() {
        return music_id;
    }

    public double getPrice() {
        return price;
    }

    public int getProgress() {
        return progress;
    }

    public String getPub_time() {
        return pub_time;
    }

    public String getSave_path() {
        return save_path;
    }

    public int getStatus() {
        return status;
    }

    public String getTag_name_merge() {
        return tag_name_merge;
    }

    public int getVer_code() {
        return ver_code;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setFile_size(int file_size) {
        this.file_size = file_size;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public void setIs_pro(int is_pro) {
        this.is_pro = is_pro;
    }

    public void setIs_ver_update(int is_ver_update) {
        this.is_ver_update = is_ver_update;
    }

    public void setItemlist(ArrayList<ItemList> itemlist) {
        this.itemlist = itemlist;
    }

    public void setItemlist_str(String itemlist_str) {
        this.itemlist_str = itemlist_str;
    }

    public void setMaterial_detail(String material_detail) {
        this.material_detail = material_detail;
    }

    public void setMaterial_icon(String material_icon) {
        this.material_icon = material_icon;
    }

    public void setMaterial_name(String material_name) {
        this.material_name = material_name;
    }

    public void setMaterial_paper(String material_paper) {
        this.material_paper = material_paper;
    }

    public void setMaterial_pic(String material_pic) {
        this.material_pic = material_pic;
    }

    public void setMaterial_sort(int material_sort) {
        this.material_sort = material_sort;
    }

    public void setMaterial_type(int material_type) {
        this.material_type = material_type;
    }

    public void setMusic_id(int music_id) {
        this.music_id = music_id;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPub_time(String pub_time) {
        this.pub_time = pub_time;
    }

    /**
     * save_path is stored as given and is not used by getAudioPath or getMusicPath.
     */
    public void setSave_path(String save_path) {
        this.save_path = save_path;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTag_name_merge(String tag_name_merge) {
        this.tag_name_merge = tag_name_merge;
    }

    public void setVer_code(int ver_code) {
        this.ver_code = ver_code;
    }
}
