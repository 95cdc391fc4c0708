package com.dorrovo.kosmikrevenge;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
