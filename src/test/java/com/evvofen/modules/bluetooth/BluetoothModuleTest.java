/*
 * Exercises the Bluetooth native module under Robolectric by passing script lines to Start.play.
 * Some lines change the phone: permissions, the location and Bluetooth switches, device
 * advertisements, answers to prompts, dialogs and activity results, and elapsed time. Other lines
 * call a module method as JS would, and play returns the JSON messages printed in reply. Each test
 * launches its own app, while BluetoothController.sharedInstance() is read directly to inspect its
 * scan cache. fiveSecondsPass ages the controller's clock fields by reflection, and the small
 * builders at the end spell out the expected messages.
 */
package com.evvofen.modules.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.evvofen.Start;
import com.evvofen.modules.utils.ModuleActivityEventListner;
import com.evvofen.modules.utils.PermissionsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothModuleTest {
    /**
     * Grants the two location and the two Bluetooth permissions in one line; state() needs all
     * four before it looks at the services.
     */
    private static final String ALL_PERMISSIONS = "grant ACCESS_COARSE_LOCATION ACCESS_FINE_LOCATION BLUETOOTH BLUETOOTH_ADMIN";
    /**
     * Printed when the module starts the system activity that asks to turn Bluetooth on; the tests
     * answer it with a result line.
     */
    private static final String ENABLE_BLUETOOTH = "{\"activity\":{\"action\":\"android.bluetooth.adapter.action.REQUEST_ENABLE\",\"data\":null}}";
    private static final String LOCATION_SETTINGS = "{\"activity\":{\"action\":\"android.settings.LOCATION_SOURCE_SETTINGS\",\"data\":null}}";
    /** The controller and its scan cache live as long as the JVM: each test takes addresses of its own. */
    private static int addresses = 0;

    private Start app;

    @Before
    public void launch() {
        // A fresh app per test, so each test starts with no permissions granted, as the first
        // state() call shows.
        app = Start.launch();
    }

    @Test
    public void stateChecksLocationPermissionThenBluetoothPermissionThenLocationThenBluetooth() {
        // The first failing check gives the code: no location permission -1, no Bluetooth
        // permission -2, location off -3, Bluetooth off -4, all ready 0. Each play builds on the
        // state left by the lines before it.
        assertEquals(returned(-1), last(play("Bluetooth.state()")));
        assertEquals(returned(-2), last(play("grant ACCESS_COARSE_LOCATION ACCESS_FINE_LOCATION", "location off", "Bluetooth.state()")));
        assertEquals(returned(-3), last(play("grant BLUETOOTH BLUETOOTH_ADMIN", "Bluetooth.state()")));
        assertEquals(returned(-4), last(play("location on", "Bluetooth.state()")));
        assertEquals(returned(0), last(play("bluetooth on", "Bluetooth.state()")));
    }

    @Test
    public void getScanResultsListsEachAdvertisingDeviceOnceWithItsData() throws JSONException {
        String lock = newAddress();
        String other = newAddress();
        // An advertise line gives the address, name, signal strength and, optionally, the
        // advertised payload in hex; the lock advertises twice, and the later -50 must replace the
        // earlier -60.
        play(ALL_PERMISSIONS, "bluetooth on", "Bluetooth.startScan()", "advertise " + lock + " Lock1 -60 05ff5900f0a1",
                "advertise " + other + " Other -70", "advertise " + lock + " Lock1 -50 05ff5900f0a1");
        JSONArray results = resolved(play("Bluetooth.getScanResults()")).getJSONArray("resolve");

        JSONObject first = find(results, lock);
        assertEquals("Lock1", first.getString("name"));
        assertEquals(-50, first.getInt("rssi"));
        assertEquals(127, first.getInt("txPower"));
        // No service UUIDs were advertised, so the key is absent rather than an empty array.
        assertFalse(first.has("uuids"));
        // Manufacturer 0x0059 is keyed "89"; bytes are 0 to 255.
        assertEquals("{\"89\":[240,161]}", first.getJSONObject("manufacturerData").toString());
        assertEquals("{}", first.getJSONObject("serviceData").toString());
        // The record gives every byte as an unsigned number and ends with the advertised payload,
        // 05ff5900f0a1 read as 5,255,89,0,240,161.
        assertEquals("[2,1,6,6,9,76,111,99,107,49,5,255,89,0,240,161]", first.getJSONArray("record bytes").toString());
        assertEquals("Other", find(results, other).getString("name"));
        int seen = 0;
        for (int i = 0; i < results.length(); i++) {
            seen += results.getJSONObject(i).getString("mac").equals(lock) ? 1 : 0;
        }
        assertEquals(1, seen);
    }

    @Test
    public void stopScanStopsResultsAndResetOrNotRestartsOnlyWhenForcedOrIdle() throws Exception {
        String late = newAddress();
        play(ALL_PERMISSIONS, "bluetooth on", "Bluetooth.startScan()", "advertise " + newAddress() + " Lock -60");
        // With a scan running, resetOrNot(false) leaves it alone and returns false.
        assertEquals("{\"call\":\"Bluetooth.resetOrNot\",\"return\":false}", last(play("Bluetooth.resetOrNot(false)")));
        play("Bluetooth.stopScan()", "advertise " + late + " Late -60");
        // The stopped scan must not put the late device into the cache.
        assertFalse(BluetoothController.sharedInstance().getCachedResults().containsKey(late));

        // resetOrNot(true) restarts the scan although nothing else asked for it, and returns true;
        // the same advertisement is now cached.
        assertEquals("{\"call\":\"Bluetooth.resetOrNot\",\"return\":true}", last(play("Bluetooth.resetOrNot(true)")));
        play("advertise " + late + " Late -60");
        assertTrue(BluetoothController.sharedInstance().getCachedResults().containsKey(late));
    }

    @Test
    public void getScanResultsWaitsTwoSecondsForAScanItRestarted() throws Exception {
        String mac = newAddress();
        play(ALL_PERMISSIONS, "bluetooth on");
        fiveSecondsPass();
        // getScanResults restarts the scan and prints nothing yet, so a device advertised in the
        // meantime makes it into the answer.
        assertEquals(List.of(), play("Bluetooth.getScanResults()", "advertise " + mac + " Lock -60"));

        JSONArray results = resolved(play("wait 2000")).getJSONArray("resolve");
        assertEquals("Lock", find(results, mac).getString("name"));
    }

    @Test
    public void theScanCacheKeepsADeviceForOneMoreRotationThenDropsIt() throws Exception {
        String early = newAddress();
        String later = newAddress();
        play(ALL_PERMISSIONS, "bluetooth on", "Bluetooth.startScan()", "advertise " + early + " Early -60");
        // After five seconds the next result starts a new cache round; early was seen only in the
        // previous round, yet it is still kept.
        fiveSecondsPass();
        play("advertise " + later + " Later -60");
        assertTrue(BluetoothController.sharedInstance().getCachedResults().containsKey(early));

        // A second five seconds with no sighting of early drops it, while later, seen again,
        // stays.
        fiveSecondsPass();
        play("advertise " + later + " Later -60");
        assertFalse(BluetoothController.sharedInstance().getCachedResults().containsKey(early));
        assertTrue(BluetoothController.sharedInstance().getCachedResults().containsKey(later));
    }

    @Test
    public void enableAsksForPermissionsThenLocationThenBluetooth() {
        play("location off");
        // Without permissions, enable first prints the system permission request.
        assertTrue(last(play("Bluetooth.enable()")).startsWith("{\"permissionRequest\":[\"android.permission.ACCESS_COARSE_LOCATION\""));
        assertEquals("{\"dialog\":{\"title\":\"提示\",\"message\":\"职场家需要使用您的位置信息，请打开定位服务\\n点击确认打开设置中心\"}}",
                last(play("allow")));
        assertEquals(List.of(LOCATION_SETTINGS), play("dialog positive"));
        // -1 is Activity.RESULT_OK; with location now on, the Bluetooth request is printed only
        // after the wait 250 line.
        assertEquals(List.of(ENABLE_BLUETOOTH), play("location on", "result -1", "wait 250"));
        assertEquals(List.of("{\"call\":\"Bluetooth.enable\",\"resolve\":\"蓝牙及定位已开启\"}"), play("bluetooth on", "result -1"));
    }

    @Test
    public void enableRejectsAtTheStepThatIsRefused() {
        // Leaves a Bluetooth permission request open and unanswered.
        play("Bluetooth.requireBluetoothPermission()");
        // enable, called while that request is still open, rejects at once with -998.
        assertEquals(rejected("enable", "-998", "没有足够的权限"), last(play("Bluetooth.enable()")));
        // deny answers the open request; granting location then leaves only the Bluetooth
        // permissions to ask for.
        play("deny", "grant ACCESS_COARSE_LOCATION ACCESS_FINE_LOCATION");
        // This time enable asks, and refusing that prompt gives -997.
        assertEquals(rejected("enable", "-997", "用户取消授权"), last(play("Bluetooth.enable()", "deny")));

        play(ALL_PERMISSIONS, "location off", "Bluetooth.enable()");
        assertEquals(rejected("enable", "-996", "取消开启定位"), last(play("dialog cancel")));
        play("location on", "Bluetooth.enable()");
        // Result 0 is Activity.RESULT_CANCELED from the Bluetooth request.
        assertEquals(rejected("enable", "-995", "取消开启蓝牙"), last(play("result 0")));
    }

    @Test
    public void authorizationAndServiceChecksFollowThePhone() {
        // ACCESS_COARSE_LOCATION is held back, which is enough for isLocationAuthorized to report
        // false.
        play("grant BLUETOOTH BLUETOOTH_ADMIN ACCESS_FINE_LOCATION", "location off");
        assertEquals(List.of(resolved("isBluetoothAuthorized", true), resolved("isLocationAuthorized", false),
                        resolved("isBluetoothServiceEnabled", false), resolved("isLocationServiceEnabled", false)),
                play("Bluetooth.isBluetoothAuthorized()", "Bluetooth.isLocationAuthorized()",
                        "Bluetooth.isBluetoothServiceEnabled()", "Bluetooth.isLocationServiceEnabled()"));

        play("grant ACCESS_COARSE_LOCATION", "bluetooth on", "location on");
        assertEquals(List.of(resolved("isLocationAuthorized", true), resolved("isBluetoothServiceEnabled", true),
                        resolved("isLocationServiceEnabled", true)),
                play("Bluetooth.isLocationAuthorized()", "Bluetooth.isBluetoothServiceEnabled()", "Bluetooth.isLocationServiceEnabled()"));
    }

    @Test
    public void openBluetoothServiceAsksAndAnswersByTheResult() {
        // Bluetooth is off, so the call only prints the enable request and waits for its result.
        assertEquals(List.of(ENABLE_BLUETOOTH), play("Bluetooth.openBluetoothService()"));
        assertEquals(List.of(rejected("openBluetoothService", "-995", "取消开启蓝牙")), play("result 0"));
        play("Bluetooth.openBluetoothService()");
        assertEquals(List.of(resolved("openBluetoothService", true)), play("bluetooth on", "result -1"));
        // With Bluetooth already on, the call resolves at once without asking.
        assertEquals(List.of(resolved("openBluetoothService", true)), play("Bluetooth.openBluetoothService()"));
    }

    @Test
    public void openLocationServiceAsksAndAnswersByTheLocationService() {
        // Location is on after launch, so no settings screen is needed.
        assertEquals(List.of(resolved("openLocationService", true)), play("Bluetooth.openLocationService()"));
        play("location off");
        assertEquals(List.of(LOCATION_SETTINGS), play("Bluetooth.openLocationService()"));
        // The answer follows the location service, not the result code: RESULT_OK still rejects
        // because location stayed off.
        assertEquals(List.of(rejected("openLocationService", "-996", "取消开启定位")), play("result -1"));
        play("Bluetooth.openLocationService()", "location on");
        // RESULT_CANCELED resolves, because location was switched on in the meantime.
        assertEquals(List.of(resolved("openLocationService", true)), play("result 0"));
    }

    @Test
    public void requirePermissionsAsksOnAFreshInstallAndAgainAfterARefusal() {
        // The request also names ACCESS_BACKGROUND_LOCATION, beyond the four permissions that the
        // state check uses.
        assertEquals(List.of("{\"permissionRequest\":[\"android.permission.ACCESS_COARSE_LOCATION\",\"android.permission.ACCESS_FINE_LOCATION\","
                        + "\"android.permission.BLUETOOTH\",\"android.permission.BLUETOOTH_ADMIN\",\"android.permission.ACCESS_BACKGROUND_LOCATION\"]}"),
                play("Bluetooth.requireLocationPermission()"));
        assertEquals(List.of(rejected("requireLocationPermission", "-997", "用户取消授权")), play("deny"));
        // After a refusal the method asks again rather than rejecting straight away.
        play("Bluetooth.requireLocationPermission()");
        assertEquals(List.of(resolved("requireLocationPermission", true)), play("allow"));
        assertEquals(List.of(resolved("requireBluetoothPermission", true)), play("Bluetooth.requireBluetoothPermission()"));
    }

    @Test
    public void anActivityResultListenerTakesOnlyItsOwnRequestCodeAndOnlyOnce() {
        List<Integer> results = new ArrayList<>();
        ModuleActivityEventListner listener = new ModuleActivityEventListner(app.context()) {
            @Override
            public void onActivityResult(Activity activity, int resultCode, Intent data) {
                results.add(resultCode);
            }
        };
        // The three results below are fed straight to the React context, as an activity would hand
        // them on.
        listener.startActivityForResult(new Intent(Settings.ACTION_SETTINGS));
        // A different request code is ignored, the first matching result (8) is delivered, and the
        // repeat (9) is dropped.
        app.context().onActivityResult(null, listener.requestCode + 1, 7, null);
        app.context().onActivityResult(null, listener.requestCode, 8, null);
        app.context().onActivityResult(null, listener.requestCode, 9, null);

        assertEquals(List.of(8), results);
    }

    @Test
    public void isLocationFirstTimeCheckIsTrueTheFirstTimeOnly() {
        // The second helper sees false, so the first check is remembered outside the helper
        // object.
        assertTrue(new PermissionsHelper(app.context()).isLocationFirstTimeCheck());
        assertFalse(new PermissionsHelper(app.context()).isLocationFirstTimeCheck());
    }

    /**
     * State events reach only the application the controller was made in, which may be this
     * test's or not (BluetoothStateEventsTest tests them): they are left out here.
     */
    private List<String> play(String... lines) {
        List<String> out = new ArrayList<>(app.play(lines));
        out.removeIf(printed -> printed.startsWith("{\"event\":\"onBluetoothStateChanged\""));
        return out;
    }

    /** What the controller sees when no scan result came for five seconds. */
    private static void fiveSecondsPass() throws Exception {
        // Moving both timestamps back 5001 ms, one more than five seconds, makes both recorded
        // times look just over five seconds old.
        for (String name : new String[] { "mLastReplaceCacheTime", "mLastScanTime" }) {
            Field field = BluetoothController.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setLong(BluetoothController.sharedInstance(), field.getLong(BluetoothController.sharedInstance()) - 5001);
        }
    }

    private static String newAddress() {
        return String.format("00:AA:BB:CC:DD:%02X", ++addresses);
    }

    private static String last(List<String> out) {
        return out.get(out.size() - 1);
    }

    private static JSONObject resolved(List<String> out) throws JSONException {
        return new JSONObject(last(out));
    }

    private static JSONObject find(JSONArray results, String mac) throws JSONException {
        for (int i = 0; i < results.length(); i++) {
            if (results.getJSONObject(i).getString("mac").equals(mac)) {
                return results.getJSONObject(i);
            }
        }
        throw new AssertionError(mac + " is not in " + results);
    }

    private static String returned(int state) {
        return "{\"call\":\"Bluetooth.state\",\"return\":" + state + "}";
    }

    private static String resolved(String method, boolean value) {
        return "{\"call\":\"Bluetooth." + method + "\",\"resolve\":" + value + "}";
    }

    private static String rejected(String method, String code, String message) {
        return "{\"call\":\"Bluetooth." + method + "\",\"reject\":{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}}";
    }
}
