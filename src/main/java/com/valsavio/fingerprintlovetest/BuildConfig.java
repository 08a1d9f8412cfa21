package com.valsavio.fingerprintlovetest;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
