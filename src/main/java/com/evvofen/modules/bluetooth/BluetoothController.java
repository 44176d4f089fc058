/*
 * Wraps Android Bluetooth LE scanning in one process-wide controller that decides whether scanning
 * is possible, runs an unfiltered scan with default settings, and passes results to weakly held
 * listeners. state() reports the first failing check among location permission, Bluetooth
 * permission, location service and Bluetooth service. A broadcast receiver for adapter and
 * location-provider changes stops the scan, restarts it only when the state is AVAILABLE, and
 * tells state listeners. Each result is stored by device address in a pair of rotating maps, so
 * getCachedResults() covers about the last two 5-second windows. Listener lists hold
 * WeakReferences and weakIteration drops cleared entries while it walks them.
 */
package com.evvofen.modules.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.Log;

import com.evvofen.MainApplication;
import com.evvofen.modules.utils.PermissionsHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BluetoothController {

    /**
     * The int values let callers pass the state as a number: 0 means scanning can run, and each
     * negative value names the check in state() that failed.
     */
    public enum State {
        AVAILABLE(0),
        LOCATION_NO_AUTH(-1),
        BLUETOOTH_NO_AUTH(-2),
        LOCATION_SERVICE_NOT_AVAILABLE(-3),
        BLUETOOTH_SERVICE_NOT_AVAILABLE(-4),
        UNKNOWN(-5);

        private final int mValue;
        State(int value) { mValue = value; }
        public int getValue() { return mValue; }
    }

    private static final String TAG = "BluetoothController";
    private final StateReceiver mStateReceiver = new StateReceiver();
    private boolean mForceStop;

    /**
     * The holder class is initialised on first access, so the JVM creates exactly one controller;
     * its constructor registers a receiver on the application context, so that context must exist
     * by then.
     */
    public static BluetoothController sharedInstance() {
        return InstanceSingleton.INSTANCE;
    }

    private static class InstanceSingleton {
        private static final BluetoothController INSTANCE = new BluetoothController();
    }

    /**
     * Creating the instance registers the state receiver and tries to start scanning at once, so
     * the first sharedInstance() call may begin a scan. Nothing starts if the scanner or the state
     * is not available.
     */
    private BluetoothController() {
        mForceStop = false;
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        getContext().registerReceiver(mStateReceiver, filter);
        startScan();
    }

    @Override
    protected void finalize() throws Throwable {
        Context context = getContext();
        context.unregisterReceiver(mStateReceiver);
        super.finalize();
    }

    // -----------------------------
    // = 外观
    // -----------------------------

    private Context getContext() {
        return MainApplication.sharedInstance();
    }

    public void onStateChange(StateListener observer) {

        this.onStateChange(observer, false);
    }

    /**
     * Listeners are held weakly, so the caller must keep its own strong reference or it stops
     * being notified once collected. With triggerOnce the current state is delivered at once,
     * before any broadcast arrives.
     */
    public void onStateChange(StateListener observer, boolean triggerOnce) {

        if (observer == null) {
            return;
        }

        this.mStateListeners.add(new WeakReference<>(observer));

        if (triggerOnce) {
            observer.onChange(this.state());
        }
    }

    /**
     * Each lookup is null-checked, so this returns null when there is no Bluetooth service or
     * adapter, and also while Bluetooth is off, since the adapter then has no LE scanner.
     */
    private BluetoothLeScanner getLeScanner() {

        final BluetoothManager bluetoothManager =
                (BluetoothManager) this.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        return bluetoothAdapter == null ? null : bluetoothAdapter.getBluetoothLeScanner();
    }

    private long mLastReplaceCacheTime = 0;
    /**
     * Milliseconds; used both for rotating the result cache and for deciding in resetOrNot whether
     * scanning has gone quiet.
     */
    private final int REPLACE_CACHE_INTERVAL = 5000;
    /**
     * Null until the first result arrives; mLastCache holds the window before it.
     */
    private ConcurrentHashMap<String, ScanResult> mCache;
    private Map<String, ScanResult> mLastCache;
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            final String macAddress = result.getDevice().getAddress();
            Log.d(TAG, "onScan: " + macAddress);

            long nowTimestamp = (new Date()).getTime();
            mLastScanTime = nowTimestamp;

            // Because mLastReplaceCacheTime starts at 0, the first result always creates a map.
            // Example: results from t=1000 to t=6000 share one map; a result at t=6001 moves it to
            // mLastCache and starts a new one. Rotation happens only when a result arrives, so
            // with no traffic the old entries stay.
            if (nowTimestamp - mLastReplaceCacheTime > REPLACE_CACHE_INTERVAL) {

                mLastCache = mCache;
                mCache = new ConcurrentHashMap<>();
                mLastReplaceCacheTime = nowTimestamp;
            }

            // A later result for the same address replaces the earlier one, so each device keeps
            // only its latest advertisement per window.
            mCache.put(macAddress, result);

            BluetoothController.this.weakIteration(
                    BluetoothController.this.mScanListeners.iterator(),
                    observer -> observer.onScan(result));
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);

            // Only these three codes stop the scan and reach listeners; any other code, such as a
            // scan already running with this callback, is just logged.
            if (errorCode == SCAN_FAILED_APPLICATION_REGISTRATION_FAILED
                    || errorCode == SCAN_FAILED_INTERNAL_ERROR
                    || errorCode == SCAN_FAILED_FEATURE_UNSUPPORTED) {

                stopScan();

                BluetoothController.this.weakIteration(
                        BluetoothController.this.mScanListeners.iterator(),
                        observer -> observer.onError(errorCode));
            }
            Log.e(TAG, "scanError: " + errorCode);
        }
    };

    private long mLastScanTime = 0;

    /**
     * The previous window is copied first, so for an address seen in both, the current window's
     * result wins. The map is new on each call and is empty before any result.
     */
    public Map<String, ScanResult> getCachedResults() {

        Map<String, ScanResult> results = new HashMap<>();

        if (mLastCache != null)
            results.putAll(mLastCache);

        if (mCache != null)
            results.putAll(mCache);

        return results;
    }

    /**
     * Example: last result at t=10000; a call at t=16000 gives 6000 > 5000, so the scan restarts
     * and true is returned; at t=14000 it returns false unless forced. True only means a restart
     * was tried, since startScan may return without scanning.
     */
    public boolean resetOrNot(boolean force) {

        long now = (new Date()).getTime();

        if (force || now - mLastScanTime > REPLACE_CACHE_INTERVAL) {

            stopScan();
            startScan();
            return true;
        } else {
            return false;
        }
    }

    @SuppressLint("MissingPermission")
    public void startScan() {

        // The checks run in order: the stop flag, then the scanner, then the state; a null filter
        // list means every advertisement is reported.
        if (mForceStop) {
            stopScan();
            return;
        }
        Log.i(TAG, "startScan");

        BluetoothLeScanner bluetoothLeScanner = this.getLeScanner();
        if (bluetoothLeScanner == null) {
            return;
        }

        if (this.state() != State.AVAILABLE) {
            return;
        }

        ScanSettings settings = new ScanSettings.Builder().build();
        bluetoothLeScanner.startScan(null, settings, this.mScanCallback);
    }

    // -----------------------------
    // = 扫描
    // -----------------------------

    private final List<WeakReference<ScanListener>> mScanListeners = new ArrayList<>();

    /**
     * The new listener is held weakly, so it is notified only while something else keeps it alive.
     */
    public void onScan(ScanListener listener) {

        // Drop listeners that have already been collected
        this.weakIteration(this.mScanListeners.iterator(), observer -> {});

        this.mScanListeners.add(new WeakReference<>(listener));
    }

    // -----------------------------
    // = 停止
    // -----------------------------

    @SuppressLint("MissingPermission")
    public void stopScan() {

        // Called before each restart; with no scanner it returns without doing anything.
        Log.i(TAG, "stopScan");
        BluetoothLeScanner bluetoothLeScanner = this.getLeScanner();
        if (bluetoothLeScanner == null) {
            return;
        }

        bluetoothLeScanner.stopScan(this.mScanCallback);
    }

    // -----------------------------
    // = 状态
    // -----------------------------
    private final List<WeakReference<StateListener>> mStateListeners = new ArrayList<>();

    /**
     * Works on the shared controller instead of the broadcast context. Stopping first keeps a scan
     * from running after the state leaves AVAILABLE, and makes the restart begin a new scan.
     */
    public static class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final BluetoothController controller = BluetoothController.sharedInstance();
            final State newState = controller.state();

            controller.stopScan();
            switch (newState) {
                case AVAILABLE:
                    controller.startScan();
                    break;
                default:
                    break;
            }

            Log.d(TAG, "state changed to " + newState.name());
            // Every broadcast reaches state listeners, even when the computed state has not
            // changed.
            controller.weakIteration(
                    BluetoothController.sharedInstance().mStateListeners.iterator(),
                    observer -> {
                        observer.onChange(newState);
                    });

        }
    }

    public interface ScanListener {
        void onScan(ScanResult result);

        void onError(int code);
    }

    public interface StateListener {

        void onChange(State newState);
    }

    /**
     * Each check returns early, so only the first failing condition is reported; both coarse and
     * fine location must be granted, and likewise both Bluetooth permissions.
     */
    public State state() {

        State state = State.UNKNOWN;

        PermissionsHelper helper = new PermissionsHelper(this.getContext());

        // 检查位置权限
        boolean hasLocationPermission =
                helper.permissionStateFor(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        helper.permissionStateFor(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (!hasLocationPermission) {
            return State.LOCATION_NO_AUTH;
        }

        // 检查蓝牙权限
        boolean hasBluetoothPermission =
                helper.permissionStateFor(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                        helper.permissionStateFor(Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;

        if (!hasBluetoothPermission) {
            return State.BLUETOOTH_NO_AUTH;
        }

        // 检查位置服务
        if (!helper.isLocationServiceEnabled()) {
            return State.LOCATION_SERVICE_NOT_AVAILABLE;
        }

        // 检测蓝牙服务
        if (!helper.isBluetoothServiceEnabled()) {
            return State.BLUETOOTH_SERVICE_NOT_AVAILABLE;
        }

        return State.AVAILABLE;
    }

    /**
     * Cleared references are removed through the iterator so the list shrinks in place; live
     * listeners run in the order they were added, and an empty action only prunes.
     */
    private <O> void weakIteration(Iterator<WeakReference<O>> iterator, WeakRunnable<O> f) {

        while (iterator.hasNext()) {

            O observer = iterator.next().get();
            if (observer == null) {
                iterator.remove();
            } else {
                f.run(observer);
            }
        }
    }

    /**
     * Action applied to each listener that is still alive during weakIteration.
     */
    private interface WeakRunnable<O> {
        void run(O observer);
    }
}
