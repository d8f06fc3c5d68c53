/*
 * Stand-in for the MobFox ad SDK (not rebuilt here): the error that a failed banner request reports.
 */
package com.mobfox.sdk;

public class RequestException extends Exception {
}
