package com.lorredor.shouketong;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
