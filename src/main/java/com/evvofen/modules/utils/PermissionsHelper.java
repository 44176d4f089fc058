/*
 * Answers permission and device-state questions for a given Context: the runtime permission status
 * of one permission or a list, and whether location or Bluetooth is switched on. It also keeps a
 * one-shot flag in the "archbox_config" preferences that reports true only the first time location
 * is checked.
 */
package com.evvofen.modules.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionsHelper {
    private static final String CONFIG_NAME = "archbox_config";

    private final Context context;

    public PermissionsHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns a map in which both keys, PERMISSION_GRANTED and PERMISSION_DENIED, are always
     * present, each holding permissions in input order. An empty input gives two empty lists. For
     * example, camera granted and location denied gives GRANTED to [camera] and DENIED to
     * [location].
     */
    public Map<Integer,List<String>> permissionStatesFor(List<String> permissions) {
        Map<Integer, List<String>> map = new HashMap<>();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();

        map.put(PackageManager.PERMISSION_GRANTED, granted);
        map.put(PackageManager.PERMISSION_DENIED, denied);

        for (String permission : permissions) {
            int state = permissionStateFor(permission);
            switch (state) {
                case PackageManager.PERMISSION_GRANTED:
                    granted.add(permission);
                    break;
                case PackageManager.PERMISSION_DENIED:
                    denied.add(permission);
                    break;
            }
        }
        return map;
    }

    public Integer permissionStateFor(String permission) {
        // checkSelfPermission yields only PERMISSION_GRANTED or PERMISSION_DENIED, which is why
        // the log treats every non-granted result as denied.
        int result = context.checkSelfPermission(permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            Log.d("permissionStateFor", permission + ": PERMISSION_GRANTED");
        } else {
            Log.d("permissionStateFor", permission + ": PERMISSION_DENIED");
        }
        return result;
    }

    public boolean isLocationServiceEnabled() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Location counts as enabled when either the GPS provider or the network provider is on.
        return gps_enabled || network_enabled;
    }

    public boolean isBluetoothServiceEnabled() {
        // A missing Bluetooth manager or adapter, as on devices without Bluetooth, leaves the
        // result false.
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = null;
        if (manager != null) {
            adapter = manager.getAdapter();
        }
        boolean result = false;
        if (adapter != null) {
            int state = adapter.getState();
            // STATE_TURNING_ON counts as enabled, so a radio that is still starting up reports
            // true.
            if (state == BluetoothAdapter.STATE_TURNING_ON
                    || state == BluetoothAdapter.STATE_ON) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public boolean isLocationFirstTimeCheck() {
        boolean result = false;
        SharedPreferences preferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        try {
            try {
                // A missing key defaults to true, which marks the first check.
                result = preferences.getBoolean("isLocationFirstTimeCheck", true);
            } catch (ClassCastException e) {
                // Stored value has the wrong type: replace it
                e.printStackTrace();
                preferences.edit().remove("isLocationFirstTimeCheck").putBoolean("isLocationFirstTimeCheck", false).apply();
                return result;
            }
        } catch (Throwable e) {
            // Any other failure still stores false before rethrowing, so later calls do not report
            // a first check again.
            preferences.edit().putBoolean("isLocationFirstTimeCheck", false).apply();
            throw e;
        }
        // Only a true result is written back as false, so the first call returns true and every
        // later call returns false.
        if (result) {
            preferences.edit().putBoolean("isLocationFirstTimeCheck", false).apply();
        }
        return result;
    }
}
