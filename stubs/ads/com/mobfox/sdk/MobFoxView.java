/*
 * Stand-in for the MobFox ad SDK (not rebuilt here): a plain banner with a word on it. Like the
 * network SDK it loads its first banner by itself once created, and reports each load to its
 * listener later, on the main thread.
 */
package com.mobfox.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class MobFoxView extends TextView {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private BannerListener listener;

	/**
	 * publisherId, mode, includeLocation and animation are all ignored here, whereas the MobFox
	 * SDK requests its banners over the network for that publisher id.
	 */
	public MobFoxView(Context context, String publisherId, Mode mode, boolean includeLocation,
			boolean animation) {
		super(context);
		setText("MobFox");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 90, 160));
		loadNextAd();
	}

	public void setBannerListener(BannerListener listener) {
		this.listener = listener;
	}

	public void loadNextAd() {
		mainHandler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.bannerLoadSucceeded();
				}
			}
		});
	}

	/** The stand-in has no refresh of its own to pause. */
	public void pause() {
	}
}
