package com.obreto.netops.app;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
