package com.evvofen;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.evvofen.modules.utils.Worker;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JSBridge;
import com.facebook.react.bridge.ReactApplicationContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The start: launches the app under Robolectric from its manifest, as Android does (MainApplication,
 * then MainActivity, which brings up the React instance), then plays the app's JavaScript and the
 * phone's user, one line of standard input at a time. After each line it runs what became due on the
 * main looper and lets background steps settle, then prints, one JSON line each, what reached JS
 * (callback invocations, promise settlements, synchronous return values, events) and what the app
 * showed (activities started, permission requests, dialogs, notifications). Android's log goes to
 * standard error. The lines:
 * <pre>
 *   Module.method(json, ...)        a JS call; callbacks and promises are left out
 *   Module                          the module's constants
 *   grant PERMISSION ...            grant permissions (android.permission. may be left out)
 *   allow | deny                    answer the last permission request
 *   bluetooth on|off                turn Bluetooth on or off, with the broadcast Android sends
 *   location on|off                 turn the location service on or off, with its broadcast
 *   advertise MAC NAME RSSI [HEX]   a BLE device advertises nearby (HEX: more advertising data)
 *   result CODE                     answer the last activity started for result (-1 OK, 0 cancelled)
 *   dialog positive|negative|cancel press a button of the last dialog, or cancel it
 *   broadcast ACTION                send a broadcast
 *   wait MILLISECONDS               let time pass
 *   launch [KEY=VALUE ...]          launch MainActivity again with string extras
 *   property KEY VALUE              set a system property
 *   installs on|off                 let this app install other apps, or not
 * </pre>
 * Named so that surefire does not take it for a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final Pattern JS_CALL = Pattern.compile("([A-Z]\\w*)(?:\\.(\\w+)\\((.*)\\))?");

    private MainActivity activity;
    private Intent lastForResult;
    private Intent lastPermissionRequest;
    private AlertDialog lastDialog;
    private Map<Integer, Notification> notifications = new HashMap<>();

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws IOException {
        ShadowLog.stream = System.err;
        launch(new Intent()).forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            play(line).forEach(System.out::println);
        }
    }

    /** Launches the app as the start does, inside a Robolectric test. */
    public static Start launch() {
        Start start = new Start();
        start.launch(new Intent());
        return start;
    }

    private List<String> launch(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return settle();
    }

    public ReactApplicationContext context() {
        return ((ReactApplication) app()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /** Plays the lines in turn and returns what they printed. */
    public List<String> play(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(playLine(line.trim()));
        }
        return out;
    }

    private List<String> playLine(String line) {
        try {
            if (!line.isEmpty() && !line.startsWith("#")) {
                act(line, line.split("\\s+"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            List<String> out = settle();
            out.add(0, json("error", e.toString()));
            return out;
        }
        return settle();
    }

    private void act(String line, String[] words) throws Throwable {
        switch (words[0]) {
            case "grant":
                shadowOf(app()).grantPermissions(permissions(words));
                break;
            case "allow":
            case "deny":
                answerPermissionRequest(words[0].equals("allow"));
                break;
            case "bluetooth":
                shadowOf(adapter()).setEnabled(on(words[1]));
                app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                        on(words[1]) ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
                break;
            case "location":
                shadowOf(app().getSystemService(LocationManager.class)).setLocationEnabled(on(words[1]));
                app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
                break;
            case "advertise":
                advertise(words[1], words[2], Integer.parseInt(words[3]), words.length > 4 ? words[4] : "");
                break;
            case "result":
                answer(lastForResult, Integer.parseInt(words[1]), null);
                lastForResult = null;
                break;
            case "dialog":
                pressDialog(words[1]);
                break;
            case "broadcast":
                app().sendBroadcast(new Intent(words[1]));
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
                break;
            case "launch":
                Intent intent = new Intent(app(), MainActivity.class);
                for (int i = 1; i < words.length; i++) {
                    String[] extra = words[i].split("=", 2);
                    intent.putExtra(extra[0], extra[1]);
                }
                activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
                break;
            case "property":
                ShadowSystemProperties.override(words[1], words[2]);
                break;
            case "installs":
                shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(on(words[1]));
                break;
            default:
                Matcher call = JS_CALL.matcher(line);
                if (!call.matches()) {
                    throw new IllegalArgumentException("Not a line the start reads: " + line);
                } else if (call.group(2) == null) {
                    JSBridge.readConstants(context(), call.group(1));
                } else {
                    JSBridge.call(context(), call.group(1), call.group(2), new JSONArray("[" + call.group(3) + "]"));
                }
        }
    }

    private void answerPermissionRequest(boolean allow) {
        String[] permissions = waiting(lastPermissionRequest).getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(app()).grantPermissions(permissions);
        } else {
            // After a refusal, Android's rationale check answers true for these permissions.
            for (String permission : permissions) {
                shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            }
        }
        answer(lastPermissionRequest, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        lastPermissionRequest = null;
    }

    private void answer(Intent request, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(waiting(request), resultCode, data);
    }

    private static Intent waiting(Intent request) {
        if (request == null) {
            throw new IllegalStateException("Nothing is waiting for that answer");
        }
        return request;
    }

    private void advertise(String mac, String name, int rssi, String moreData) throws IOException {
        BluetoothAdapter adapter = adapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        byte[] nameBytes = name.getBytes(UTF_8);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        // Flags, then the complete local name, then any more advertising data.
        record.write(new byte[] { 2, 1, 6, (byte) (nameBytes.length + 1), 9 });
        record.write(nameBytes);
        record.write(HexFormat.of().parseHex(moreData));
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), rssi,
                SystemClock.elapsedRealtimeNanos());
        if (adapter.isEnabled()) {
            for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    private void pressDialog(String what) {
        if (lastDialog == null || !lastDialog.isShowing()) {
            throw new IllegalStateException("No dialog is showing");
        } else if (what.equals("cancel")) {
            lastDialog.cancel();
        } else {
            lastDialog.getButton(what.equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE)
                    .performClick();
        }
    }

    /** Runs what became due, lets background steps settle, and returns what was shown since. */
    private List<String> settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            looper.idle();
            waitForWorkers();
        } while (!looper.isIdle());

        List<String> out = new ArrayList<>(context().takeMessagesToJS());
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                out.add(json("permissionRequest", intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            } else {
                out.add(json("activity", fields("action", intent.getAction(), "data", intent.getDataString())));
            }
        }
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                lastPermissionRequest = started.intent;
            } else {
                lastForResult = started.intent;
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            out.add(json("dialog", fields("title", String.valueOf(shadowOf(dialog).getTitle()),
                    "message", String.valueOf(shadowOf(dialog).getMessage()))));
        }
        Map<Integer, Notification> shown = new HashMap<>();
        for (StatusBarNotification posted : app().getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification notification = posted.getNotification();
            shown.put(posted.getId(), notification);
            if (notifications.get(posted.getId()) != notification) {
                out.add(json("notification", fields("id", posted.getId(),
                        "title", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)),
                        "text", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)),
                        "number", notification.number)));
            }
        }
        for (Integer id : notifications.keySet()) {
            if (!shown.containsKey(id)) {
                out.add(json("notificationCancelled", id));
            }
        }
        notifications = shown;
        return out;
    }

    /**
     * Waits until every background Worker has ended or waits in a step for its answer, three checks
     * in a row: a step that was just answered still shows as waiting until its thread wakes.
     */
    private static void waitForWorkers() {
        for (int quiet = 0; quiet < 3; ) {
            List<Map.Entry<Thread, StackTraceElement[]>> workers = Thread.getAllStackTraces().entrySet().stream()
                    .filter(thread -> thread.getKey() instanceof Worker && thread.getKey().isAlive()).collect(Collectors.toList());
            if (workers.isEmpty()) {
                return;
            }
            boolean waiting = workers.stream().allMatch(thread -> thread.getKey().getState() == Thread.State.WAITING
                    && Arrays.stream(thread.getValue()).anyMatch(frame ->
                    frame.getClassName().equals(Worker.Event.class.getName()) && frame.getMethodName().equals("await")));
            quiet = waiting ? quiet + 1 : 0;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static BluetoothAdapter adapter() {
        return app().getSystemService(BluetoothManager.class).getAdapter();
    }

    private static boolean on(String word) {
        if (!word.equals("on") && !word.equals("off")) {
            throw new IllegalArgumentException("on or off, not " + word);
        }
        return word.equals("on");
    }

    private static String[] permissions(String[] words) {
        String[] permissions = new String[words.length - 1];
        for (int i = 1; i < words.length; i++) {
            permissions[i - 1] = words[i].contains(".") ? words[i] : "android.permission." + words[i];
        }
        return permissions;
    }

    private static Map<String, Object> fields(Object... keysAndValues) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            fields.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return fields;
    }

    private static String json(String key, Object value) {
        return JSBridge.toJson(new JSONObject(Map.of(key, JSONObject.wrap(value))));
    }
}
