// Stand-in for React Native (not served by any registry here): answers one permission request;
// true once it has handled the answer.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
