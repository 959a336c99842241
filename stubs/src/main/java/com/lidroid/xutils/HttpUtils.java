// Stand-in for the xUtils 2 HTTP library (HttpUtils): real HTTP over java.net.HttpURLConnection on a
// background thread. Query parameters go on the URL (GET and POST), body parameters are sent
// form-urlencoded in UTF-8, or multipart/form-data when a file is added. Every callback is posted
// to the main thread. No response cache is kept.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class HttpUtils {

	private int connTimeout = 15000;
	private int soTimeout = 15000;
	/**
	 * Defaults to zero extra attempts, while xUtils 2 installs a retry handler that retries three
	 * times.
	 */
	private int retryCount;
	private final String userAgent;

	public HttpUtils() {
		this(15000, null);
	}

	public HttpUtils(String userAgent) {
		this(15000, userAgent);
	}

	public HttpUtils(int connTimeout, String userAgent) {
		this.connTimeout = connTimeout;
		this.userAgent = userAgent;
	}

	// No cache is kept, so any expiry (the callers pass 0) is already in effect.
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		return this;
	}

	/** Extra attempts after a connect/read error (not after an HTTP error status). */
	public HttpUtils configRequestRetryCount(int count) {
		retryCount = count;
		return this;
	}

	public HttpUtils configTimeout(int timeout) {
		connTimeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int timeout) {
		soTimeout = timeout;
		return this;
	}

	// HttpURLConnection does its TLS with the JVM's own socket factory; the Apache one is accepted
	// for the callers' sake only.
	public HttpUtils configSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
		return this;
	}

	/**
	 * Returns nothing, so a started request cannot be cancelled, unlike xUtils, whose send and
	 * download return an HttpHandler for that.
	 */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		start(callBack, new Job() {
			@SuppressWarnings("unchecked")
			public void run(Handler main) throws IOException, HttpException {
				HttpURLConnection c = open(withQuery(url, params), method.name());
				if (method == HttpMethod.POST) {
					writeBody(c, params);
				}
				checkStatus(c);
				String type = c.getContentType();
				int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
				String charset = i < 0 ? "UTF-8" : type.substring(i + 8).replace("\"", "").split(";")[0].trim();
				InputStream in = c.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out, -1, 0, null, null);
				in.close();
				post(main, callBack, new ResponseInfo<T>((T) out.toString(charset)), null, null);
			}
		});
	}

	public void download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
		download(url, target, autoResume, false, callBack);
	}

	/** autoRename is not honoured: the file is always written to target. */
	public void download(final String url, final String target, final boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callBack) {
		start(callBack, new Job() {
			public void run(Handler main) throws IOException, HttpException {
				File file = new File(target);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				long have = autoResume && file.exists() ? file.length() : 0;
				HttpURLConnection c = open(url, "GET");
				if (have > 0) {
					c.setRequestProperty("Range", "bytes=" + have + "-");
				}
				checkStatus(c);
				boolean append = have > 0 && c.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
				long start = append ? have : 0;
				long length = c.getContentLength();
				long total = length < 0 ? -1 : start + length;
				InputStream in = c.getInputStream();
				OutputStream out = new FileOutputStream(file, append);
				try {
					copy(in, out, total, start, main, callBack);
				} finally {
					out.close();
					in.close();
				}
				post(main, callBack, new ResponseInfo<File>(file), null, null);
			}
		});
	}

	private interface Job {
		void run(Handler main) throws IOException, HttpException;
	}

	private <T> void start(final RequestCallBack<T> callBack, final Job job) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		// Each request starts a new thread, with no limit on how many run at once, whereas xUtils
		// queues requests on a shared thread pool.
		Thread t = new Thread("HttpUtils") {
			public void run() {
				for (int attempt = 0; ; attempt++) {
					try {
						job.run(main);
						return;
					} catch (HttpException e) {
						post(main, callBack, null, e, e.getMessage());
						return;
					} catch (IOException e) {
						if (attempt >= retryCount) {
							post(main, callBack, null, new HttpException(0, e.toString()), e.toString());
							return;
						}
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private static <T> void post(Handler main, final RequestCallBack<T> callBack, final ResponseInfo<T> info,
			final HttpException error, final String msg) {
		main.post(new Runnable() {
			public void run() {
				if (error == null) {
					callBack.onSuccess(info);
				} else {
					callBack.onFailure(error, msg);
				}
			}
		});
	}

	private HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(connTimeout);
		c.setReadTimeout(soTimeout);
		c.setRequestMethod(method);
		if (userAgent != null) {
			c.setRequestProperty("User-Agent", userAgent);
		}
		return c;
	}

	private static void checkStatus(HttpURLConnection c) throws IOException, HttpException {
		int code = c.getResponseCode();
		if (code >= 300) {
			String msg = c.getResponseMessage();
			c.disconnect();
			throw new HttpException(code, msg != null ? msg : "HTTP " + code);
		}
	}

	private static String encode(List<NameValuePair> pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String v = p.getValue() == null ? "" : p.getValue();
			sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
		}
		return sb.toString();
	}

	private static String withQuery(String url, RequestParams params) throws IOException {
		if (params == null || params.getQueryStringParams().isEmpty()) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + encode(params.getQueryStringParams());
	}

	/**
	 * No upload progress is reported here, so onLoading never gets isUploading true, unlike
	 * xUtils, which reports progress while a request body is written.
	 */
	private static void writeBody(HttpURLConnection c, RequestParams params) throws IOException {
		c.setDoOutput(true);
		if (params == null || params.getFileParams().isEmpty()) {
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] body = params == null ? new byte[0] : encode(params.getBodyParams()).getBytes("UTF-8");
			c.setFixedLengthStreamingMode(body.length);
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
			return;
		}
		String boundary = "----xutils" + System.currentTimeMillis();
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = c.getOutputStream();
		for (NameValuePair p : params.getBodyParams()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ (p.getValue() == null ? "" : p.getValue()) + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(e.getValue());
			copy(in, out, -1, 0, null, null);
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	/** Copies in to out; with a callback, reports progress (at most every 64 KB and at the end). */
	private static void copy(InputStream in, OutputStream out, final long total, long done, Handler main,
			final RequestCallBack<?> callBack) throws IOException {
		byte[] buf = new byte[8192];
		long reported = done;
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			done += n;
			if (callBack != null && done - reported >= 65536) {
				reported = done;
				loading(main, callBack, total, done);
			}
		}
		if (callBack != null) {
			loading(main, callBack, total, done);
		}
	}

	private static void loading(Handler main, final RequestCallBack<?> callBack, final long total, final long current) {
		main.post(new Runnable() {
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}
}
