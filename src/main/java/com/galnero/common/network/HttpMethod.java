package com.galnero.common.network;

/**
 * The two request methods that BaseHttp.send accepts.
 */
public enum HttpMethod {
	GET, POST
}
