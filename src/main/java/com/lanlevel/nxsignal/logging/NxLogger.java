/*
 * Writes to Android's Log only when console output is on in the current options and the call's
 * level (verbose 0, warn 1, error 2) reaches the configured minimum. The options are read on every
 * call, so a change from NxSignal.setOptions applies at once.
 */
package com.lanlevel.nxsignal.logging;

import android.util.Log;

import com.lanlevel.nxsignal.NxSignalOptions;
import com.lanlevel.nxsignal.utils.NxAndroidHelper;

import java.util.Arrays;
import java.util.List;

/**
 * Logs to the console when the options allow it and the message's level is at or above the
 * options' level.
 */
public class NxLogger {

    private static final List<String> LEVELS = Arrays.asList("verbose", "warn", "error");

    public static void verbose(String tag, String format, Object... args) {
        if (enabled(0)) {
            Log.v(tag, format(format, args));
        }
    }

    public static void warn(String tag, String format, Object... args) {
        if (enabled(1)) {
            Log.w(tag, format(format, args));
        }
    }

    public static void error(String tag, String format, Object... args) {
        if (enabled(2)) {
            Log.e(tag, format(format, args));
        }
    }

    private static boolean enabled(int level) {
        NxSignalOptions options = NxAndroidHelper.getInstance().getOptions();
        String minimum = options.getLogLevel() == null ? "verbose" : options.getLogLevel().toLowerCase();
        // Example: a level of "WARN" lowercases to index 1, so warn and error log and verbose does
        // not. An unknown name gives -1, which is raised to 0, so every level logs.
        return options.isOutputLoggingToConsole() && level >= Math.max(0, LEVELS.indexOf(minimum));
    }

    private static String format(String format, Object... args) {
        // With no arguments the format is logged as it stands, so a bare '%' in it does not throw.
        return args.length == 0 ? format : String.format(format, args);
    }
}
