// Stand-in for the JPush push service's React Native module (a push service with its own servers,
// not reachable here): there is no push connection, so it follows no activity.
package cn.jiguang.plugins.push;

import android.app.Application;

public class JPushModule {
    public static void registerActivityLifecycle(Application application) {
    }
}
