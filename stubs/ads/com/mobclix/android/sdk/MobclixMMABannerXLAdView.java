/*
 * Stand-in for the Mobclix ad SDK (not rebuilt here): the banner size that contenu and avis create.
 */
package com.mobclix.android.sdk;

import android.content.Context;

public class MobclixMMABannerXLAdView extends MobclixAdView {
	public MobclixMMABannerXLAdView(Context context) {
		super(context);
	}
}
