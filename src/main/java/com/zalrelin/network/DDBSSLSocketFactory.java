/*
 * An Apache SSLSocketFactory built from the given trust store. It adds no behaviour, and the
 * parent constructor's key and trust store exceptions pass through to the caller.
 */
package com.zalrelin.network;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * xUtils的https请求使用的SSLSocketFactory
 */
public class DDBSSLSocketFactory extends SSLSocketFactory {

	public DDBSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
	}
}
