package com.evvofen;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.evvofen.offician";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.0.5";
  public static final boolean IS_FIR = false;
  public static final String FLAVOR = "store";
  public static final boolean DEBUG = false;
}
