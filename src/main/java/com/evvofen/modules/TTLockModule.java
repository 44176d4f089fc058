/*
 * Exposes Bluetooth smart-lock operations from TTLockClient to React Native JavaScript. Scanning
 * goes through scanLock, which clears deviceCache and checks runtime permissions, then
 * startScanLock. Every device found is merged into deviceCache by address, and the whole cache is
 * emitted as an onScanLockSuccess event. initLock accepts only an address already in that cache,
 * so a scan must come first. Its success map returns lockData and lockMac, which every later
 * operation reads back from its options map. Single-shot results go through the JS Callback, while
 * repeated results (scan hits, fingerprint progress) go out as device events.
 */
package com.evvofen.modules;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evvofen.modules.utils.AppUtil;
import com.evvofen.modules.utils.TTLockMessage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.AddFingerprintCallback;
import com.ttlock.bl.sdk.callback.ClearAllFingerprintCallback;
import com.ttlock.bl.sdk.callback.ClearPassageModeCallback;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.CreateCustomPasscodeCallback;
import com.ttlock.bl.sdk.callback.DeleteFingerprintCallback;
import com.ttlock.bl.sdk.callback.DeletePassageModeCallback;
import com.ttlock.bl.sdk.callback.DeletePasscodeCallback;
import com.ttlock.bl.sdk.callback.GetAllValidFingerprintCallback;
import com.ttlock.bl.sdk.callback.GetAllValidPasscodeCallback;
import com.ttlock.bl.sdk.callback.GetBatteryLevelCallback;
import com.ttlock.bl.sdk.callback.GetOperationLogCallback;
import com.ttlock.bl.sdk.callback.GetPassageModeCallback;
import com.ttlock.bl.sdk.callback.InitLockCallback;
import com.ttlock.bl.sdk.callback.ModifyPasscodeCallback;
import com.ttlock.bl.sdk.callback.ResetLockCallback;
import com.ttlock.bl.sdk.callback.ResetPasscodeCallback;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.callback.SetPassageModeCallback;
import com.ttlock.bl.sdk.entity.ControlLockResult;
import com.ttlock.bl.sdk.entity.LockError;
import com.ttlock.bl.sdk.entity.PassageModeConfig;
import com.ttlock.bl.sdk.entity.PassageModeType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered with React Native under the name from getName; the only state shared across calls is
 * the scan cache, written by the scan callback and read by initLock.
 */
public class TTLockModule extends ReactContextBaseJavaModule {

  private ExtendedBluetoothDevice device = null;
  /**
   * onRequestPermissionsResult inspects grant results only when the incoming request code equals
   * this value; results for any other code are ignored.
   */
  private static final int REQUEST_PERMISSION_REQ_CODE = 0x0b;
  /**
   * Copy-on-write list, so the scan callback can add entries while another thread iterates it in
   * initLock; each iterator sees a snapshot and never throws ConcurrentModificationException.
   * Entries are unique by address and the list is emptied at the start of every scanLock call.
   */
  List<ExtendedBluetoothDevice> deviceCache = new CopyOnWriteArrayList<>();

