/*
 * Defines the base type for every response parser: subclasses fill their public fields from a
 * JSONObject. A string entry point turns raw text into that object first. Two static helpers
 * inspect a JSONObject's keys.
 */
package com.zalrelin.network.parser;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser {

	public abstract void parser(JSONObject json) throws Exception;


	
	/**
	 * Builds a JSONObject from the raw text and hands it to the subclass. Any exception, including
	 * bad JSON or one thrown by the subclass, is printed and dropped, so callers can only detect
	 * failure by finding fields still unset.
	 */
	public void parser(String json){
		try {
			JSONObject jsonObject = new JSONObject(json);
			parser(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Returns false only when the key holds a nested JSON object whose trimmed text is neither
	 * empty nor "null". A missing key, a non-object value or an exception all give true.
	 */
	public static final boolean isEmpty(JSONObject json, String key) {
		try {
			JSONObject subJson = json.optJSONObject(key);
			if (subJson != null) {
				String str =  subJson.toString().trim();
				return  TextUtils.isEmpty(str) || "null".equalsIgnoreCase(str);
			} 
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return true;
	}

	/**
	 * Returns the first of the given keys that exists, checked in argument order, or null when
	 * none do.
	 */
	public static final String findKey(JSONObject json, String... keys) {
		for (String key : keys) {
			if (json.has(key)) {
				return key;
			}
		}
		return null;
	}
	
}
