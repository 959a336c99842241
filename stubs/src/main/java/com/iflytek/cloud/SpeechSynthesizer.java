// Stand-in for the iFlytek speech SDK (SpeechSynthesizer): plays no audio, so its parameters (voice,
// speed, audio file ...) are not kept. Initialisation succeeds once SpeechUtility is created (else
// onInit gets a non-zero code), and each text reports onSpeakBegin then onCompleted(null), on the
// main thread, unless stopSpeaking() or destroy() comes first. Texts spoken to the end are kept in
// the public list `spoken`, so tests can hear them.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer {

	public static final List<String> spoken = new ArrayList<String>();

	private final Handler main = new Handler(Looper.getMainLooper());
	private Runnable speaking;

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		final SpeechSynthesizer tts = new SpeechSynthesizer();
		tts.main.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onInit(SpeechUtility.getUtility() != null ? ErrorCode.SUCCESS : -1);
				}
			}
		});
		return tts;
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startSpeaking(final String text, final SynthesizerListener listener) {
		stopSpeaking();
		speaking = new Runnable() {
			boolean begun;

			public void run() {
				if (!begun) {
					begun = true;
					listener.onSpeakBegin();
					main.post(this);
				} else {
					speaking = null;
					spoken.add(text);
					listener.onCompleted(null);
				}
			}
		};
		main.post(speaking);
		return ErrorCode.SUCCESS;
	}

	public void stopSpeaking() {
		if (speaking != null) {
			main.removeCallbacks(speaking);
			speaking = null;
		}
	}

	public boolean destroy() {
		stopSpeaking();
		return true;
	}
}
