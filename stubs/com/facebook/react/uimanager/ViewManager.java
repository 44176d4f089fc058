// Stand-in for React Native (not served by any registry here): a native view type; this app has none.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
