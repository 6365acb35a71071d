/*
 * Process-wide holder of the main activity and the options, set by NxSignal.start and read by the
 * SDK's other classes.
 */
package com.lanlevel.nxsignal.utils;

import android.app.Activity;

import com.lanlevel.nxsignal.NxSignalOptions;

/**
 * Holds the main activity and the options the SDK was started with.
 */
public class NxAndroidHelper {

    private static NxAndroidHelper instance;

    /**
     * Null until setMainActivity; classes that reach assets, files or preferences through it need
     * it set first.
     */
    private Activity mainActivity;
    /**
     * Starts with default options, so NxLogger can read them before start runs.
     */
    private NxSignalOptions options = new NxSignalOptions();

    public static synchronized NxAndroidHelper getInstance() {
        if (instance == null) {
            instance = new NxAndroidHelper();
        }
        return instance;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public NxSignalOptions getOptions() {
        return options;
    }

    public void setOptions(NxSignalOptions options) {
        this.options = options;
    }
}
