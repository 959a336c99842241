/*
 * Checks which reply bodies UrlHttpUtils and ResultData treat as failures and which as success.
 * Before each test a local HttpServer starts, which answers every path with the URL-decoded path
 * itself as the body. Paths starting with /status500 get instead an empty reply with status 500.
 * get sends each case through UrlHttpUtils with LoginParser and records which listener callback
 * fired, with its result or failure code.
 */
package com.zalrelin.start;

import static org.junit.Assert.*;

import com.lidroid.xutils.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.zalrelin.AppTestBase;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpUtils;
import com.zalrelin.network.parser.LoginParser;
import com.zalrelin.network.parser.ResultData;

/** The reply envelope rules of UrlHttpUtils and ResultData, against a local server of this test that answers each path with its own reply. */
public class EnvelopeTest extends AppTestBase {

	private HttpServer server;
	private ResultData result;
	/**
	 * result and failure are cleared before each request, so only the latest callback counts.
	 */
	private Integer failure;
	private String failureText;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, which get reads back from server.getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// get("") requests "/", so the decoded body is empty, just as for the 500 case.
			byte[] body = path.startsWith("/status500") ? new byte[0]
					: URLDecoder.decode(path.substring(1), "UTF-8").getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpExchange that the reply has no body.
			ex.sendResponseHeaders(path.startsWith("/status500") ? 500 : 200, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** GETs http://127.0.0.1:port/<reply>, where the server answers with the path itself as the body. */
	private void get(String reply) throws Exception {
		result = null;
		failure = null;
		// The reply is percent-encoded into one path segment, so braces, quotes and spaces survive
		// the request line, and the server decodes it back.
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + URLEncoder.encode(reply, "UTF-8").replace("+", "%20");
		new UrlHttpUtils<String>().get(url, new UrlHttpListener<String>() {
			public void onSuccess(ResultData r, int taskId, int token) {
				result = r;
			}

			public void onFailure(int code, String text, int taskId, int token) {
				failure = code;
				failureText = text;
			}
		}, new RequestParams(), LoginParser.class, 7);
		// Waits until either callback has fired.
		waitFor(() -> result != null || failure != null);
	}

	@Test
	public void malformedRepliesFail() throws Exception {
		get("");
		// An empty body fails with -1. A body that is not JSON, or that lacks ret or msg, fails
		// with -2, and the text then holds the raw body after a newline. HTTP 500 fails with the
		// status code itself.
		assertEquals(Integer.valueOf(-1), failure);
		get("not json");
		assertEquals(Integer.valueOf(-2), failure);
		assertEquals("后台接口返回数据异常\nnot json", failureText);
		get("{\"ret\":0,\"data\":{}}");
		assertEquals(Integer.valueOf(-2), failure);
		get("{\"msg\":\"\",\"data\":{}}");
		assertEquals(Integer.valueOf(-2), failure);
		get("status500");
		assertEquals(Integer.valueOf(500), failure);
	}

	@Test
	public void onlyRet0IsSuccess() throws Exception {
		get("{\"ret\":0,\"msg\":\"\",\"data\":{\"user_id\":7,\"mobile\":\"13800000009\",\"token\":\"t\"}}");
		assertTrue(result.isSuccess());
		assertEquals(7, ((LoginParser) result.inflater()).userId);

		get("{\"ret\":1101,\"msg\":\"验证码错误\",\"data\":{}}");
		// A nonzero ret still reaches onSuccess, but isSuccess is false, code holds ret, and a
		// toast shows "[ret]msg".
		assertFalse(result.isSuccess());
		assertEquals(1101, result.code);
		assertEquals("[1101]验证码错误", ShadowToast.getTextOfLatestToast());
	}
}
