/*
 * A plain data holder for one advert, filled through setters. Only the id, the image and target
 * URLs, the start and end time strings and the priority have getters; the other fields have
 * setters only.
 */
package com.zalrelin.entity;

/**
 * 广告information
 */
public class AdvertiseInfo {
	private int id;
	private String name;
	private String imageUrl;
	private String targetUrl;
	private int openType;
	private int width;
	private int height;
	private int channelId;
	private int cityId;
	private String adDesc;
	private String startTime; // yyyy-MM-dd HH:mm:ss
	private String endTime;
	private int priority; // 越大越优先

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setOpenType(int openType) {
		this.openType = openType;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setAdDesc(String adDesc) {
		this.adDesc = adDesc;
	}

	/**
	 * Returned as stored. TimeUtil.getServerDate can turn this format into a Date.
	 */
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * Only the number is kept; ordering adverts by it is left to callers.
	 */
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
