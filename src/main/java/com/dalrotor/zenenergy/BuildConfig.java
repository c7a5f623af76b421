package com.dalrotor.zenenergy;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
