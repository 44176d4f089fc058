// Stand-in for React Native's bridge and JS runtime (not served by any registry here). JS calls a
// native module's @ReactMethod by module and method name with JSON arguments, or reads its
// constants; the bridge supplies the Callback and Promise parameters, and each answer goes back to
// JS as one JSON message.
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class JSBridge {

    /** Calls moduleName.methodName with the JS arguments, leaving out its callbacks and promises. */
    public static void call(ReactApplicationContext context, String moduleName, String methodName, JSONArray args)
            throws Throwable {
        String name = moduleName + "." + methodName;
        NativeModule module = module(context, moduleName);
        Method method = null;
        for (Method candidate : module.getClass().getMethods()) {
            if (candidate.getName().equals(methodName) && candidate.isAnnotationPresent(ReactMethod.class)) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException(name + " is not a method of the native module");
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0, next = 0; i < types.length; i++) {
            if (types[i] == Callback.class) {
                // Unlike React Native, whose callbacks throw on a second invocation, this stub's
                // callback sends a message every time it is invoked.
                values[i] = (Callback) results -> context.sendToJS("call", name, "callback", results);
            } else if (types[i] == Promise.class) {
                values[i] = new SettlesOnce(context, name);
            } else {
                values[i] = fromJson(types[i], args.opt(next++));
            }
        }
        Object result;
        try {
            result = method.invoke(module, values);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        if (method.getAnnotation(ReactMethod.class).isBlockingSynchronousMethod() && method.getReturnType() != void.class) {
            context.sendToJS("call", name, "return", result);
        }
    }

    public static void readConstants(ReactApplicationContext context, String moduleName) {
        NativeModule module = module(context, moduleName);
        // A module that does not extend ReactContextBaseJavaModule reports null constants here,
        // whereas React Native reads getConstants from any BaseJavaModule.
        Object constants = module instanceof ReactContextBaseJavaModule
                ? ((ReactContextBaseJavaModule) module).getConstants() : null;
        context.sendToJS("constants", moduleName, "value", constants);
    }

    private static NativeModule module(ReactApplicationContext context, String moduleName) {
        NativeModule module = context.getNativeModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module is registered as " + moduleName);
        }
        return module;
    }

    private static Object fromJson(Class<?> type, Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        } else if (type == ReadableMap.class) {
            return new WritableNativeMap((JSONObject) value);
        } else if (type == ReadableArray.class) {
            return new WritableNativeArray((JSONArray) value);
        } else if (type == int.class) {
            return ((Number) value).intValue();
        }
        return value;
    }

    static Object toJsonValue(Object value) {
        if (value instanceof WritableNativeMap) {
            return ((WritableNativeMap) value).json;
        } else if (value instanceof WritableNativeArray) {
            return ((WritableNativeArray) value).json;
        } else if (value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object item : (Object[]) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return JSONObject.wrap(value);
    }

    public static String toJson(Object json) {
        // org.json writes "/" as "\/"; both mean the same to JS, and the plain form reads better.
        return json.toString().replace("\\/", "/");
    }

    private static class SettlesOnce implements Promise {
        private final AtomicBoolean mSettled = new AtomicBoolean();
        private final ReactApplicationContext mContext;
        private final String mName;

        SettlesOnce(ReactApplicationContext context, String name) {
            mContext = context;
            mName = name;
        }

        @Override
        public void resolve(Object value) {
            if (mSettled.compareAndSet(false, true)) {
                mContext.sendToJS("call", mName, "resolve", value);
            }
        }

        @Override
        public void reject(String code, String message) {
            if (mSettled.compareAndSet(false, true)) {
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("code", code);
                error.put("message", message);
                mContext.sendToJS("call", mName, "reject", error);
            }
        }

        @Override
        public void reject(Throwable throwable) {
            // Unlike React Native, which fills in the code EUNSPECIFIED when none is given, this
            // stub sends a null code.
            reject(null, throwable.getMessage());
        }
    }
}
