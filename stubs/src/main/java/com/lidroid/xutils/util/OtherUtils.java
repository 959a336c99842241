// Stand-in for the xUtils 2 HTTP library: the default browser-like User-Agent of this device.
package com.lidroid.xutils.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class OtherUtils {

	public static String getUserAgent(Context context) {
		Locale l = Locale.getDefault();
		return "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; "
				+ l.getLanguage().toLowerCase(Locale.US) + "-" + l.getCountry().toLowerCase(Locale.US) + "; "
				+ Build.MODEL + " Build/" + Build.ID + ") AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	}
}
