/*
 * A serializable material record with its display, pricing, version and download fields. It also
 * works out where the material's audio or music file sits on local storage. The path methods take
 * the file extension from material_pic and build a base path from a storage root and the id. If no
 * file exists with that extension, they try the other two of .aac, .mp3 and .m4a. An empty string
 * means nothing was found.
 */
package com.obsavel.videoeditor.gsonentity;

import com.xinmei365.fontsdk.bean.Font;
import com.obsavel.videoeditor.tool.StoragePaths;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class Material implements Serializable {
	private static final long serialVersionUID = 1L;
    private int id;
	private Font font;
	private String material_pic;
	private String material_paper;
	private String material_name;
	private String material_icon;
	private String pub_time;
	private int material_sort = 0;
	private int material_type;
	private int is_pro;
	private String tag_name_merge;
	private String material_detail;
	private String save_path;
	private int file_size = 0;
	private int is_ver_update;
	private int ver_code;
	private int is_new;
	/**
	 * The STATUS_* constants below define the values 0 to 3 and -1.
	 */
	private int status;
	private int progress;
	
	public static final int STATUS_NONE = 0;
	public static final int STATUS_PROCESSING = 1;
	public static final int STATUS_UNZIPING = 2;
	public static final int STATUS_DONE = 3;
	public static final int STATUS_FAILED = -1;
	
	private double price;
	private ArrayList<ItemList> itemlist;
	private String itemlist_str;
	public int music_id;
	private boolean isPlaying;
	
	private int adType;//广告类型

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	/**
	 * Takes the extension from material_pic, defaulting to ".aac" when it is null or empty. If the
	 * path has no dot, the ".aac" default is kept.
	 */
	public String getMusicExtension(){
		String matrialPath = getMaterial_pic();
		String suffix = ".aac";
        if(matrialPath != null && !"".equals(matrialPath)){
        	int pos = matrialPath.lastIndexOf(".");
        	if(pos > -1){
        		suffix = matrialPath.substring(pos);
        	}
        }
           return suffix;
	}
	/**
	 * Same as getMusicExtension; a path without a dot keeps the ".aac" default. For "a/b.mp3"
	 * the result is ".mp3".
	 */
	public String getAudioExtension(){
		String matrialPath = getMaterial_pic();
		String suffix = ".aac";
        if(matrialPath != null && !"".equals(matrialPath)){
        	int pos = matrialPath.lastIndexOf(".");
        	if(pos > -1){
        		suffix = matrialPath.substring(pos);
        	}
        }
           return suffix;
	}
	/**
	 * Base path is <audio root>/<id>material/audio, with no separator between the id and
	 * "material". Example: id 12 and material_pic "x.mp3" first checks ".../12material/audio.mp3".
	 * If that is missing, it checks audio.m4a and then audio.aac, and returns "" when none exist.
	 */
	public String getAudioPath(){
		  String audioExtension = getAudioExtension();
          String audiosBase = StoragePaths.getAudioRootPath() + File.separator + getId() + "material" + File.separator+"audio";
          String audioPath = audiosBase + audioExtension;
           File file  = new File(audioPath);
           if(file.exists()){
           	return audioPath;
           }else{
           	return getMusicOrAudioPath(audiosBase, audioExtension);
           }
	}
	/**
	 * Same lookup as getAudioPath but under the music root with the file name "music". For
	 * example, id 7 with no dot in material_pic first checks ".../7material/music.aac", then
	 * music.m4a, then music.mp3.
	 */
	public String getMusicPath(){
		 String musicExtension = getMusicExtension();
         String musicBase = StoragePaths.getMusicRootPath() + File.separator + getId() + "material" + File.separator+"music";
         String musicPath = musicBase + musicExtension;
          File file  = new File(musicPath);
          if(file.exists()){
          	return musicPath;
          }else{
          	return getMusicOrAudioPath(musicBase, musicExtension);
          }
	}
	/**
	 * curPrefix is the extension already checked by the caller, so each branch tries only the
	 * other two formats in a fixed order. .m4a comes first unless it was the one already checked.
	 * Any extension other than .aac, .mp3 or .m4a, such as ".wav", matches no branch and returns
	 * "" without touching the disk.
	 */
	public String getMusicOrAudioPath(String base,String curPrefix){
		 String path = "";
		 // For ".aac": try .m4a, then .mp3.
		 if(".aac".equals(curPrefix)){
				 path = base + ".m4a";
	              File f = new File(path);
	              if(!f.exists()) {
	                	 path = base + ".mp3";
	  	              f = new File(path);
	  	              if(!f.exists()) {
	  	            	  return "";
	  	            	  
	  	              }
	              }
				 
		 }else if(".mp3".equals(curPrefix)){
			 path = base + ".m4a";
             File f = new File(path);
             if(!f.exists()) {
            	 path = base + ".aac";
 	              f = new File(path);
 	              if(!f.exists()) {
 	            	  return "";
 	            	  
 	              }
             }
		 }else if(".m4a".equals(curPrefix)){
			 path = base + ".aac";
             File f = new File(path);
             if(!f.exists()) {
                 path = base + ".mp3";
                 f = new File(path);
                 if(!f.exists()) {
                	  return "";
                 }
             }
		 }
		// Reached with the path of whichever fallback file exists, or "" when curPrefix matched no
		// branch.
		return path;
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
