package com.elmeren.trucsgrandmere;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
