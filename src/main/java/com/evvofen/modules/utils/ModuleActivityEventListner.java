/*
 * Base for callbacks that start an activity and receive its result. Each instance takes its own
 * request code when it is constructed and registers itself with the React context only when it
 * launches. It forwards the matching result to the subclass's three-argument onActivityResult and
 * then unregisters.
 */
package com.evvofen.modules.utils;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;

public abstract class ModuleActivityEventListner implements ActivityEventListener {

    private static int cachedRequestCode = 0;

    // Request codes wrap within 16 bits, as required by startActivityForResult
    public static int getRequestCode() {
        // The counter is shared by all instances; the first code is 1, and after 65535 it wraps to
        // 0.
        return cachedRequestCode = (cachedRequestCode + 1) & 0xFFFF;
    }

    protected final ReactApplicationContext context;
    public final int requestCode = getRequestCode();

    protected ModuleActivityEventListner(ReactApplicationContext context) {
        this.context = context;
    }

    public void startActivityForResult(Intent intent) {
        Activity activity = context.getCurrentActivity();
        // With no current activity nothing is launched and the listener is not registered, so no
        // result callback ever arrives.
        if (activity != null) {
            context.addActivityEventListener(this);
            activity.startActivityForResult(intent, requestCode, null);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (this.requestCode != requestCode) {
            return;
        }
        // The subclass handler runs before removal. Results carrying other codes are left for
        // other listeners.
        this.onActivityResult(activity, resultCode, data);
        context.removeActivityEventListener(this);
    }

    public abstract void onActivityResult(Activity activity, int resultCode, Intent data);

    @Override
    public void onNewIntent(Intent intent) {

    }
}
