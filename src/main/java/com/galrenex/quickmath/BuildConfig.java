package com.galrenex.quickmath;

public final class BuildConfig {
   public static final boolean DEBUG = false;
}
