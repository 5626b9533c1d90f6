package com.syreza.glowmonster.first;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
