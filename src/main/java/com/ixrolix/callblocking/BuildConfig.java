package com.ixrolix.callblocking;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