  public TTLockModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    // JavaScript finds the module under this exact string, so renaming it breaks every JS caller.
    return "TTLockModule";
  }

  @ReactMethod
  public void checkBluetoothEnabled(Callback successCallback) {
    // Reads the adapter state once; the value sent back to JS is this reading, taken before any
    // enable request below.
    boolean isBluetoothEnabled = TTLockClient.getDefault().isBLEEnabled(getReactApplicationContext());
    Log.d("TAG", "checkBluetoothEnabled: " + isBluetoothEnabled);

    // The enable request is not awaited, so a call made while Bluetooth is off still reports
    // isBluetoothEnabled false even if the user then turns it on.
    if (!isBluetoothEnabled) {
      // 如果蓝牙未开启，则请求开启蓝牙
      TTLockClient.getDefault().requestBleEnable(getCurrentActivity());
    }
    // The status is always "success" here, whether or not Bluetooth is on; JS must look at
    // isBluetoothEnabled to know the real state.
    WritableNativeMap successResult = new WritableNativeMap();
    successResult.putString("status", "success");
    successResult.putString("message", "蓝牙已准备好");
    successResult.putBoolean("isBluetoothEnabled", isBluetoothEnabled);
    successCallback.invoke("checkBluetoothEnabled success",
        successResult);
  }

  /**
   * 准备工作
   */
  @ReactMethod
  public void prepareBTService(Callback successCallback) {
    // Uses the application context rather than the current activity, so service setup does not
    // need an activity in the foreground.
    TTLockClient.getDefault().prepareBTService(getReactApplicationContext());
    Log.d("TAG", "prepareBTService 已初始化");
    WritableNativeMap successResult = new WritableNativeMap();
    successResult.putString("status", "success");
    successResult.putString("message", "蓝牙服务已初始化");
    successCallback.invoke("prepareBTService success", successResult);
  }

  /**
   * 停止蓝牙服务
   */
  @ReactMethod
  public void stopBTService(Callback successCallback) {
    // Result map mirrors prepareBTService; the callback fires right after the stop call returns,
    // with no wait for a result from the SDK.
    TTLockClient.getDefault().stopBTService();
    WritableNativeMap successResult = new WritableNativeMap();
    successResult.putString("status", "success");
    successResult.putString("message", "蓝牙服务已停止");
    successCallback.invoke("stopBTService success", successResult);
  }

  @ReactMethod
  public void scanLock() {
    // The activity is needed for the permission checks; with no activity attached, the scan is
    // skipped and JS receives no event.
    Activity activity = getCurrentActivity();
    if (activity == null) {
      Log.e("TAG", "getCurrentActivity() is null, 无法扫描");
      return;
    }

    // Cleared before the permission checks, so even a scan refused for missing permissions drops
    // previously found locks, and initLock will report "Device not found" until a later scan
    // succeeds.
    deviceCache.clear();

    // 检查权限
    if (AppUtil.isAndroid12OrOver()) {
      // On this branch both the Bluetooth scan and connect runtime permissions (introduced in
      // Android 12) must be granted; if either is missing, the method returns without scanning and
      // without sending any event to JS.
      if (!AppUtil.checkPermissions(activity, new String[] {
          Manifest.permission.BLUETOOTH_SCAN,
          Manifest.permission.BLUETOOTH_CONNECT
      })) {
        return;
      }
    } else {
      // On older Android versions, BLE scan results need fine location permission, so that single
      // permission gates the scan here.
      if (!AppUtil.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
        return;
      }
    }

    // 权限已授予，开始扫描
    startScanLock();
  }

  @ReactMethod
  public void checkBlueLocationStatus(Callback successCallback) {
    // Runs the same permission test as scanLock but only reports the outcome as a single "fail" or
    // "success" string. It neither scans nor touches deviceCache, so the two permission branches
    // must be kept in step with scanLock.
    Activity activity = getCurrentActivity();
    if (activity == null) {
      Log.e("TAG", "getCurrentActivity() is null, 无法扫描");
      return;
    }

    // 检查权限
    if (AppUtil.isAndroid12OrOver()) {
      if (!AppUtil.checkPermissions(activity, new String[] {
          Manifest.permission.BLUETOOTH_SCAN,
          Manifest.permission.BLUETOOTH_CONNECT
      })) {
        successCallback.invoke("fail");
        return;
      }
    } else {
      if (!AppUtil.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
        successCallback.invoke("fail");
        return;
      }
    }

    successCallback.invoke("success");
  }

  /**
   * Called only after scanLock's permission checks pass. The scan itself is posted to the main
   * looper, so this method returns before scanning starts. Results and failures then reach JS only
   * as events, never as a callback.
   */
  private void startScanLock() {
    final Activity activity = getCurrentActivity();
    if (activity == null) {
      return;
    }

    // Logging only: the scan is posted whether or not the adapter reports as enabled.
    Log.d("TAG", "isBLEEnabled" + TTLockClient.getDefault().isBLEEnabled(getReactApplicationContext()));

    Log.d("TAG", "准备开始扫描");

    // Because the try block runs inside the posted task, an exception thrown while starting the
    // scan is caught there and turned into an onScanError event, instead of propagating to
    // scanLock.
    new Handler(Looper.getMainLooper()).post(() -> {
      try {
        Log.d("TAG", "startScanLock");
        TTLockClient.getDefault().startScanLock(new ScanLockCallback() {
          @Override
          public void onScanLockSuccess(ExtendedBluetoothDevice device) {
            Log.d("TAG", "onScanLockSuccess: device=" + device.toString());

            // Deduplicates by address. For example, with A and B cached, a new sighting of A sets
            // isExist, the cache is left unchanged, and A keeps the rssi and battery values from
            // its first sighting.
            boolean isExist = false;

            for (ExtendedBluetoothDevice myDevice : deviceCache) {
              if (myDevice.getAddress().equals(device.getAddress())) {
                isExist = true;
              }
            }

            if (!isExist) {
              deviceCache.add(device);
            }

            // The whole cache is serialised on every hit, so each event carries the full list. For
            // example, the third distinct lock produces an array of three entries, and JS should
            // replace its list rather than append to it.
            WritableNativeArray successResult = new WritableNativeArray();
            for (ExtendedBluetoothDevice myDevice : deviceCache) {
              WritableNativeMap mapResult = new WritableNativeMap();
              // 蓝牙名称
              mapResult.putString("name", myDevice.getName());
              // 蓝牙地址
              mapResult.putString("mAddress", myDevice.getAddress());
              // 信号强度
              mapResult.putInt("rssi", myDevice.getRssi());
              // 协议类型
              mapResult.putInt("protocolType", myDevice.getProtocolType());
              // 协议版本
              mapResult.putInt("protocolVersion", myDevice.getProtocolVersion());
              // 扫描场景
              mapResult.putInt("scene", myDevice.getScene());
              // 锁设备类型
              mapResult.putInt("lockType", myDevice.getLockType());
              // 是否是触摸锁
              mapResult.putBoolean("isTouch", myDevice.isTouch());
              // 是否为设置模式
              mapResult.putBoolean("isSettingMode", myDevice.isSettingMode());
              // 是否是手环
              mapResult.putBoolean("isWristband", myDevice.isWristband());
              // 电池容量
              mapResult.putInt("batteryCapacity", myDevice.getBatteryCapacity());
              // 时间
              mapResult.putDouble("date", myDevice.getDate());
              successResult.pushMap(mapResult);
            }
            // Wraps the device array in a status map so scan events share the status/message shape
            // used by the callbacks.
            WritableNativeMap mapResult = new WritableNativeMap();
            mapResult.putString("status", "success");
            mapResult.putString("message", "扫描成功");
            mapResult.putArray("devices", successResult);
            // Scan hits repeat, and a React Native Callback may be invoked only once, so results
            // are pushed as device events instead.
            sendEvent("onScanLockSuccess", mapResult);
          }

          @Override
          public void onFail(LockError error) {
            // SDK-reported scan failures go out as onScanFail, kept apart from onScanError, which
            // covers exceptions thrown when starting the scan.
            Log.d("TAG", "onFail: " + error.toString());

            WritableNativeMap failResult = new WritableNativeMap();
            failResult.putString("status", "fail");
            // The integer error code is turned into display text by TTLockMessage; the raw code
            // itself is not sent to JS.
            failResult.putString("message",
                TTLockMessage.getErrorMessage(error.getIntErrorCode()));

            sendEvent("onScanFail", failResult);
          }
        });
      } catch (Exception e) {
        Log.e("TAG", "startScanLock error");

        WritableNativeMap failResult = new WritableNativeMap();
        failResult.putString("status", "fail");
        failResult.putString("message",
            e.getMessage());

        // Carries the exception's own message, which may be null; no TTLockMessage lookup applies
        // on this path.
        sendEvent("onScanError", failResult);
      }
    });
  }

  /**
   * Not a ReactMethod, so JS cannot call it. It only logs the outcome. An empty grantResults array
   * leaves allGranted true, and the loop stops at the first denied entry.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == REQUEST_PERMISSION_REQ_CODE) {
      boolean allGranted = true;
      for (int result : grantResults) {
        if (result != PackageManager.PERMISSION_GRANTED) {
          allGranted = false;
          break;
        }
      }
      if (allGranted) {
        Log.d("TAG", "权限申请通过，重新开始扫描");
      } else {
        Log.e("TAG", "权限申请被拒绝");
      }
    }
  }

  /**
   * Turns an address from the latest scan into a lock binding. Both early failures invoke the
   * callback with the label "fail" and put their text under "error", not the "status"/"message"
   * pair used by the SDK failure path.
   */
  @ReactMethod
  public void initLock(String deviceAddress, final Callback callback) {

    // 检查deviceAddress是否为null
    if (deviceAddress == null) {
      Log.e("TAG", "deviceAddress is null, 无法初始化锁");
      WritableNativeMap failResult = new WritableNativeMap();
      failResult.putString("error", "Device address is null");
      callback.invoke("fail", failResult);
      return;
    }

    // 在设备缓存中查找对应的设备
    ExtendedBluetoothDevice device = null;
    // Exact, case-sensitive string match, so JS must pass mAddress exactly as the scan event
    // delivered it.
    for (ExtendedBluetoothDevice myDevice : deviceCache) {
      if (myDevice.getAddress().equals(deviceAddress)) {
        device = myDevice;
        break;
      }
    }

    // 检查是否找到设备
    if (device == null) {
      Log.e("TAG", "Device not found in cache: " + deviceAddress);
      WritableNativeMap failResult = new WritableNativeMap();
      failResult.putString("error", "Device not found: " + deviceAddress);
      callback.invoke("fail", failResult);
      return;
    }

    Log.d("TAG", "initLock: " + device.toString());

    // The loop reassigns device, so it is not effectively final; the anonymous callback needs this
    // final copy to read the address later.
    final ExtendedBluetoothDevice finalDevice = device;

    TTLockClient.getDefault().initLock(device, new InitLockCallback() {
      @Override
      public void onInitLockSuccess(String lockData) {
        Log.d("TAG", "initLockSuccess");

        WritableNativeMap successResult = new WritableNativeMap();
        // lockData is the credential every later method takes from its options. JS must store it
        // together with lockMac, because nothing here keeps it after the callback.
        successResult.putString("lockData", lockData);
        // 锁mac地址
        successResult.putString("lockMac", finalDevice.getAddress());
        successResult.putString("status", "success");
        successResult.putString("message", "初始化锁成功");

        callback.invoke("initLock success", successResult);
      }

      @Override
      public void onFail(LockError error) {
        Log.d("TAG", "initLockFail: " + error.toString());

        WritableNativeMap failResult = new WritableNativeMap();
        failResult.putString("status", "fail");
        failResult.putString(
            "message", TTLockMessage.getErrorMessage(error.getIntErrorCode()));

        callback.invoke("initLock fail", failResult);
      }
    });
  }

  @ReactMethod
  public void getLockBattery(ReadableMap options, final Callback callback) {
    // Both values are the lockData and lockMac returned by initLock; unlike openLock, this method
    // does not check them for null.
    String lockData = options.getString("lockData");
    String deviceMac = options.getString("lockMac");

    TTLockClient.getDefault().getBatteryLevel(lockData, deviceMac, new GetBatteryLevelCallback() {
      @Override
      public void onGetBatteryLevelSuccess(int battery) {
        Log.d("TAG", "onGetBatteryLevelSuccess: " + battery);

        WritableNativeMap successResult = new WritableNativeMap();
        successResult.putString("status", "success");
        successResult.putString("message", "获取锁电量成功");
        successResult.putInt("electricQuantity", battery);

        callback.invoke("getLockBattery success", successResult);
      }

      @Override
      public void onFail(LockError error) {
        Log.d("TAG", "onFail: " + error.toString());

        WritableNativeMap failResult = new WritableNativeMap();
        failResult.putString("status", "fail");
        failResult.putString(
            "message", TTLockMessage.getErrorMessage(error.getIntErrorCode()));

        callback.invoke("getLockBattery fail", failResult);
      }
    });
  }

  // 开锁
  @ReactMethod
  public void openLock(ReadableMap options, final Callback callback) {
    String lockData = options.getString("lockData");
    String lockMac = options.getString("lockMac");

    // On missing input the callback receives the label "error" and a plain string instead of a
    // result map, so JS must handle both shapes.
    if (lockData == null || lockMac == null) {
      callback.invoke("error", "缺少必要的参数: lockData 或 lockMac");
      return;
    }

    Log.d("TAG", "openLock: 调用");
    // The enable request is not awaited: controlLock is issued straight away, even if Bluetooth is
    // still off.
    if (!TTLockClient.getDefault().isBLEEnabled(getReactApplicationContext())) {
      TTLockClient.getDefault()
          .requestBleEnable(getCurrentActivity());
    }
    // 3: 开锁动作
    TTLockClient.getDefault().controlLock(3, lockData, lockMac, new ControlLockCallback() {
      @Override
      public void onControlLockSuccess(ControlLockResult controlLockResult) {
        Log.d("TAG", "onControlLockSuccess: UNLOCK" + controlLockResult.toString());

        WritableNativeMap successResult = new WritableNativeMap();

        // 锁内时间戳
        successResult.putDouble("lockTime", controlLockResult.getLockTime());
        // 电量
        successResult.putInt("electricQuantity", controlLockResult.getBattery());
        // 流水号
        successResult.putDouble("uniqueId", controlLockResult.getUniqueid());
        successResult.putString("status", "success");
        successResult.putString("message", "开锁成功");

        callback.invoke("openLock success", successResult);
      }

      @Override
      public void onFail(LockError lockError) {
        Log.d("TAG", "onFail: " + lockError.toString() + lockError.getErrorCode());
        WritableNativeMap failResult = new WritableNativeMap();
        failResult.putString("status", "fail");
        failResult.putString(
            "message", TTLockMessage.getErrorMessage(lockError.getIntErrorCode()));

        callback.invoke("openLock fail", failResult);
      }
    });
  }

  // 关锁
  @ReactMethod
  public void closeLock(ReadableMap options, final Callback callback) {
    String lockData = options.getString("lockData");
    String lockMac = options.getString("lockMac");

    // Same null guard and error shape as openLock; this method does not check or request Bluetooth
    // before sending the command.
    if (lockData == null || lockMac == null) {
      callback.invoke("error", "缺少必要的参数: lockData 或 lockMac");
      return;
    }

    // 6: 关锁动作
    TTLockClient.getDefault().controlLock(6, lockData, lockMac, new ControlLockCallback() {
      @Override
      public void onControlLockSuccess(ControlLockResult controlLockResult) {
        Log.d("TAG", "onControlLockSuccess: LOCK" + controlLockResult.toString());

        WritableNativeMap successResult = new WritableNativeMap();

        // 锁内时间戳
        successResult.putDouble("lockTime", controlLockResult.getLockTime());
        // 电量
        successResult.putInt("electricQuantity", controlLockResult.getBattery());
        // 流水号
        successResult.putDouble("uniqueId", controlLockResult.getUniqueid());
        successResult.putString("status", "success");
        successResult.putString("message", "关锁成功");

        callback.invoke("closeLock success", successResult);
      }

      @Override
      public void onFail(LockError lockError) {
        Log.d("TAG", "onFail: " + lockError.toString());
        WritableNativeMap failResult = new WritableNativeMap();
        failResult.putString("status", "fail");
        failResult.putString(
            "message", TTLockMessage.getErrorMessage(lockError.getIntErrorCode()));

        callback.invoke("closeLock fail", failResult);
      }
    });
  }

  // 常开模式
  @ReactMethod
  public void setAlwaysOpenMode(ReadableMap options, final Callback callback) {
    String lockData = options.getString("lockData");
    String lockMac = options.getString("lockMac");
    // Both bounds are passed to the config as given, with no range or ordering check.
    int startDate = options.getInt("startDate");
    int endDate = options.getInt("endDate");
    // JS supplies a numeric array here; if the key is absent, getArray yields no array to iterate.
    ReadableArray weeklyArray = options.getArray("weekly");

    PassageModeConfig config = new PassageModeConfig();
    config.setStartDate(startDate);
    config.setEndDate(endDate);

    // 周循环模式
    config.setModeType(PassageModeType.Weekly);

    // Serialises the JS array into a bracketed, comma-separated string for setRepeatWeekOrDays.
    // For example, weekly [1,3,5] gives "[1,3,5]", and an empty array gives "[]".
    StringBuilder weeklyString = new StringBuilder();
    weeklyString.append("[");
    for (int i = 0; i < weeklyArray.size(); i++) {
      weeklyString.append(weeklyArray.getInt(i));
      if (i < weeklyArray.size() - 1) {
        weeklyString.append(",");
      }
    }
    weeklyString.append("]");
    config.setRepeatWeekOrDays(weeklyString.toString());

    // The first log prints the bridge array object and the second the finished config, which helps
    // compare input against what is sent to the lock.
    Log.d("TAG", "setAlwaysOpenMode: " + weeklyArray);
    Log.d("TAG", "setAlwaysOpenMode: " + config.toString());

    TTLockClient.getDefault().setPassageMode(config, lockData, lockMac, new SetPassageModeCallback() {
      @Override
      public void onSetPassageModeSuccess() {
        Log.d("TAG", "onSetPassageModeSuccess 设置常开模式成功");
        WritableNativeMap successResult = new WritableNativeMap();
        successResult.putString("status", "success");
        successResult.putString("message", "设置常开模式成功");
        callback.invoke("setAlwaysOpenMode success", successResult);
      }

      @Override
      public void onFail(LockError error) {
        Log.d("TAG", "onFail: " + error.toString() + " 设置常开模式失败");
        WritableNativeMap failResult = new WritableNativeMap();
        failResult.putString("status", "fail");
        failResult.putString(
            "message", TTLockMessage.getErrorMessage(error.getIntErrorCode()));
        callback.invoke("setAlwaysOpenMode fail", failResult);
      }
    });
  }

  // 获取常开模式
  @ReactMethod
  public void getAlwaysOpenMode(ReadableMap options, final Callback callback) {
    String lockData = options.getString("lockData");
    String lockMac = options.getString("lockMac");

    // passageModeData is passed back to JS as the raw string from the SDK; any parsing happens on
    // the JS side.
    TTLockClient.getDefault().getPassageMode(lockData, lockMac, new GetPassageModeCallback() {
      @Override
      public void onGetPassageModeSuccess(String passageModeData) {
        Log.d("TAG", "onGetPassageModeSuccess: " + passageModeData);
        WritableNativeMap successResult = new WritableNativeMap();
        successResult.putString("status", "success");
        successResult.putString("message", "获取常开模式成功");
        successResult.putString("passageModeData", passageModeData);
        callback.invoke("getAlwaysOpenMode success", successResult);
      }

      @Override
      public void onFail(LockError error) {
        Log.d("TAG", "onFail: " + error.toString() + " 获取常开模式失败");
        WritableNativeMap failResult = new WritableNativeMap();
        failResult.putString("status", "fail");
        failResult.putString(
            "message", TTLockMessage.getErrorMessage(error.getIntErrorCode()));
        callback.invoke("getAlwaysOpenMode fail", failResult);
      }
    });
  }

  // 删除常开模式
  @ReactMethod
  public void deleteAlwaysOpenMode(ReadableMap options, final Callback callback) {
    // Only lockData and lockMac come from options; the config sent with the delete is built from
    // fixed values below.
    String lockData = options.getString("lockData");
    String lockMac = options.getString("lockMac");

    PassageModeConfig config = new PassageModeConfig();
    // Minutes from midnight: 9 * 60 = 540 and 18 * 60 = 1080, matching the 9:00 and 18:00 in the
    // comments.
    config.setStartDate(9 * 60); // 9:00
    config.setEndDate(18 * 60); // 18:00

    // 周循环模式
    config.setModeType(PassageModeType.Weekly);

    // Produces the fixed string "[1,2,3,4]" through the same bracket-and-comma loop that
    // setAlwaysOpenMode uses.
    int[] weekDays = { 1, 2, 3, 4 };

    StringBuilder weekBuilder = new StringBuilder();
    weekBuilder.append("[");
    for (int i = 0; i < weekDays.length; i++) {
      weekBuilder.append(weekDays[i]);
      if (i < weekDays.length - 1) {
        weekBuilder.append(",");
      }
    }
    weekBuilder.append("]");
    config.setRepeatWeekOrDays(weekBuilder.toString());

    TTLockClient.getDefault().deletePassageMode(config, lockData, lockMac, new DeletePassageModeCallback() {
      @Override
      public void onDeletePassageModeSuccess() {
        Log.d("TAG", "onDeletePassageModeSuccess 删除常开模式成功");
        WritableNativeMap successResult = new WritableNativeMap();
        successResult.putString("status", "success");
        successResult.putString("message", "删除常开模式成功");
        callback.invoke("deleteAlwaysOpenMode success", successResult);
      }

      @Override
      public void onFail(LockError error) {
        Log.d("TAG", "onFail: " + error.toString() + " 删除常开模式失败");
        WritableNativeMap failResult = new WritableNativeMap();
        failResult.putString("status", "fail");
        failResult.putString(
            "message", TTLockMessage.getErrorMessage(error.getIntErrorCode()));
        callback.invoke("deleteAlwaysOpenMode fail", failResult);
      }
    });
  }

  // 清空常开模式
  @ReactMethod
  public void clearAlwaysOpenMode(ReadableMap options, final Callback callback) {
    String lockData = options.getString("lockData");
    String lockMac = options.getString("lockMac");

    // Takes no config at all, unlike deleteAlwaysOpenMode; only the lock credentials are sent.
    TTLockClient.getDefault().clearPassageMode(lockData, lockMac, new ClearPassageModeCallback() {
      @Override
      public void onClearPassageModeSuccess() {
        Log.d("TAG", "onClearPassageModeSuccess 清空常开模式成功");
        WritableNativeMap successResult = new WritableNativeMap();
        successResult.putString("status", "success");
        successResult.putString("message", "清空常开模式成功");
        callback.invoke("clearAlwaysOpenMode success", successResult);
      }

      @Override
      public void onFail(LockError error) {
        Log.d("TAG", "onFail: " + error.toString() + " 清空常开模式失败");
        WritableNativeMap failResult = new WritableNativeMap();
        failResult.putString("status", "fail");
        failResult.putString(
            "message", TTLockMessage.getErrorMessage(error.getIntErrorCode()));
        callback.invoke("clearAlwaysOpenMode fail", failResult);
      }
    });
  }

  // 获取所有密码
  @ReactMethod
  public void getAllPassword(ReadableMap options, final Callback callback) {
    String lockData = options.getString("lockData");
    String lockMac = options.getString("lockMac");

    // The success map returns passwordStr as the raw string from the SDK, without parsing.
    TTLockClient.getDefault().getAllValidPasscodes(lockData, lockMac, new GetAllValidPasscodeCallback() {
      @Override
      public void onGetAllValidPasscodeSuccess(String passwordStr) {
        WritableNativeMap successResult = new WritableNativeMap();
        successResult.putString("status", "success");
        successResult.putString("message", "获取所有密码成功");
        successResult.putString("passwordStr", passwordStr);
        callback.invoke("getAllPassword success", successResult);
      }

      @Override
      public void onFail(LockError error) {
        WritableNativeMap failResult = new WritableNativeMap();
        failResult.putString("status", "fail");
        failResult.putString(
            "message", TTLockMessage.getErrorMessage(error.getIntErrorCode()));
        callback.invoke("getAllPassword fail", failResult);
      }
    });
  }

  // 添加密码
  @ReactMethod
  public void addPassword(ReadableMap options, final Callback callback) {
    String lockData = options.getString("lockData");
    String lockMac = options.getString("lockMac");
    String password = options.getString("password");

    // The two zero arguments are fixed for every passcode added here; no options keys feed them.
    // The success map returns the passcode string that the SDK reports.
    TTLockClient.getDefault().createCustomPasscode(password, 0, 0, lockData, lockMac,
        new CreateCustomPasscodeCallback() {
          @Override
          public void onCreateCustomPasscodeSuccess(String passcode) {
            Log.d("TAG", "onCreateCustomPasscodeSuccess");
            WritableNativeMap successResult = new WritableNativeMap();
            successResult.putString("status", "success");
            successResult.putString("message", "添加密码成功");
            successResult.putString("password", passcode);
            callback.invoke("addPassword success", successResult);
          }

          @Override
          public void onFail(LockError error) {
            Log.d("TAG", "onFail: " + error.toString() + " 添加密码失败");
            WritableNativeMap failResult = new WritableNativeMap();
            failResult.putString("status", "fail");
            failResult.putString(
                "message", TTLockMessage.getErrorMessage(error.getIntErrorCode()));
            callback.invoke("addPassword fail", failResult);
          }
        });
  }

  // 修改密码
  @ReactMethod
  public void modifyPassword(ReadableMap options, final Callback callback) {
    String lockData = options.getString("lockData");
    String lockMac = options.getString("lockMac");
    String oldPassword = options.getString("oldPassword");
    String newPassword = options.getString("newPassword");

    // Uses the same fixed zero arguments as addPassword. The success map echoes oldPassword and
    // newPassword from the request, not values read back from the lock.
    TTLockClient.getDefault().modifyPasscode(oldPassword, newPassword, 0, 0, lockData, lockMac,
        new ModifyPasscodeCallback() {
          @Override
          public void onModifyPasscodeSuccess() {
            Log.d("TAG", "onModifyPasscodeSuccess 修改密码成功");
            WritableNativeMap successResult = new WritableNativeMap();
            successResult.putString("status", "success");
            successResult.putString("message", "修改密码成功");
            successResult.putString("oldPassword", oldPassword);
            successResult.putString("newPassword", newPassword);
            callback.invoke("modifyPassword success", successResult);
          }

          @Override
          public void onFail(LockError error) {
            Log.d("TAG", "onFail: " + error.toString() + " 修改密码失败");
            WritableNativeMap failResult = new WritableNativeMap();
            failResult.putString("status", "fail");
            failResult.putString(
                "message", TTLockMessage.getErrorMessage(error.getIntErrorCode()));
            callback.invoke("modifyPassword fail", failResult);
          }
        });
  }

  // 删除密码
  @ReactMethod
  public void deletePassword(ReadableMap options, final Callback callback) {
    String lockData = options.getString("lockData");
    String lockMac = options.getString("lockMac");
    String password = options.getString("password");

    // password is captured by the callback without a final modifier, which Java allows because it
    // is effectively final; it is echoed back on success.
    TTLockClient.getDefault().deletePasscode(password, lockData, lockMac, new DeletePasscodeCallback() {
      @Override
      public void onDeletePasscodeSuccess() {
        Log.d("TAG", "onDeletePasscodeSuccess 删除密码成功");
        WritableNativeMap successResult = new WritableNativeMap();
        successResult.putString("status", "success");
        successResult.putString("message", "删除密码成功");
        successResult.putString("password", password);
        callback.invoke("deletePassword success", successResult);
      }

      @Override
      public void onFail(LockError error) {
        Log.d("TAG", "onFail: " + error.toString() + " 删除密码失败");
        WritableNativeMap failResult = new WritableNativeMap();
        failResult.putString("status", "fail");
        failResult.putString(
            "message", TTLockMessage.getErrorMessage(error.getIntErrorCode()));
        callback.invoke("deletePassword fail", failResult);
      }
    });
  }

  // 重置密码
  @ReactMethod
  public void resetPassword(ReadableMap options, final Callback callback) {
    String lockData = options.getString("lockData");
    String lockMac = options.getString("lockMac");

    // Inside the callback, its own lockData parameter shadows the outer variable; the success map
    // includes neither value.
    TTLockClient.getDefault().resetPasscode(lockData, lockMac, new ResetPasscodeCallback() {
      @Override
      public void onResetPasscodeSuccess(String lockData) {
        Log.d("TAG", "onResetPasscodeSuccess 重置密码成功");
        WritableNativeMap successResult = new WritableNativeMap();
        successResult.putString("status", "success");
        successResult.putString("message", "重置密码成功");
        callback.invoke("resetPassword success", successResult);
      }

      @Override
      public void onFail(LockError error) {
        Log.d("TAG", "onFail: " + error.toString() + " 重置密码失败");
        WritableNativeMap failResult = new WritableNativeMap();
        failResult.putString("status", "fail");
        failResult.putString(
            "message", TTLockMessage.getErrorMessage(error.getIntErrorCode()));
        callback.invoke("resetPassword fail", failResult);
      }
    });
  }

  // 添加指纹
  @ReactMethod
  public void addFingerprint(ReadableMap options, final Callback callback) {
    String lockData = options.getString("lockData");
    String lockMac = options.getString("lockMac");

    // One-element array used as a mutable holder, because the anonymous callback can only capture
    // effectively final locals. onEnterAddMode writes the total and onCollectFingerprint reads it.
    int[] total = { 0 };

    // Expected order: onEnterAddMode once, then onCollectFingerprint for each press, then either
    // onAddFingerpintFinished or onFail. Only the last two invoke the one-shot callback.
    TTLockClient.getDefault().addFingerprint(0, 0, lockData, lockMac, new AddFingerprintCallback() {
      @Override
      public void onEnterAddMode(int totalCount) {
        // 该回调方法用于表示锁已经进入添加指纹模式，totalCount用于确定添加指纹的总次数
        // 你需要提示用户把手指放到指纹识别器上，放下，再抬起，重复totalCount次，直到执行onAddFingerpintFinished表示添加成功
        // 当执行完onAddFingerpintFinished后请确保提醒用户“添加指纹成功”
        // 在此期间，执行onCollectFingerprint时，提示用户“请把手指放到指纹处”
        Log.d("TAG", "onEnterAddMode: " + totalCount);
        total[0] = totalCount;
      }

      @Override
      public void onCollectFingerprint(int currentCount) {
        // 该回调方法用于收集指纹，你需要提示用户继续把手指放到指纹识别器上，放下，再抬起
        // 重复添加指纹，直到执行onAddFingerpintFinished表示添加成功，fingerprintNum为添加的指纹号
        Log.d("TAG", "onCollectFingerprint: " + currentCount);
        // Progress goes out as events because the callback can fire only once. For example, if
        // onEnterAddMode reported 4 and a collect reports 2, JS receives currentCount 2 and
        // totalCount 4. A collect that arrives before onEnterAddMode would report totalCount 0.
        WritableNativeMap successResult = new WritableNativeMap();
        successResult.putInt("currentCount", currentCount);
        successResult.putInt("totalCount", total[0]);
        successResult.putString("status", "success");

        sendEvent("onAddFingerprintProgress", successResult);
      }

      @Override
      public void onAddFingerpintFinished(long fingerprintNum) {
        // 执行此方法表示添加成功，请提醒用户“添加指纹成功”
        Log.d("TAG", "onAddFingerpintFinished: " + fingerprintNum);
        WritableNativeMap successResult = new WritableNativeMap();
        successResult.putString("status", "success");
        successResult.putString("message", "添加指纹成功");
        // Sent as a string because a long can exceed the 2^53 limit of JS numbers.
        // deleteFingerprint reads the same key back as a string.
        successResult.putString("fingerprintNum", String.valueOf(fingerprintNum));
        callback.invoke("addFingerprint success", successResult);
      }

      @Override
      public void onFail(LockError error) {
        // 执行此方法表示添加失败，请提醒用户“添加指纹失败”
        Log.d("TAG", "onFail: " + error.toString() + " 添加指纹失败");
        WritableNativeMap failResult = new WritableNativeMap();
        failResult.putString("status", "fail");
        failResult.putString(
            "message", TTLockMessage.getErrorMessage(error.getIntErrorCode()));
        callback.invoke("addFingerprint fail", failResult);
      }
    });
  }

  // 删除指纹
  @ReactMethod
  public void deleteFingerprint(ReadableMap options, final Callback callback) {
    String lockData = options.getString("lockData");
    String lockMac = options.getString("lockMac");
    // Read with getString to match the string form that addFingerprint returns, and echoed back
    // unchanged on success.
    String fingerprintNum = options.getString("fingerprintNum");

    TTLockClient.getDefault().deleteFingerprint(fingerprintNum, lockData, lockMac, new DeleteFingerprintCallback() {
      @Override
      public void onDeleteFingerprintSuccess() {
        Log.d("TAG", "onDeleteFingerprintSuccess 删除指纹成功");
        WritableNativeMap successResult = new WritableNativeMap();
        successResult.putString("status", "success");
        successResult.putString("message", "删除指纹成功");
        successResult.putString("fingerprintNum", fingerprintNum);
        callback.invoke("deleteFingerprint success", successResult);
      }

      @Override
      public void onFail(LockError error) {
        Log.d("TAG", "onFail: " + error.toString() + " 删除指纹失败");
        WritableNativeMap failResult = new WritableNativeMap();
        failResult.putString("status", "fail");
        failResult.putString(
            "message", TTLockMessage.getErrorMessage(error.getIntErrorCode()));
        callback.invoke("deleteFingerprint fail", failResult);
      }
    });
  }

  // 重置指纹
  @ReactMethod
  public void resetFingerprint(ReadableMap options, final Callback callback) {
    String lockData = options.getString("lockData");
    String lockMac = options.getString("lockMac");

    // Exposed to JS as resetFingerprint; it clears fingerprints through clearAllFingerprints and
    // returns no list.
    TTLockClient.getDefault().clearAllFingerprints(lockData, lockMac, new ClearAllFingerprintCallback() {
      @Override
      public void onClearAllFingerprintSuccess() {
        Log.d("TAG", "onClearAllFingerprintSuccess 重置指纹成功");
        WritableNativeMap successResult = new WritableNativeMap();
        successResult.putString("status", "success");
        successResult.putString("message", "重置指纹成功");
        callback.invoke("resetFingerprint success", successResult);
      }

      @Override
      public void onFail(LockError error) {
        Log.d("TAG", "onFail: " + error.toString() + " 重置指纹失败");
        WritableNativeMap failResult = new WritableNativeMap();
        failResult.putString("status", "fail");
        failResult.putString(
            "message", TTLockMessage.getErrorMessage(error.getIntErrorCode()));
        callback.invoke("resetFingerprint fail", failResult);
      }
    });
  }

  // 获取所有指纹
  @ReactMethod
  public void getAllFingerprint(ReadableMap options, final Callback callback) {
    String lockData = options.getString("lockData");
    String lockMac = options.getString("lockMac");

    TTLockClient.getDefault().getAllValidFingerprints(lockData, lockMac, new GetAllValidFingerprintCallback() {
      @Override
      public void onGetAllFingerprintsSuccess(String fingerPrintListStr) {
        WritableNativeMap successResult = new WritableNativeMap();
        successResult.putString("status", "success");
        successResult.putString("message", "获取所有指纹成功");
        // The raw list string goes out under "fingerprintStr", while the SDK parameter is named
        // fingerPrintListStr.
        successResult.putString("fingerprintStr", fingerPrintListStr);
        callback.invoke("getAllFingerprint success", successResult);
      }

      @Override
      public void onFail(LockError error) {
        WritableNativeMap failResult = new WritableNativeMap();
        failResult.putString("status", "fail");
        failResult.putString(
            "message", TTLockMessage.getErrorMessage(error.getIntErrorCode()));
        callback.invoke("getAllFingerprint fail", failResult);
      }
    });
  }

  @ReactMethod
  public void getLockLog(ReadableMap options, final Callback callback) {
    String lockData = options.getString("lockData");
    String lockMac = options.getString("lockMac");

    // The leading zero is a fixed argument with no options key behind it. The whole log string is
    // written to logcat and then returned raw under "log".
    TTLockClient.getDefault().getOperationLog(0, lockData, lockMac, new GetOperationLogCallback() {
      @Override
      public void onGetLogSuccess(String operationLog) {
        Log.d("TAG", "onGetLogSuccess: " + operationLog);
        WritableNativeMap successResult = new WritableNativeMap();
        successResult.putString("status", "success");
        successResult.putString("message", "获取锁日志成功");
        successResult.putString("log", operationLog);
        callback.invoke("getLockLog success", successResult);
      }

      @Override
      public void onFail(LockError error) {
        Log.d("TAG", "onFail: " + error.toString() + " 获取锁日志失败");
        WritableNativeMap failResult = new WritableNativeMap();
        failResult.putString("status", "fail");
        failResult.putString(
            "message", TTLockMessage.getErrorMessage(error.getIntErrorCode()));
        callback.invoke("getLockLog fail", failResult);
      }
    });
  }

  @ReactMethod
  public void resetLock(ReadableMap options, final Callback callback) {
    String lockData = options.getString("lockData");
    String lockMac = options.getString("lockMac");

    // Success returns only status and message; no new lockData comes back to JS.
    TTLockClient.getDefault().resetLock(lockData, lockMac, new ResetLockCallback() {
      @Override
      public void onResetLockSuccess() {
        Log.d("TAG", "onResetLockSuccess 重置锁成功");
        WritableNativeMap successResult = new WritableNativeMap();
        successResult.putString("status", "success");
        successResult.putString("message", "重置锁成功");
        callback.invoke("resetLock success", successResult);
      }

      @Override
      public void onFail(LockError error) {
        Log.d("TAG", "onFail: " + error.toString() + " 重置锁失败");
        WritableNativeMap failResult = new WritableNativeMap();
        failResult.putString("status", "fail");
        failResult.putString(
            "message", TTLockMessage.getErrorMessage(error.getIntErrorCode()));
        callback.invoke("resetLock fail", failResult);
      }
    });
  }

  /**
   * Emits through RCTDeviceEventEmitter; events fire only to JS listeners already subscribed, with
   * no queue for late subscribers, so JS should subscribe before calling scanLock or
   * addFingerprint.
   */
  private void sendEvent(String eventName, WritableNativeMap params) {
    getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName,
        params);
  }

  /**
   * Array overload of the same emitter call, for payloads whose top level is an array rather than
   * a map.
   */
  private void sendEvent(String eventName, WritableNativeArray params) {
    getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName,
        params);
  }

  /**
   * Does no lock work: it invokes the callback once with a single fixed string argument.
   */
  @ReactMethod
  public void callJsMethod(Callback callback) {
    // 数据可以通过参数的形式进行回传，也可以通过Promise的resolve返回
    // 下面是参数形式回传的例子，可以依次传入多个参数
    callback.invoke("这是Android原生传给JS的数据");
  }

}
