/*
 * Serializable music attributes: duration and name as text, a version string, and the audition
 * start and end as ints.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import java.io.Serializable;

/**
 * 类的概要:音乐属性值实体类
 * 
 */
public class DataInfoEntity implements Serializable {
	/**
	 * 音乐时长
	 */
	private String duration;
	/**
	 * 音乐名称
	 */
	private String name;
	private String version;

	/**
	 * 音乐试听开始时间
	 */
	private int auditionBegin;
	/**
	 * 音乐试听结束时间
	 */
	private int auditionEnd;

	/**
	 * Both audition bounds are plain ints, so they read 0 when never set.
	 */
	public int getAuditionBegin() {
		return auditionBegin;
	}

	public void setAuditionBegin(int auditionBegin) {
		this.auditionBegin = auditionBegin;
	}

	public int getAuditionEnd() {
		return auditionEnd;
	}

	public void setAuditionEnd(int auditionEnd) {
		this.auditionEnd = auditionEnd;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
