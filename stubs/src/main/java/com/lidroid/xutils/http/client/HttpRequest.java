// Stand-in for the xUtils 2 HTTP library: only the request method enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
