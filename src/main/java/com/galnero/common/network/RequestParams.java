/*
 * Holds the name-value pairs of one request; getParams returns the live list, so callers add pairs
 * to it directly.
 */
package com.galnero.common.network;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数：GET时放进query string，POST时放进body
 */
public class RequestParams {

	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	public List<NameValuePair> getParams() {
		return params;
	}
}
