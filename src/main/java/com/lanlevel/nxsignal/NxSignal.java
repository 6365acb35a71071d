package com.lanlevel.nxsignal;

import android.app.Activity;

import com.lanlevel.nxsignal.utils.NxAndroidHelper;

import java.util.Map;

/**
 * The SDK's entry points: start it, report events, set default values and options.
 */
public class NxSignal {

    /**
     * The main activity and options are set first, because NxActivityManager reads them when it
     * is created.
     */
    public static void start(Activity mainActivity, String apiKey, NxSignalOptions options) {
        NxAndroidHelper.getInstance().setMainActivity(mainActivity);
        NxAndroidHelper.getInstance().setOptions(options);
        // setupAPIKey runs last, after the helper holds the activity and options.
        NxActivityManager.getInstance().setupAPIKey(apiKey, options);
    }

    public static void reportCustomEvent(String eventType, Map<String, Object> fields, Map<String, Object> locals) {
        NxActivityManager.getInstance().sendEvent(eventType, fields, locals);
    }

    public static void setGlobalDefaultValues(Map<String, Object> defaultValues) {
        NxActivityManager.getInstance().setFieldDefaultValues(defaultValues);
    }

    /**
     * Only the logging options are taken; the options given at start keep the rest.
     */
    public static void setOptions(NxSignalOptions options) {
        NxSignalOptions current = NxAndroidHelper.getInstance().getOptions();
        // Changed in place. NxLogger reads these same options on every call, so the new level
        // applies at once. Before start these are the helper's default options.
        current.setOutputLoggingToConsole(options.isOutputLoggingToConsole());
        current.setLogLevel(options.getLogLevel());
    }
}
