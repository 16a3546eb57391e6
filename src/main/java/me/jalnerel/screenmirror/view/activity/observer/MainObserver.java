/*
 * Logs the create, start, resume, pause, stop and destroy events of whatever Lifecycle it is added
 * to, at debug level, and holds no state.
 */
package me.jalnerel.screenmirror.view.activity.observer;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class  MainObserver implements LifecycleObserver {

    /**
     * One tag for all six messages, so they filter together in logcat.
     */
    private static final String TAG = "MainObserver";

    /**
     * The annotation, not the method name, ties each method to its event.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        Log.d(TAG, "onCreate: MainActivity.");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.d(TAG, "onStart: MainActivity.");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Log.d(TAG, "onResume: MainActivity.");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        Log.d(TAG, "onPause: MainActivity.");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        Log.d(TAG, "onStop: MainActivity.");
    }

    /**
     * The texts name MainActivity whatever owner is observed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Log.d(TAG, "onDestroy: MainActivity.");
    }

}
