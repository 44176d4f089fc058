/*
 * Drives seven native modules through Start's text lines and compares the JSON lines printed after
 * each line with expected lists. Each call is one line such as Module.method(args). A line that
 * sends nothing to JS and shows nothing adds nothing to the list. A fresh app is launched before
 * every test. The helpers at the end build the expected lines for a synchronous return, a resolved
 * promise and a started activity.
 */
package com.evvofen.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.evvofen.MainActivity;
import com.evvofen.Start;
import com.evvofen.modules.install.InstallModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** NativeEnv, Utils, LocalStorage, PendingTask, Install, OpenSettings and MiUIUtils, as JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class AppModulesTest {
    /**
     * The line Start prints when the install-permission dialog first shows. Title and message are
     * compared character for character.
     */
    private static final String INSTALL_DIALOG = "{\"dialog\":{\"title\":\"权限申请\",\"message\":\"开启应用内安装其他应用权限，不开启将无法自动更新。\"}}";

    private Start app;

    @Before
    public void launch() {
        app = Start.launch();
    }

    @Test
    public void nativeEnvConstantsComeFromBuildConfig() {
        // The whole constants line is compared at once, so a change to buildType, applicationId or
        // the version fields in the build config makes this test fail.
        assertEquals(List.of("{\"constants\":\"NativeEnv\",\"value\":{\"buildType\":\"release\",\"isFir\":false,"
                + "\"applicationId\":\"com.evvofen.offician\",\"versionName\":\"1.0.5\",\"versionCode\":6}}"), app.play("NativeEnv"));
    }

    @Test
    public void encodeBase64SyncMasksEachIntToAByte() {
        // Each int is masked to its low byte: 1, 2, 255, 256, -1 become 01 02 FF 00 FF, which
        // encodes to "AQL/AP8=". An empty array and null both return an empty string.
        assertEquals(List.of(returned("Utils.encodeBase64Sync", "\"AQL/AP8=\""), returned("Utils.encodeBase64Sync", "\"\""),
                        returned("Utils.encodeBase64Sync", "\"\"")),
                app.play("Utils.encodeBase64Sync([1,2,255,256,-1])", "Utils.encodeBase64Sync([])", "Utils.encodeBase64Sync(null)"));
    }

    @Test
    public void decodeBase64SyncGivesBytesFrom0To255() {
        // "AQL/AIA=" decodes to 01 02 FF 00 80. The bytes come back unsigned, as 255 and 128
        // rather than -1 and -128.
        assertEquals(List.of(returned("Utils.decodeBase64Sync", "[1,2,255,0,128]"), returned("Utils.decodeBase64Sync", "[]")),
                app.play("Utils.decodeBase64Sync(\"AQL/AIA=\")", "Utils.decodeBase64Sync(\"\")"));
    }

    @Test
    public void localStorageKeepsStringsUntilRemovedAndIgnoresAnEmptyKey() {
        // Seven calls give four lines, because setString and removeString resolve nothing that
        // Start prints. The last pair shows that a value set under the empty key is not read back.
        assertEquals(List.of(resolved("LocalStorage.getString", "\"abc\""), resolved("LocalStorage.getString", "null"),
                        resolved("LocalStorage.getString", "null"), resolved("LocalStorage.getString", "null")),
                app.play("LocalStorage.setString(\"token\",\"abc\")", "LocalStorage.getString(\"token\")",
                        "LocalStorage.removeString(\"token\")", "LocalStorage.getString(\"token\")",
                        "LocalStorage.getString(\"never\")", "LocalStorage.setString(\"\",\"x\")", "LocalStorage.getString(\"\")"));
    }

    @Test
    public void pendingTaskIsTheTaskTheLaunchHandsInUntilCleared() {
        // The launch line starts MainActivity again with those extras, and its onCreate prepares
        // them as the pending task. Category was not given, so it is absent from the task, and
        // clear leaves an empty object.
        assertEquals(List.of(returned("PendingTask.getTask", "{\"name\":\"meeting\",\"type\":\"invite\",\"data\":\"42\"}"), returned("PendingTask.getTask", "{}")),
                app.play("launch name=meeting type=invite data=42", "PendingTask.getTask()", "PendingTask.clear()", "PendingTask.getTask()"));
        // A later launch with no extras replaces the earlier task, so getTask returns {} and not
        // the name from the first launch.
        assertEquals(List.of(returned("PendingTask.getTask", "{}")), app.play("launch name=meeting", "launch", "PendingTask.getTask()"));
    }

    @Test
    public void getInstallPermissionAsksUntilThisAppMayInstallOtherApps() {
        // Without the install permission, the first call only shows a dialog. Pressing negative
        // then answers the callback with the refusal message.
        assertEquals(List.of(INSTALL_DIALOG), app.play("Install.getInstallPermission()"));
        assertEquals(List.of("{\"call\":\"Install.getInstallPermission\",\"callback\":[\"用户取消授权\"]}"), app.play("dialog negative"));

        // The dialog shows again. Pressing positive opens the unknown-sources screen for this
        // package and sets the static hasInstallTask flag.
        app.play("Install.getInstallPermission()");
        assertEquals(List.of("{\"activity\":{\"action\":\"android.settings.MANAGE_UNKNOWN_APP_SOURCES\",\"data\":\"package:com.evvofen.offician\"}}"),
                app.play("dialog positive"));
        assertTrue(InstallModule.hasInstallTask);

        // After "installs on", the call answers at once, with no dialog.
        assertEquals(List.of("{\"call\":\"Install.getInstallPermission\",\"callback\":[\"已获取安装权限\"]}"),
                app.play("installs on", "Install.getInstallPermission()"));

        // With no current activity, the module answers the error message instead of showing a
        // dialog.
        app.context().setCurrentActivity(null);
        assertEquals(List.of("{\"call\":\"Install.getInstallPermission\",\"callback\":[\"未知错误\"]}"),
                app.play("Install.getInstallPermission()"));
    }

    @Test
    public void setInstallTaskSetsTheInstallTask() {
        // The flag is static, so the test reads it straight from the class after each call.
        app.play("Install.setInstallTask(true)");
        assertTrue(InstallModule.hasInstallTask);
        app.play("Install.setInstallTask(false)");
        assertFalse(InstallModule.hasInstallTask);
    }

    @Test
    public void openStartsEachKnownKeysSettingsScreenAndRejectsUnknownOnes() {
        // Keys are matched case-sensitively: "wifi" opens WIFI_SETTINGS, but "WIFI" is rejected
        // with a null code. Each accepted key resolves true before its activity line. Only
        // application_details carries package data.
        assertEquals(List.of(resolved("OpenSettings.open", "true"), activity("APP_NOTIFICATION_SETTINGS", null),
                        resolved("OpenSettings.open", "true"), activity("LOCATION_SOURCE_SETTINGS", null),
                        resolved("OpenSettings.open", "true"), activity("APPLICATION_DETAILS_SETTINGS", "\"package:com.evvofen.offician\""),
                        resolved("OpenSettings.open", "true"), activity("WIFI_SETTINGS", null),
                        "{\"call\":\"OpenSettings.open\",\"reject\":{\"code\":null,\"message\":\"not support\"}}"),
                app.play("OpenSettings.open(\"app_notification\")", "OpenSettings.open(\"location_source\")",
                        "OpenSettings.open(\"application_details\")", "OpenSettings.open(\"wifi\")", "OpenSettings.open(\"WIFI\")"));
    }

    /**
     * The property line overrides the system property, so the second call reads V125.
     */
    @Test
    public void miUIVersionIsThePhonesMiuiVersionProperty() {
        // Android answers an unset property with an empty string when the default is null.
        assertEquals(List.of(resolved("MiUIUtils.MiUIVersion", "\"\""), resolved("MiUIUtils.MiUIVersion", "\"V125\"")),
                app.play("MiUIUtils.MiUIVersion()", "property ro.miui.ui.version.name V125", "MiUIUtils.MiUIVersion()"));
    }

    @Test
    public void setBadgeNumberPostsTheBadgeThatOpensTheAppAndZeroCancelsIt() {
        // The badge is a notification whose number field holds the count, here 3.
        assertEquals(List.of("{\"notification\":{\"id\":952789757,\"title\":\"日程\",\"text\":\"您有待处理的日程\",\"number\":3}}"),
                app.play("MiUIUtils.setBadgeNumber(3)"));
        // The badge's content intent must open MainActivity.
        Notification badge = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getActiveNotifications()[0].getNotification();
        assertEquals(MainActivity.class.getName(),
                shadowOf(badge.contentIntent).getSavedIntent().getComponent().getClassName());

        // A count of zero removes the notification, and Start reports its id as cancelled.
        assertEquals(List.of("{\"notificationCancelled\":952789757}"), app.play("MiUIUtils.setBadgeNumber(0)"));
    }

    /**
     * A synchronous return value as Start prints it; json is inserted as raw JSON text.
     */
    private static String returned(String call, String json) {
        return "{\"call\":\"" + call + "\",\"return\":" + json + "}";
    }

    /**
     * A promise resolution as Start prints it.
     */
    private static String resolved(String call, String json) {
        return "{\"call\":\"" + call + "\",\"resolve\":" + json + "}";
    }

    /**
     * Data is raw JSON: null, or a quoted string such as "\"package:...\"".
     */
    private static String activity(String action, String data) {
        return "{\"activity\":{\"action\":\"android.settings." + action + "\",\"data\":" + data + "}}";
    }
}
