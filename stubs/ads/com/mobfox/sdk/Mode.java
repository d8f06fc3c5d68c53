/*
 * Stand-in for the MobFox ad SDK (not rebuilt here): the request mode that contenu and avis pass.
 */
package com.mobfox.sdk;

public enum Mode {
	LIVE
}
