/*
 * Stand-in for the Mobclix ad SDK (not rebuilt here): a plain banner with a word on it, which
 * reports each load that getAd() asks for to its listeners later, on the main thread.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;

public class MobclixAdView extends TextView {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();

	public MobclixAdView(Context context) {
		super(context);
		setText("Mobclix");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(250, 200, 60));
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		listeners.add(listener);
	}

	public void getAd() {
		mainHandler.post(new Runnable() {
			public void run() {
				for (MobclixAdViewListener listener : listeners) {
					listener.onSuccessfulLoad(MobclixAdView.this);
				}
			}
		});
	}

	/** The stand-in has no refresh of its own to pause. */
	public void pause() {
	}
}
