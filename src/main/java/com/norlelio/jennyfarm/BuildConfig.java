package com.norlelio.jennyfarm;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
