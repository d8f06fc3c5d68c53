/*
 * Stand-in for the MobFox ad SDK (not rebuilt here): the callbacks that contenu and avis implement.
 */
package com.mobfox.sdk;

public interface BannerListener {
	void bannerLoadSucceeded();

	void bannerLoadFailed(RequestException e);

	void noAdFound();

	void adClicked();
}
