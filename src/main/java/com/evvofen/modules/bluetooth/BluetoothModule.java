/*
 * A React Native native module that gives JavaScript control of Bluetooth scanning and of the
 * permissions and system services that scanning needs. The BluetoothController shared instance
 * holds the scan and adapter state. This module forwards start, stop and reset calls to it, turns
 * its cached ScanResult values into JS maps, and relays adapter state changes as
 * onBluetoothStateChanged events through a listener registered in the constructor. enable chains a
 * permission request, a location-service prompt and a Bluetooth-enable request as Worker events.
 * Each step that fails rejects with its own code from -999 down to -995. The remaining promise
 * methods check or open one piece at a time, all through PermissionsHelper.
 */
package com.evvofen.modules.bluetooth;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH;
import static android.Manifest.permission.BLUETOOTH_ADMIN;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.evvofen.MainApplication;
import com.evvofen.modules.utils.ModuleActivityEventListner;
import com.evvofen.modules.utils.PermissionsHelper;
import com.evvofen.modules.utils.Worker;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BluetoothModule extends ReactContextBaseJavaModule {

    /**
     * Added to requests only on Android Q (API 29) and later. Wherever it appears, it is optional:
     * if it is the only permission missing or refused, no request fails because of it.
     */
    private static final String ACCESS_BACKGROUND_LOCATION = "android.permission.ACCESS_BACKGROUND_LOCATION";
    private static final String TAG = BluetoothModule.class.getSimpleName();
    private static final String MODULE_NAME = "Bluetooth";

    // 处理蓝牙状态变更
    private final BluetoothController.StateListener mStateListener = state -> {
        // The controller state is sent as its integer value, the same number state() returns
        // synchronously, so JS can compare event payloads {state: n} with polled values.
        WritableMap params = Arguments.createMap();
        params.putInt("state", state.getValue());
        sendEvent("onBluetoothStateChanged", params);
    };

    /**
     * Registration happens once for each module instance, so state events reach JS from
     * construction onward without any JS call.
     */
    public BluetoothModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.registerStateListener();
    }

    /**
     * 获取手机蓝牙状态
     *
     * @return 手机蓝牙状态值
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public int state() {
        return BluetoothController.sharedInstance().state().getValue();
    }

    private void registerStateListener() {
        // 监听蓝牙状态变化
        BluetoothController.sharedInstance().onStateChange(mStateListener);
    }

    // 向JS发送事件消息
    private void sendEvent(String eventName, WritableMap params) {
        // Events go through RCTDeviceEventEmitter, so JS subscribes by the event name string
        // passed here.
        this.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * 按需重置扫描数据
     *
     * @param force true, 强制重置
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean resetOrNot(boolean force) {
        // The boolean comes straight from the controller. getScanResults reads true from the
        // non-forced call as a signal to wait before reading the cache.
        return BluetoothController.sharedInstance().resetOrNot(force);
    }

    /**
     * 开始蓝牙扫描
     */
    @ReactMethod
    public void startScan() {
        Log.i(this.getClass().getName(), "native startScan");
        BluetoothController.sharedInstance().startScan();
    }

    /**
     * 停止蓝牙扫描
     */
    @ReactMethod
    public void stopScan() {
        BluetoothController.sharedInstance().stopScan();
    }

    /**
     * 获取蓝牙扫描结果
     *
     * @param promise resolve方法结构：扫描结果数组
     */
    @ReactMethod
    public void getScanResults(Promise promise) {
        // The runnable reads the cache only when it runs, so a delayed run sees whatever the
        // controller holds after the reset. A null cache resolves an empty array, and entries that
        // parse to null are skipped.
        BluetoothController controller = BluetoothController.sharedInstance();
        Runnable runnable = () -> {
            Map<String, ScanResult> results = controller.getCachedResults();
            WritableNativeArray array = new WritableNativeArray();
            if (results != null) {
                for (ScanResult result : results.values()) {
                    WritableNativeMap map = parseScanResult(result);
                    if (map != null) {
                        array.pushMap(map);
                    }
                }
            }
            promise.resolve(array);
        };
        // If the controller reports a reset, the read waits 2000 ms, so the promise resolves about
        // two seconds later. Otherwise it resolves at once. new Handler() binds to the looper of
        // the thread that called this method.
        if (controller.resetOrNot(false)) {
            new Handler().postDelayed(runnable, 2000);
        } else {
            runnable.run();
        }
    }

    /**
     * 启用蓝牙功能：申请权限（GPS定位和蓝牙），开启GPS定位，开启蓝牙
     *
     * @param promise resolve方法结构：字符串
     */
    @ReactMethod
    public void enable(Promise promise) {
        // Without a current activity, nothing can be requested or shown, so it rejects with -999
        // before touching any permission.
        final ReactActivity activity = (ReactActivity) getCurrentActivity();
        if (activity == null) {
            if (promise != null) {
                promise.reject("-999", "未知错误");
            }
            return;
        }
        final PermissionsHelper helper = new PermissionsHelper(activity);
        List<String> permissions = new ArrayList<>(Arrays.asList(
                ACCESS_COARSE_LOCATION,
                ACCESS_FINE_LOCATION,
                BLUETOOTH,
                BLUETOOTH_ADMIN));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions.add(ACCESS_BACKGROUND_LOCATION);
        }
        // The PERMISSION_DENIED key holds the permissions not yet granted.
        List<String> requirePermissions = helper.permissionStatesFor(permissions).get(PackageManager.PERMISSION_DENIED);
        // A missing background location permission alone requests nothing. For example, with
        // coarse, fine and both Bluetooth permissions granted and only background location denied,
        // the list empties and the permission step calls next() at once.
        if (requirePermissions.size() == 1 && requirePermissions.get(0).equals(ACCESS_BACKGROUND_LOCATION)) {
            requirePermissions.clear();
        }

        List<String> deniedPermissions = new ArrayList<>();
        // The rationale check is also false for a permission never asked for, so only after the
        // first check are permissions whose rationale check returns false removed from the request
        // and collected as denied.
        final boolean firstTime = requirePermissions.size() > 0 && helper.isLocationFirstTimeCheck();
        for (Iterator<String> it = requirePermissions.iterator(); it.hasNext(); ) {
            String permission = it.next();
            if (!firstTime && !activity.shouldShowRequestPermissionRationale(permission)) {
                it.remove();
                deniedPermissions.add(permission);
            }
        }
        // Background location is dropped from the denied list so that its refusal alone never
        // rejects. If fine location was refused after the first check, with no rationale shown, it
        // lands here and the call rejects with -998 before any dialog appears.
        deniedPermissions.remove(ACCESS_BACKGROUND_LOCATION);
        if (deniedPermissions.size() > 0) {
            if (promise != null) {
                promise.reject("-998", "没有足够的权限");
            }
            return;
        }
        // Four events are added in order: request permissions, check location service, check
        // Bluetooth, resolve. Each run either calls next() itself or starts an asynchronous step
        // and calls await(), leaving a later callback to call next() or interrupt(). Every
        // interrupt override rejects with its own code and then calls super.interrupt().
        Worker worker = new Worker(true);
        // 申请定位权限
        worker.addEvent(new Worker.Event() {

            @Override
            protected void interrupt() {
                if (promise != null) {
                    promise.reject("-997", "用户取消授权");
                }
                super.interrupt();
            }

            @Override
            public void run() {
                if (requirePermissions.size() == 0) {
                    this.next();
                } else {
                    // A fresh request code lets the listener tell its own result apart. For any
                    // other code it returns false and leaves that result to other listeners.
                    int requestCode = ModuleActivityEventListner.getRequestCode();
                    activity.requestPermissions(requirePermissions.toArray(new String[0]), requestCode, (reqCode, resultPermissions, grantResults) -> {
                        if (reqCode == requestCode) {
                            // result starts false when the result array is empty, so an empty
                            // answer interrupts. Each permission is re-read through the helper,
                            // not taken from grantResults, and background location always counts
                            // as granted. For example, [FINE granted, BLUETOOTH denied] stops at
                            // BLUETOOTH, which gives false, then -997.
                            boolean result = resultPermissions.length > 0;
                            for (String resultPermission : resultPermissions) {
                                result = helper.permissionStateFor(resultPermission) == PackageManager.PERMISSION_GRANTED || resultPermission.equals(ACCESS_BACKGROUND_LOCATION);
                                if (!result) {
                                    break;
                                }
                            }
                            if (result) {
                                this.next();
                            } else {
                                this.interrupt();
                            }
                            // In React Native's PermissionListener, returning true lets the
                            // activity remove this listener once its request has been handled.
                            return true;
                        }
                        return false;
                    });
                    // The step pauses here. It resumes only through next() or interrupt() inside
                    // the permission callback above.
                    this.await();
                }
            }
        });
        // 核查定位服务是否已开启
        worker.addEvent(new Worker.Event() {

            @Override
            protected void interrupt() {
                if (promise != null) {
                    promise.reject("-996", "取消开启定位");
                }
                super.interrupt();
            }
            @Override
            public void run() {
                if (helper.isLocationServiceEnabled()) {
                    this.next();
                } else {
                    // The dialog is built inside a post to the main looper because Android views
                    // and dialogs must be created on the UI thread, whatever thread run() is on.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        new AlertDialog.Builder(activity)
                                .setTitle("提示")
                                .setMessage("职场家需要使用您的位置信息，请打开定位服务\n点击确认打开设置中心")
                                .setPositiveButton("确定", (dialog, which) -> {
                                    new BtActivityEventListener() {
                                        @Override
                                        public void onActivityResult(Activity activity, int resultCode, Intent data) {
                                            // The outcome rests on re-checking the location
                                            // service after returning from settings, not on
                                            // resultCode.
                                            if (helper.isLocationServiceEnabled()) {
                                                // 稍作延迟后再继续
                                                new Handler(Looper.getMainLooper()).postDelayed(() -> next(), 250);
                                            } else {
                                                interrupt();
                                            }
                                        }
                                    }.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                })
                                .setOnCancelListener(dialog -> {
                                    // Back or an outside touch cancels the dialog and rejects with
                                    // -996. The positive button dismisses without cancelling, so
                                    // on that path only the settings callback decides between
                                    // next() and interrupt().
                                    this.interrupt();
                                })
                                .setOnDismissListener(dialog -> {
                                    Log.i("setOnDismissListener", "dismiss");
                                })
                                .create().show();
                    });
                    this.await();
                }
            }
        });
        // 核查蓝牙服务是否已开启
        worker.addEvent(new Worker.Event() {

            @Override
            protected void interrupt() {
                if (promise != null) {
                    promise.reject("-995", "取消开启蓝牙");
                }
                super.interrupt();
            }

            @Override
            public void run() {
                // When Bluetooth is off, the system enable request is shown. Its result callback
                // decides whether the chain goes on.
                if (!helper.isBluetoothServiceEnabled()) {
                    new BtActivityEventListener() {
                        @Override
                        public void onActivityResult(Activity activity, int resultCode, Intent data) {
                            // Any other code calls neither, so the step stays waiting.
                            switch (resultCode) {
                                case Activity.RESULT_CANCELED://取消
                                    interrupt();
                                    break;
                                case Activity.RESULT_OK://成功
                                    next();
                                    break;
                            }
                        }
                    }.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                    this.await();
                } else {
                    this.next();
                }

            }
        });
        // 回执
        worker.addEvent(new Worker.Event() {
            // The last event overrides only next(). It resolves the promise with a fixed message
            // before calling super.next(), so the promise resolves only after every earlier step
            // has advanced.
            @Override
            public void next() {
                if (promise != null) {
                    promise.resolve("蓝牙及定位已开启");
                }
                super.next();
            }
        });
        // The Worker is started only after all four events have been added.
        worker.start();
    }

    /**
     * 核查蓝牙权限
     *
     * @param promise resovle方法结构 true
     */
    @ReactMethod
    public void isBluetoothAuthorized(Promise promise) {
        // This only reads state, so the application context is enough. Both Bluetooth permissions
        // must be granted for true.
        Context context = MainApplication.sharedInstance();
        final PermissionsHelper helper = new PermissionsHelper(context);
        promise.resolve(helper.permissionStateFor(BLUETOOTH) == PackageManager.PERMISSION_GRANTED && helper.permissionStateFor(BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 核查定位权限
     *
     * @param promise resovle方法结构 true
     */
    @ReactMethod
    public void isLocationAuthorized(Promise promise) {
        Context context = MainApplication.sharedInstance();
        final PermissionsHelper helper = new PermissionsHelper(context);
        // Background location is not checked here, even though requireLocationPermission requests
        // it on Q and later.
        promise.resolve(helper.permissionStateFor(ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && helper.permissionStateFor(ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 核查是否开启蓝牙功能
     */
    @ReactMethod
    public void isBluetoothServiceEnabled(Promise promise) {
        Context context = MainApplication.sharedInstance();
        final PermissionsHelper helper = new PermissionsHelper(context);
        promise.resolve(helper.isBluetoothServiceEnabled());
    }

    /**
     * 核查是否开启GPS定位功能
     */
    @ReactMethod
    public void isLocationServiceEnabled(Promise promise) {
        Context context = MainApplication.sharedInstance();
        final PermissionsHelper helper = new PermissionsHelper(context);
        promise.resolve(helper.isLocationServiceEnabled());
    }

    /**
     * 开启蓝牙功能
     *
     * @param promise resovle方法结构 boolean
     */
    @ReactMethod
    public void openBluetoothService(Promise promise) {
        Context context = MainApplication.sharedInstance();
        final PermissionsHelper helper = new PermissionsHelper(context);
        // When Bluetooth is already on, it resolves true without starting any activity.
        if (helper.isBluetoothServiceEnabled()) {
            if(promise != null) {
                promise.resolve(true);
            }
        } else {
            new BtActivityEventListener() {
                @Override
                public void onActivityResult(Activity activity, int resultCode, Intent data) {
                    // Only Activity.RESULT_OK resolves. Every other code rejects with "-995", the
                    // same code enable uses.
                    if (resultCode == Activity.RESULT_OK) {
                        if (promise != null) {
                            promise.resolve(true);
                        }
                    } else {
                        if(promise != null) {
                            promise.reject("-995", "取消开启蓝牙");
                        }
                    }
                }
            }.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    /**
     * 开启GPS定位功能
     *
     * @param promise resovle方法结构 boolean
     */
    @ReactMethod
    public void openLocationService(Promise promise) {
        Context context = MainApplication.sharedInstance();
        final PermissionsHelper helper = new PermissionsHelper(context);
        if (helper.isLocationServiceEnabled()) {
            if(promise != null) {
                promise.resolve(true);
            }
        } else {
            new BtActivityEventListener() {
                @Override
                public void onActivityResult(Activity activity, int resultCode, Intent data) {
                    // Unlike openBluetoothService, the outcome rests on re-checking the location
                    // service after settings closes, not on resultCode. Enabling location and
                    // pressing back still resolves true.
                    if (helper.isLocationServiceEnabled()) {
                        if (promise != null) {
                            promise.resolve(true);
                        }
                    } else {
                        if(promise != null) {
                            promise.reject("-996", "取消开启定位");
                        }
                    }
                }
            }.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /**
     * 申请蓝牙权限
     *
     * @param promise resolve方法结构：boolean
     */
    @ReactMethod
    public void requireBluetoothPermission(Promise promise) {
        // Only the two Bluetooth permissions are requested, so background location never takes
        // part here.
        List<String> permissions = new ArrayList<>(Arrays.asList(
                BLUETOOTH,
                BLUETOOTH_ADMIN));
        this.requirePermissions(permissions, promise);
    }

    /**
     * 申请定位权限
     *
     * @param promise resolve方法结构：boolean
     */
    @ReactMethod
    public void requireLocationPermission(Promise promise) {
        // The list matches the one enable builds, Bluetooth permissions included, so granting
        // location through this call also covers Bluetooth.
        List<String> permissions = new ArrayList<>(Arrays.asList(
                ACCESS_COARSE_LOCATION,
                ACCESS_FINE_LOCATION,
                BLUETOOTH,
                BLUETOOTH_ADMIN));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions.add(ACCESS_BACKGROUND_LOCATION);
        }
        this.requirePermissions(permissions, promise);
    }

    public void requirePermissions(List<String> permissions, Promise promise) {
        Context context = MainApplication.sharedInstance();
        final PermissionsHelper helper = new PermissionsHelper(context);
        final ReactActivity activity = (ReactActivity) getCurrentActivity();
        if (activity == null) {
            if (promise != null) {
                promise.reject("-999", "未知错误");
            }
            return;
        }
        List<String> requirePermissions = helper.permissionStatesFor(permissions).get(PackageManager.PERMISSION_DENIED);
        if (requirePermissions.size() == 1 && requirePermissions.get(0).equals(ACCESS_BACKGROUND_LOCATION)) {
            requirePermissions.clear();
        }

        List<String> deniedPermissions = new ArrayList<>();
        final boolean firstTime = requirePermissions.size() > 0 && helper.isLocationFirstTimeCheck();
        for (Iterator<String> it = requirePermissions.iterator(); it.hasNext(); ) {
            String permission = it.next();
            if (!firstTime && !activity.shouldShowRequestPermissionRationale(permission)) {
                it.remove();
                deniedPermissions.add(permission);
            }
        }
        deniedPermissions.remove(ACCESS_BACKGROUND_LOCATION);
        if (requirePermissions.size() == 0) {
            if (promise != null) {
                promise.resolve(true);
            }
        } else {
            int requestCode = ModuleActivityEventListner.getRequestCode();
            // The result check matches enable's: the promise resolves true only if every returned
            // permission is granted or is background location. Otherwise it rejects with -997.
            activity.requestPermissions(requirePermissions.toArray(new String[0]), requestCode, (reqCode, resultPermissions, grantResults) -> {
                if (reqCode == requestCode) {
                    boolean result = resultPermissions.length > 0;
                    for (String resultPermission : resultPermissions) {
                        result = helper.permissionStateFor(resultPermission) == PackageManager.PERMISSION_GRANTED || resultPermission.equals(ACCESS_BACKGROUND_LOCATION);
                        if (!result) {
                            break;
                        }
                    }
                    if (result) {
                        if (promise != null) {
                            promise.resolve(true);
                        }
                    } else {
                        if (promise != null) {
                            promise.reject("-997", "用户取消授权");
                        }
                    }
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * A null result gives null, which getScanResults skips. For a non-null result the map always
     * holds name (possibly null), mac, txPower, rssi and "record bytes". uuids, manufacturerData
     * and serviceData are added only when their sources are present.
     */
    private WritableNativeMap parseScanResult(ScanResult result) {
        if (result == null) {
            return null;
        }
        ScanRecord record = result.getScanRecord();
        BluetoothDevice device = result.getDevice();
        WritableNativeMap resultMap = new WritableNativeMap();
        resultMap.putString("name", device.getName());
        resultMap.putString("mac", device.getAddress());
        resultMap.putInt("txPower", result.getTxPower());
        resultMap.putInt("rssi", result.getRssi());
        // The UUIDs come from the device object, not from the advertisement record, and the key is
        // left out when none are returned.
        if (device.getUuids() != null && device.getUuids().length > 0) {
            WritableNativeArray uuidsArray = new WritableNativeArray();
            for (ParcelUuid uuid : device.getUuids()) {
                uuidsArray.pushString(uuid.toString());
            }
            resultMap.putArray("uuids", uuidsArray);
        }
        SparseArray<byte[]> array = record.getManufacturerSpecificData();
        if (array != null) {
            WritableNativeMap manufacturerSpecificData = new WritableNativeMap();
            for (int i = 0; i < array.size(); i++) {
                // Manufacturer IDs are ints, and JS map keys must be strings, so each ID becomes
                // its decimal text. For example, key 1234 is stored under "1234".
                int key = array.keyAt(i);
                byte bytes[] = array.get(key);
                WritableNativeArray value = this.parseBytes(bytes);
                manufacturerSpecificData.putArray("" + key, value);
            }
            resultMap.putMap("manufacturerData", manufacturerSpecificData);
        }

        Map<ParcelUuid, byte[]> data = record.getServiceData();
        if (data != null) {
            WritableNativeMap serviceData = new WritableNativeMap();
            // Each service UUID becomes its canonical string form as the key, and its payload
            // becomes an array of unsigned ints.
            data.keySet().forEach(uuid -> {
                byte[] bytes = data.get(uuid);
                WritableNativeArray value = this.parseBytes(bytes);
                serviceData.putArray(uuid.toString(), value);
            });
            resultMap.putMap("serviceData", serviceData);
        }
        // The whole raw advertisement is also passed on, so JS can parse fields that are not split
        // out above.
        WritableNativeArray bytes = this.parseBytes(record.getBytes());
        resultMap.putArray("record bytes", bytes);
        return resultMap;
    }

    private WritableNativeArray parseBytes(byte[] bytes) {
        if (bytes == null) {
            // Null maps to null, and callers store it as is, so a missing payload reaches JS as
            // null instead of an empty array.
            return null;
        }
        WritableNativeArray value = new WritableNativeArray();
        for (byte item : bytes) {
            // Masking turns Java's signed bytes into 0 to 255. For example, (byte)0xF0 is -16 and
            // is pushed as 240.
            value.pushInt(item & 0xff);
        }
        return value;
    }

    @NonNull
    @Override
    public String getName() {
        // React Native exposes the module to JS under this name, as NativeModules.Bluetooth.
        return MODULE_NAME;
    }

    /**
     * This binds ModuleActivityEventListner to this module's React context, so the anonymous
     * subclasses above only supply onActivityResult before calling startActivityForResult.
     */
    abstract class BtActivityEventListener extends ModuleActivityEventListner {
        BtActivityEventListener() {
            super(BluetoothModule.this.getReactApplicationContext());
        }
    }
}
