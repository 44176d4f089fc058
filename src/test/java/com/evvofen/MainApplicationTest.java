/*
 * Starts the app through Start, as Android would, and checks three things: the shared application
 * instance, nine native modules reachable by name, and the boot broadcast's log line.
 */
package com.evvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

  @Test
  public void startsFromTheManifestWithTheNineModulesRegistered() {
    Start app = Start.launch();

    // assertSame compares identity, so sharedInstance must return the very application object
    // Robolectric created from the manifest.
    assertSame(RuntimeEnvironment.getApplication(), MainApplication.sharedInstance());
    for (String name : new String[] { "NativeEnv", "Utils", "LocalStorage", "PendingTask", "Bluetooth", "Install",
        "OpenSettings", "MiUIUtils", "TTLockModule" }) {
      assertNotNull(name, app.context().getNativeModule(name));
    }
  }

  @Test
  public void bootReceiverLogsTheBootBroadcast() {
    Start.launch().play("broadcast android.intent.action.BOOT_COMPLETED");

    assertEquals("android.intent.action.BOOT_COMPLETED", ShadowLog.getLogsForTag("BootReceiver").get(0).msg);
  }
}
