// Stand-in for the Safe Java-JS WebView Bridge (InjectedChromeClient): while a page loads, it
// injects a JS object window.<injectedName> with one function per public static method of the
// scope class whose first parameter is a WebView. Calling one sends
// prompt('{"method":..,"types":[..],"args":[..]}'); onJsPrompt runs the Java method with that
// name whose other parameters fit the argument types (string, number, boolean, object = JSON,
// function = JsCallback) and answers {"code":200,"result":<return value>} or
// {"code":500,"result":<error>}.
package cn.pedant.SafeWebViewBridge;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class InjectedChromeClient extends WebChromeClient {

	private final String injectedName;
	private final List<Method> methods = new ArrayList<Method>();
	private final String js;

	public InjectedChromeClient(String injectedName, Class injectedCls) {
		this.injectedName = injectedName;
		Set<String> names = new LinkedHashSet<String>();
		for (Method m : injectedCls.getDeclaredMethods()) {
			Class<?>[] p = m.getParameterTypes();
			if (Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers())
					&& p.length > 0 && p[0] == WebView.class) {
				methods.add(m);
				names.add(m.getName());
			}
		}
		StringBuilder sb = new StringBuilder("(function(){var n='").append(injectedName)
				.append("';if(window[n]&&window[n].__fs)return;")
				.append("var b={__fs:[],__cb:function(i,p,a){var f=b.__fs[i];if(f){if(!p)b.__fs[i]=null;f.apply(null,a);}}};")
				.append("function c(m,a){var t=[],v=[];for(var i=0;i<a.length;i++){var x=a[i],y=typeof x;")
				.append("if(y=='function'){b.__fs.push(x);x=b.__fs.length-1;}else if(x==null){y='null';x=null;}")
				.append("t.push(y);v.push(x);}")
				.append("var r=JSON.parse(prompt(JSON.stringify({method:m,types:t,args:v})));")
				.append("if(r.code!=200)throw new Error(r.result);return r.result;}");
		for (String name : names) {
			sb.append("b.").append(name).append("=function(){return c('").append(name).append("',arguments);};");
		}
		js = sb.append("window[n]=b;})()").toString();
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// a new page has a fresh window, so the object is (re)injected while it loads
		view.evaluateJavascript(js, null);
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		JSONObject call = null;
		try {
			call = new JSONObject(message);
		} catch (JSONException e) {
			// not a bridge call
		}
		if (call == null || !call.has("method")) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		result.confirm(call(view, call));
		return true;
	}

	/** Hidden in WebChromeClient; declared so that subclasses can override it. */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
	}

	private String call(WebView view, JSONObject call) {
		JSONObject answer = new JSONObject();
		try {
			String name = call.getString("method");
			JSONArray types = call.optJSONArray("types");
			JSONArray args = call.optJSONArray("args");
			int n = types == null ? 0 : types.length();
			for (Method m : methods) {
				Class<?>[] p = m.getParameterTypes();
				if (!m.getName().equals(name) || p.length != n + 1) {
					continue;
				}
				Object[] values = new Object[n + 1];
				values[0] = view;
				int i = 0;
				while (i < n && (values[i + 1] = convert(view, p[i + 1], types.getString(i), args.opt(i))) != NO_FIT) {
					i++;
				}
				if (i == n) {
					try {
						answer.put("code", 200).put("result", JSONObject.wrap(m.invoke(null, values)));
					} catch (InvocationTargetException e) {
						answer.put("code", 500).put("result", String.valueOf(e.getCause()));
					}
					return answer.toString();
				}
			}
			answer.put("code", 500).put("result", "no method " + name + " for these arguments");
		} catch (Exception e) {
			try {
				answer.put("code", 500).put("result", e.toString());
			} catch (JSONException ignored) {
			}
		}
		return answer.toString();
	}

	private static final Object NO_FIT = new Object();

	/** The JS value as an argument of Java type c, or NO_FIT. */
	private Object convert(WebView view, Class<?> c, String type, Object v) {
		if ("null".equals(type)) {
			return c.isPrimitive() ? NO_FIT : null;
		}
		if ("string".equals(type)) {
			return c == String.class ? v : NO_FIT;
		}
		if ("boolean".equals(type)) {
			return c == boolean.class || c == Boolean.class ? v : NO_FIT;
		}
		if ("function".equals(type)) {
			return c == JsCallback.class ? new JsCallback(view, injectedName, ((Number) v).intValue()) : NO_FIT;
		}
		if ("object".equals(type)) {
			return c.isInstance(v) ? v : NO_FIT;
		}
		if ("number".equals(type)) {
			Number num = (Number) v;
			if (c == int.class || c == Integer.class) {
				return num.intValue();
			} else if (c == long.class || c == Long.class) {
				return num.longValue();
			} else if (c == double.class || c == Double.class) {
				return num.doubleValue();
			} else if (c == float.class || c == Float.class) {
				return num.floatValue();
			}
		}
		return NO_FIT;
	}
}
