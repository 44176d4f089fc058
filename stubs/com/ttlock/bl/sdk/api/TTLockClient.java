// Stand-in for the TTLock lock SDK's client (the SDK and the locks it talks to are not served here).
// It scans with the phone's Bluetooth adapter and keeps an in-memory lock for each Bluetooth address
// that was initialised. A scan or lock operation fails with 1029 while the service is down or
// Bluetooth is off; an operation on a lock that is not initialised, or with another lock's
// lockData, fails with 49.
package com.ttlock.bl.sdk.api;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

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
import com.ttlock.bl.sdk.callback.LockCallback;
import com.ttlock.bl.sdk.callback.ModifyPasscodeCallback;
import com.ttlock.bl.sdk.callback.ResetLockCallback;
import com.ttlock.bl.sdk.callback.ResetPasscodeCallback;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.callback.SetPassageModeCallback;
import com.ttlock.bl.sdk.entity.ControlLockResult;
import com.ttlock.bl.sdk.entity.LockError;
import com.ttlock.bl.sdk.entity.PassageModeConfig;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TTLockClient {
    private static final TTLockClient DEFAULT = new TTLockClient();
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int FINGERPRINT_PRESSES = 4;

    private final Map<String, Lock> mLocks = new HashMap<>();
    /** Set while the Bluetooth service is up. */
    private Context mContext;
    private ScanCallback mScanCallback;
    private int mLastNumber = 0;

    public static TTLockClient getDefault() {
        return DEFAULT;
    }

    public boolean isBLEEnabled(Context context) {
        BluetoothAdapter adapter = adapter(context);
        return adapter != null && adapter.isEnabled();
    }

    public void requestBleEnable(Activity activity) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    public void prepareBTService(Context context) {
        mContext = context;
    }

    public void stopBTService() {
        stopScan();
        mContext = null;
    }

    public void startScanLock(ScanLockCallback callback) {
        if (!ready(callback)) {
            return;
        }
        stopScan();
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String address = result.getDevice().getAddress();
                // Any BLE device the scanner reports is passed on as a lock, whereas the SDK
                // reports only its locks.
                callback.onScanLockSuccess(new ExtendedBluetoothDevice(
                        result.getDevice().getName(), address, result.getRssi(), !mLocks.containsKey(address)));
            }
        };
        adapter(mContext).getBluetoothLeScanner().startScan(mScanCallback);
    }

    public void initLock(ExtendedBluetoothDevice device, InitLockCallback callback) {
        if (!ready(callback)) {
            return;
        }
        if (mLocks.containsKey(device.getAddress())) {
            callback.onFail(new LockError(7));
            return;
        }
        // Opaque to the app; the same steps give the same lockData, so a session can be replayed.
        Lock lock = new Lock(UUID.nameUUIDFromBytes((device.getAddress() + "#" + ++mLastNumber).getBytes()).toString());
        mLocks.put(device.getAddress(), lock);
        callback.onInitLockSuccess(lock.lockData);
    }

    public void getBatteryLevel(String lockData, String lockMac, GetBatteryLevelCallback callback) {
        Lock lock = lock(lockData, lockMac, callback);
        if (lock != null) {
            callback.onGetBatteryLevelSuccess(lock.battery);
        }
    }

    /** controlAction 3 unlocks, 6 locks; each is logged as a record with a new number. */
    public void controlLock(int controlAction, String lockData, String lockMac, ControlLockCallback callback) {
        Lock lock = lock(lockData, lockMac, callback);
        if (lock != null) {
            ControlLockResult result = new ControlLockResult(controlAction, System.currentTimeMillis(), lock.battery, ++mLastNumber);
            lock.records.add(result.toString());
            callback.onControlLockSuccess(result);
        }
    }

    /**
     * logType is ignored in this stub, so every record since init comes back each time, whereas
     * the SDK uses it to choose between new and all records.
     */
    public void getOperationLog(int logType, String lockData, String lockMac, GetOperationLogCallback callback) {
        Lock lock = lock(lockData, lockMac, callback);
        if (lock != null) {
            callback.onGetLogSuccess(lock.records.toString());
        }
    }

    /**
     * startDate and endDate are ignored here, as in modifyPasscode, so a passcode never expires;
     * the SDK gives the lock this validity period.
     */
    public void createCustomPasscode(String passcode, long startDate, long endDate, String lockData, String lockMac,
                                     CreateCustomPasscodeCallback callback) {
        Lock lock = lock(lockData, lockMac, callback);
        if (lock != null && validPasscode(passcode, callback)) {
            if (lock.passcodes.add(passcode)) {
                callback.onCreateCustomPasscodeSuccess(passcode);
            } else {
                callback.onFail(new LockError(20));
            }
        }
    }

    public void modifyPasscode(String oldPasscode, String newPasscode, long startDate, long endDate, String lockData,
                               String lockMac, ModifyPasscodeCallback callback) {
        Lock lock = lock(lockData, lockMac, callback);
        if (lock != null && passcodeThere(lock, oldPasscode, callback) && validPasscode(newPasscode, callback)) {
            lock.passcodes.remove(oldPasscode);
            lock.passcodes.add(newPasscode);
            callback.onModifyPasscodeSuccess();
        }
    }

    public void deletePasscode(String passcode, String lockData, String lockMac, DeletePasscodeCallback callback) {
        Lock lock = lock(lockData, lockMac, callback);
        if (lock != null && passcodeThere(lock, passcode, callback)) {
            lock.passcodes.remove(passcode);
            callback.onDeletePasscodeSuccess();
        }
    }

    public void resetPasscode(String lockData, String lockMac, ResetPasscodeCallback callback) {
        Lock lock = lock(lockData, lockMac, callback);
        if (lock != null) {
            lock.passcodes.clear();
            callback.onResetPasscodeSuccess(lock.lockData);
        }
    }

    public void getAllValidPasscodes(String lockData, String lockMac, GetAllValidPasscodeCallback callback) {
        Lock lock = lock(lockData, lockMac, callback);
        if (lock != null) {
            callback.onGetAllValidPasscodeSuccess(new JSONArray(lock.passcodes).toString());
        }
    }

    public void addFingerprint(long startDate, long endDate, String lockData, String lockMac,
                               AddFingerprintCallback callback) {
        Lock lock = lock(lockData, lockMac, callback);
        if (lock != null) {
            // All presses are reported at once with no finger on any sensor. The number comes from
            // the counter shared with lockData and the records, not from the lock as in the SDK.
            callback.onEnterAddMode(FINGERPRINT_PRESSES);
            for (int press = 1; press <= FINGERPRINT_PRESSES; press++) {
                callback.onCollectFingerprint(press);
            }
            long fingerprintNum = ++mLastNumber;
            lock.fingerprints.add(String.valueOf(fingerprintNum));
            callback.onAddFingerpintFinished(fingerprintNum);
        }
    }

    public void deleteFingerprint(String fingerprintNum, String lockData, String lockMac,
                                  DeleteFingerprintCallback callback) {
        Lock lock = lock(lockData, lockMac, callback);
        if (lock != null) {
            if (lock.fingerprints.remove(fingerprintNum)) {
                callback.onDeleteFingerprintSuccess();
            } else {
                callback.onFail(new LockError(26));
            }
        }
    }

    public void clearAllFingerprints(String lockData, String lockMac, ClearAllFingerprintCallback callback) {
        Lock lock = lock(lockData, lockMac, callback);
        if (lock != null) {
            lock.fingerprints.clear();
            callback.onClearAllFingerprintSuccess();
        }
    }

    public void getAllValidFingerprints(String lockData, String lockMac, GetAllValidFingerprintCallback callback) {
        Lock lock = lock(lockData, lockMac, callback);
        if (lock != null) {
            callback.onGetAllFingerprintsSuccess(new JSONArray(lock.fingerprints).toString());
        }
    }

    public void setPassageMode(PassageModeConfig config, String lockData, String lockMac,
                               SetPassageModeCallback callback) {
        Lock lock = lock(lockData, lockMac, callback);
        if (lock != null) {
            lock.passageModes.add(config);
            callback.onSetPassageModeSuccess();
        }
    }

    public void getPassageMode(String lockData, String lockMac, GetPassageModeCallback callback) {
        Lock lock = lock(lockData, lockMac, callback);
        if (lock != null) {
            callback.onGetPassageModeSuccess(lock.passageModes.toString());
        }
    }

    public void deletePassageMode(PassageModeConfig config, String lockData, String lockMac,
                                  DeletePassageModeCallback callback) {
        Lock lock = lock(lockData, lockMac, callback);
        if (lock != null) {
            if (lock.passageModes.remove(config)) {
                callback.onDeletePassageModeSuccess();
            } else {
                callback.onFail(new LockError(31));
            }
        }
    }

    public void clearPassageMode(String lockData, String lockMac, ClearPassageModeCallback callback) {
        Lock lock = lock(lockData, lockMac, callback);
        if (lock != null) {
            lock.passageModes.clear();
            callback.onClearPassageModeSuccess();
        }
    }

    /** The lock at lockMac is no longer initialised. */
    public void resetLock(String lockData, String lockMac, ResetLockCallback callback) {
        Lock lock = lock(lockData, lockMac, callback);
        if (lock != null) {
            mLocks.remove(lockMac);
            callback.onResetLockSuccess();
        }
    }

    private static BluetoothAdapter adapter(Context context) {
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        return manager == null ? null : manager.getAdapter();
    }

    private void stopScan() {
        if (mScanCallback != null && isBLEEnabled(mContext)) {
            adapter(mContext).getBluetoothLeScanner().stopScan(mScanCallback);
        }
        mScanCallback = null;
    }

    private boolean ready(LockCallback callback) {
        if (mContext == null || !isBLEEnabled(mContext)) {
            callback.onFail(new LockError(1029));
            return false;
        }
        return true;
    }

    /**
     * Every callback in this stub runs before the calling method returns, on the caller's thread.
     * The SDK answers later, once the lock has replied over Bluetooth.
     */
    private Lock lock(String lockData, String lockMac, LockCallback callback) {
        if (!ready(callback)) {
            return null;
        }
        Lock lock = mLocks.get(lockMac);
        if (lock == null || !lock.lockData.equals(lockData)) {
            callback.onFail(new LockError(49));
            return null;
        }
        return lock;
    }

    private static boolean validPasscode(String passcode, LockCallback callback) {
        if (passcode == null || !passcode.matches("\\d{4,9}")) {
            callback.onFail(new LockError(15));
            return false;
        }
        return true;
    }

    private static boolean passcodeThere(Lock lock, String passcode, LockCallback callback) {
        if (!lock.passcodes.contains(passcode)) {
            callback.onFail(new LockError(21));
            return false;
        }
        return true;
    }

    private static class Lock {
        final String lockData;
        /**
         * Fixed at 100 in this stub; the SDK reports the level the lock itself measures.
         */
        final int battery = 100;
        /** Each record is JSON text, so the list's text is a JSON array. */
        final List<String> records = new ArrayList<>();
        final Set<String> passcodes = new LinkedHashSet<>();
        final Set<String> fingerprints = new LinkedHashSet<>();
        final List<PassageModeConfig> passageModes = new ArrayList<>();

        Lock(String lockData) {
            this.lockData = lockData;
        }
    }
}
