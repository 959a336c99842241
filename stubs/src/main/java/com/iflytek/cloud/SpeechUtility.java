// Stand-in for the iFlytek speech SDK (SpeechUtility): the app's speech set-up; synthesizers fail
// to initialise until it is created.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility utility;

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}

	static synchronized SpeechUtility getUtility() {
		return utility;
	}
}
