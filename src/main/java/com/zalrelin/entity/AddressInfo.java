/*
 * Holds a place picked by the user, with coordinates, a title, a detailed address, a start time
 * and a city code, and renders it as JSON text.
 */
package com.zalrelin.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址信息
 */
public class AddressInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mainAddress;
	public double longitude;
	public double latitude;
	public String descAddress;

	public String startTime;
	public String cityCode;

	/**
	 * 信息打印输出
	 */
	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("title", mainAddress);
			obj.put("lng", longitude);
			obj.put("lat", latitude);
			obj.put("address", descAddress);
			obj.put("start_time", startTime);
			obj.put("city_code", cityCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// "{}" is two characters long, so an object with no keys yields "". Null strings add no
		// key, so this happens only when a put throws first, for example on a NaN longitude.
		return obj.toString().length() > 2 ? obj.toString() : "";
	}
}
