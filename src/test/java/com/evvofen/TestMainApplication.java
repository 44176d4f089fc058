package com.evvofen;

/**
 * Robolectric creates this in place of MainApplication (it goes by the name). A phone gives every
 * app a native library folder, which SoLoader reads and Robolectric leaves unset: this sets it to
 * an existing folder, then the app starts as it does on a phone.
 */
public class TestMainApplication extends MainApplication {

  @Override
  public void onCreate() {
    getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
    super.onCreate();
  }
}
