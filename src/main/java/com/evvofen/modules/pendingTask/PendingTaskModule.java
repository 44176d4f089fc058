/*
 * Exposes the controller's pending task to JavaScript under the module name "PendingTask" through
 * two blocking synchronous methods. getTask copies the stored task into a map, and clear empties
 * the shared slot.
 */
package com.evvofen.modules.pendingTask;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

public class PendingTaskModule extends ReactContextBaseJavaModule {

    private static final String TAG = "PendingTaskModule";
    private static final String MODULE_NAME = "PendingTask";

    @Override
    public String getName() {
        Log.i(TAG, MODULE_NAME);
        return MODULE_NAME;
    }

    public PendingTaskModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getTask() {
        WritableMap map = new WritableNativeMap();
        PendingTaskController.PendingTask task = PendingTaskController.sharedInstance().getTask();
        if (task != null) {
            if (task.name != null) {
                map.putString("name", task.name);
            }
            if (task.category != null) {
                map.putString("category", task.category);
            }
            if (task.type != null) {
                map.putString("type", task.type);
            }
            if (task.data != null){
                map.putString("data", task.data);
            }
        }
        return map;
    }

    /**
     * Because the call is synchronous, JavaScript gets control back only after the slot is
     * emptied, so a following getTask returns an empty map.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void clear() {
        PendingTaskController.sharedInstance().clear();
    }
}
