package com.dorletec.smartwallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
