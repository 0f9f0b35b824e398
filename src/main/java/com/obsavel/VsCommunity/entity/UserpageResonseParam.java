/*
 * Models a user's profile page and builds one from a JSON response string. getUserPage copies each
 * top-level field into the bean, including the action id, return message and return code handled
 * by the base class. It then attaches an empty video list. VideoItem describes one video entry,
 * but getUserPage never creates any.
 */
package com.obsavel.VsCommunity.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * setActionId, setRetMsg and setRetCode are not declared here, so getUserPage relies on the parent
 * class for them.
 */
public class UserpageResonseParam extends BaseResonseParam {

	private String email;
	private String brief;
	private int gender;
	/**
	 * Kept as a String, unlike focusCount and visitCount, because the parser reads it with
	 * getString.
	 */
	private String fansCount;
	private String iconName;
	private String nickname;
	private int focusCount;
	private int visitCount;
	private String userFormName;

	private String myVideos;

	/**
	 * Stays false when parsing your own page, because getUserPage skips the key in that case.
	 */
	private boolean isFocus;

	/**
	 * Null until getUserPage finishes without an error; a failed parse leaves it null rather than
	 * empty.
	 */
	private List<VideoItem> userVideos;

	public static class VideoItem {
		private String videoCreateTime;
		private int videoId;
		private String thumbnail;
		private int status;
		private String videoPlayUrl;
		private String nickname;
		private String userIconPath;
		private int playCount;
		private int commentCount;
		private int likeCount;
		private int shareCount;
		private String source_from;

		public int getCommentCount() {
			return commentCount;
		}

		public int getLikeCount() {
			return likeCount;
		}

		public String getNickName() {
			return nickname;
		}

		public int getPlayCount() {
			return playCount;
		}

		public int getShareCount() {
			return shareCount;
		}

		public String getSource_from() {
			return source_from;
		}

		public int getStatus() {
			return status;
		}

		public String getThumbnail() {
			return thumbnail;
		}

		public String getUserIconPath() {
			return userIconPath;
		}

		public String getVideoCreateTime() {
			return videoCreateTime;
		}

		public int getVideoId() {
			return videoId;
		}

		public String getVideoPlayUrl() {
			return videoPlayUrl;
		}

		public void setCommentCount(int commentCount) {
			this.commentCount = commentCount;
		}

		public void setLikeCount(int likeCount) {
			this.likeCount = likeCount;
		}

		public void setNickName(String nickName) {
			this.nickname = nickName;
		}

		public void setPlayCount(int playCount) {
			this.playCount = playCount;
		}

		public void setShareCount(int shareCount) {
			this.shareCount = shareCount;
		}

		public void setSource_from(String source_from) {
			this.source_from = source_from;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setThumbnail(String thumnail) {
			this.thumbnail = thumnail;
		}

		public void setUserIconPath(String userIconPath) {
			this.userIconPath = userIconPath;
		}

		public void setVideoCreateTime(String videoCreateTime) {
			this.videoCreateTime = videoCreateTime;
		}

		public void setVideoId(int videoId) {
			this.videoId = videoId;
		}

		public void setVideoPlayUrl(String videoPlayUrl) {
			this.videoPlayUrl = videoPlayUrl;
		}

	}

	public String getBrief() {
		return brief;
	}

	public String getEmail() {
		return email;
	}

	public String getFansCount() {
		return fansCount;
	}

	public int getFocusCount() {
		return focusCount;
	}

	public int getGender() {
		return gender;
	}

	public String getIconName() {
		return iconName;
	}

	public String getMyVideos() {
		return myVideos;
	}

	public String getNickName() {
		return nickname;
	}

	public String getUserFormName() {
		return userFormName;
	}

	public List<VideoItem> getUserVideos() {
		return userVideos;
	}

	public int getVisitCount() {
		return visitCount;
	}

	public boolean isFocus() {
		return isFocus;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFansCount(String fansCount) {
		this.fansCount = fansCount;
	}

	public void setFocus(boolean isFocus) {
		this.isFocus = isFocus;
	}

	public void setFocusCount(int focusCount) {
		this.focusCount = focusCount;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setMyVideos(String myVideos) {
		this.myVideos = myVideos;
	}

	public void setNickName(String nickName) {
		this.nickname = nickName;
	}

	public void setUserFormName(String userFormName) {
		this.userFormName = userFormName;
	}

	public void setUserVideos(List<VideoItem> userVideos) {
		this.userVideos = userVideos;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	/**
	 * Always returns a new object, even when parsing fails. On a JSONException (malformed text, a
	 * missing key or a wrong type) the fields set before the failing key keep their values, and
	 * the rest stay at their defaults. Example: if "visitCount" is missing, email through retCode
	 * are filled, visitCount, focusCount and later fields stay 0 or null, and userVideos stays
	 * null.
	 */
	public static UserpageResonseParam getUserPage(String string,
			boolean isMyOwnPage) {
		UserpageResonseParam userpageResonseParam = new UserpageResonseParam();
		List<VideoItem> videoItems = new ArrayList<VideoItem>();
		try {
			JSONObject jsObj = new JSONObject(string);
			userpageResonseParam.setEmail(jsObj.getString("email"));
			userpageResonseParam.setBrief(jsObj.getString("brief"));
			userpageResonseParam.setFansCount(jsObj.getString("fansCount"));
			// getInt also accepts a numeric string, so "gender":"1" gives 1, while a non-numeric
			// value throws and ends the parse here.
			userpageResonseParam.setGender(jsObj.getInt("gender"));
			userpageResonseParam.setIconName(jsObj.getString("iconName"));
			userpageResonseParam.setActionId(jsObj.getString("actionId"));
			userpageResonseParam.setRetMsg(jsObj.getString("retMsg"));
			userpageResonseParam.setRetCode(jsObj.getString("retCode"));
			userpageResonseParam.setVisitCount(jsObj.getInt("visitCount"));
			userpageResonseParam.setFansCount(jsObj.getString("fansCount"));
			userpageResonseParam.setFocusCount(jsObj.getInt("focusCount"));
			userpageResonseParam.setNickName(jsObj.getString("nickname"));
			userpageResonseParam.setUserFormName(jsObj.getString("userFormName"));
			if (!isMyOwnPage) {// 自己的主页不给isFocus赋值
				// Only read for other users' pages, so an own-page response may omit the key
				// without making the parse fail.
				userpageResonseParam.setFocus(jsObj.getBoolean("isFocus"));
			}

			// Reached only when every earlier key parsed, and the list is always empty because no
			// video entries are read from the JSON.
			userpageResonseParam.setUserVideos(videoItems);
		} catch (JSONException e) {
			// The exception is only printed, so callers cannot tell a partial result from a
			// complete one except by checking fields such as userVideos for null.
			e.printStackTrace();
		}
		return userpageResonseParam;
	}
}
