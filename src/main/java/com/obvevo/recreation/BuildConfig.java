package com.obvevo.recreation;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
