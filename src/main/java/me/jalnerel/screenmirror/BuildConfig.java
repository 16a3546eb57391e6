package me.jalnerel.screenmirror;

public final class BuildConfig {
    public static final String APPLICATION_ID = "me.jalnerel.screenmirror";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "nonstore";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "0.1.1(1)";
}
