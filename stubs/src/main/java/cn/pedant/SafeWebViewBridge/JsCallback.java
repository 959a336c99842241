// Stand-in for the Safe Java-JS WebView Bridge (JsCallback): a JS function the page passed to a
// bridged Java method; apply() calls it back in the page with the given arguments (as JSON).
package cn.pedant.SafeWebViewBridge;

import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class JsCallback {

	private final WeakReference<WebView> webViewRef;
	private final String injectedName;
	private final int index;
	private boolean permanent;
	private boolean used;

	public JsCallback(WebView view, String injectedName, int index) {
		webViewRef = new WeakReference<WebView>(view);
		this.injectedName = injectedName;
		this.index = index;
	}

	public void apply(Object... args) throws JsCallbackException {
		WebView view = webViewRef.get();
		if (view == null) {
			throw new JsCallbackException("the WebView of this callback is gone");
		}
		if (used && !permanent) {
			throw new JsCallbackException("this callback may be called only once (it is not permanent)");
		}
		used = true;
		JSONArray list = new JSONArray();
		for (Object arg : args) {
			list.put(arg == null ? JSONObject.NULL : arg);
		}
		view.evaluateJavascript("window." + injectedName + ".__cb(" + index + "," + permanent + "," + list + ")", null);
	}

	public void setPermanent(boolean permanent) {
		this.permanent = permanent;
	}

	public static class JsCallbackException extends Exception {
		public JsCallbackException(String msg) {
			super(msg);
		}
	}
}
