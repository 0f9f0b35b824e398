package com.obsavel.videoeditor.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of the "app_list" array, filled only through parseApps or the setters.
 */
public class AppInfo {

	private int id;
	private String appName;
	private int seq_no;
	private String downUrl;
	private String appdis;

	private String appIconPath;

	/**
	 * Returns null, never an empty list, when "app_list" is empty or when any parse step throws,
	 * so callers must check for null.
	 */
	public static ArrayList<AppInfo> parseApps(String paramContent) {
		try {
			JSONObject appObject = new JSONObject(paramContent);
			JSONArray jArray = appObject.getJSONArray("app_list");
			int sizeData = jArray.length();
			// An empty array skips list creation and falls through to the null return.
			if (sizeData > 0) {
				ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
				for (int i = 0; i < sizeData; i++) {
					// Any entry missing one of the six keys, or holding a non-numeric "id" or
					// "seq_no", throws and discards every entry already parsed.
					JSONObject jObject = jArray.getJSONObject(i);
					AppInfo appInfo = new AppInfo();
					
					// "des" lands in appdis and "icon_name" in appIconPath; the JSON keys differ
					// from the field names.
					appInfo.setAppdis(jObject.getString("des"));
					appInfo.setAppIconPath(jObject.getString("icon_name"));
					appInfo.setAppName(jObject.getString("app_name"));
					appInfo.setDownUrl(jObject.getString("download_url"));
					appInfo.setId(jObject.getInt("id"));
					
					appInfo.setSeq_no(jObject.getInt("seq_no"));
					appInfos.add(appInfo);
						}
				
				return appInfos;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the appName
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @param appName
	 *            the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * @return the seq_no
	 */
	public int getSeq_no() {
		return seq_no;
	}

	/**
	 * @param seq_no
	 *            the seq_no to set
	 */
	public void setSeq_no(int seq_no) {
		this.seq_no = seq_no;
	}

	/**
	 * @return the downUrl
	 */
	public String getDownUrl() {
		return downUrl;
	}

	/**
	 * @param downUrl
	 *            the downUrl to set
	 */
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	/**
	 * @return the appdis
	 */
	public String getAppdis() {
		return appdis;
	}

	/**
	 * @param appdis
	 *            the appdis to set
	 */
	public void setAppdis(String appdis) {
		this.appdis = appdis;
	}

	/**
	 * @return the appIconPath
	 */
	public String getAppIconPath() {
		return appIconPath;
	}

	/**
	 * @param appIconPath
	 *            the appIconPath to set
	 */
	public void setAppIconPath(String appIconPath) {
		this.appIconPath = appIconPath;
	}

}
