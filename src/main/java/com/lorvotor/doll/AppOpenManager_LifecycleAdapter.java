/*
 * Routes process lifecycle events to AppOpenManager, and only ON_START leads to a call, to
 * onStart. When a logger is supplied, it must approve each call first.
 */
package com.lorvotor.doll;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Generated adapter to be used with AppOpenManager
 */
public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {

    public final AppOpenManager manager;

    public AppOpenManager_LifecycleAdapter(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            // The catch-all pass is skipped because no handler here listens to every event.
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // Without a logger the call always goes through. With one, approveCall can refuse a
            // repeat call of onStart.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                manager.onStart();
            }
        }
    }
}
