package com.belvalix.background.wallpapers.wallteh;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
