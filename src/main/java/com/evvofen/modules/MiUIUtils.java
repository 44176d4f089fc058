/*
 * Exposes two methods to JavaScript under the module name MiUIUtils. One reads the
 * ro.miui.ui.version.name system property by reflection and resolves a promise with it. The other
 * sets the launcher badge count by posting or clearing a notification whose number carries the
 * count.
 */
package com.evvofen.modules;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evvofen.MainActivity;
import com.evvofen.R;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.Method;

public class MiUIUtils extends ReactContextBaseJavaModule {

  private static final int NOTIFICATION_ID = 952789757;
  private static final String MODULE_NAME = "MiUIUtils";

  public MiUIUtils(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  @ReactMethod
  public void MiUIVersion(Promise promise) {
    try {
      // SystemProperties is a hidden platform class, so it is reached by reflection, and any
      // lookup or invocation failure lands in the catch.
      Class systemProperties = Class.forName("android.os.SystemProperties");
      Method m = systemProperties.getMethod("get", String.class, String.class);
      String res = null;
      if (m != null) {
        // Because get is static, the receiver argument is ignored, and the null default makes res
        // null when the property is unset.
        res = (String) m.invoke(systemProperties, "ro.miui.ui.version.name", null);
      }
      if (promise != null) {
        promise.resolve(res);
      }
    } catch (Exception e) {
      // The promise still resolves with null rather than rejecting, so JavaScript gets the same
      // result as on a device without the property.
      if (promise != null) {
        promise.resolve(null);
      }
      new RuntimeException(e).printStackTrace();
    }
  }

  @ReactMethod
  public void setBadgeNumber(int num) {
    NotificationManager manager = (NotificationManager) getReactApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    // Zero clears the badge by cancelling every notification this app has posted, not only the
    // badge notification.
    if (num == 0) {
      manager.cancelAll();
    } else {
      // create notification channel before set badge
      String channelId = "NOTIFICATION_CHANNEL_TOTAL_ID";
      String channelName = "日程";
      // The channel allows badges so the notification's number can appear on the launcher icon.
      // Creating a channel with an existing ID again does not change its importance.
      NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
      notificationChannel.setDescription("待办、会议、邀约、协作等通知");
      notificationChannel.setShowBadge(true);
      notificationChannel.enableLights(true);
      manager.createNotificationChannel(notificationChannel);

      Intent intent = new Intent(getReactApplicationContext(), MainActivity.class);
      intent.setAction(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
      PendingIntent pendingIntent = PendingIntent.getActivity(getReactApplicationContext(), 0, intent, 0);

      Notification notification = new Notification.Builder(getReactApplicationContext(), channelId)
          .setSmallIcon(R.drawable.app_logo)
          .setContentTitle("日程")
          .setContentText("您有待处理的日程")
          .setContentIntent(pendingIntent)
          .setNumber(num)
          .setAutoCancel(true)
          .build();
      // The fixed ID replaces the earlier badge notification instead of adding another one. For
      // example, calling with 3 and then 5 leaves one notification numbered 5.
      manager.notify(NOTIFICATION_ID, notification);
    }
  }
}
