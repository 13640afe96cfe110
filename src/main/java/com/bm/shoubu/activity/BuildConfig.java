package com.bm.shoubu.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
