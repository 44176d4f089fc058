// Stand-in for React Native (not served by any registry here): the React instance's context on the
// application. It holds the registered native modules, the current activity and its listeners, and
// the messages on their way to JS.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {
    private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private final Queue<String> mMessagesToJS = new ConcurrentLinkedQueue<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter mEventEmitter =
            (eventName, data) -> sendToJS("event", eventName, "data", data);
    private Activity mCurrentActivity;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public void registerModule(NativeModule module) {
        if (mModules.putIfAbsent(module.getName(), module) != null) {
            throw new IllegalStateException("Native module " + module.getName() + " is registered twice");
        }
    }

    public NativeModule getNativeModule(String name) {
        return mModules.get(name);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : mModules.values()) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(mEventEmitter);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.remove(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /** Queues one message for JS: a JSON object of the two key and value pairs. */
    void sendToJS(String kind, String name, String key, Object value) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put(kind, name);
        message.put(key, JSBridge.toJsonValue(value));
        mMessagesToJS.add(JSBridge.toJson(new JSONObject(message)));
    }

    /** The messages that reached JS since the last call, in order, as JSON text. */
    public List<String> takeMessagesToJS() {
        List<String> messages = new ArrayList<>();
        for (String message; (message = mMessagesToJS.poll()) != null; ) {
            messages.add(message);
        }
        return messages;
    }
}
