package com.mivevan.statistics;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
