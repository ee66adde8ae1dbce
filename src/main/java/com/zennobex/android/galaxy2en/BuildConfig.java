package com.zennobex.android.galaxy2en;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
