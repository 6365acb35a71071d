/*
 * Holds the SDK's start options as a plain mutable bean. NxSignal.start hands it to
 * NxAndroidHelper, and NxLogger reads the console flag and the level from it on every call.
 */
package com.lanlevel.nxsignal;

/**
 * Options given at start: environment, launch event tracking, console logging and its level
 * ("verbose", "warn" or "error").
 */
public class NxSignalOptions {

    private String environment;
    private boolean autoTrackLaunchEvents = false;
    /**
     * Console logging is off by default, so NxLogger writes nothing until this is set.
     */
    private boolean outputLoggingToConsole = false;
    /**
     * NxLogger lowercases this and treats a null or unknown level as "verbose".
     */
    private String logLevel = "verbose";

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public boolean isAutoTrackLaunchEvents() {
        return autoTrackLaunchEvents;
    }

    public void setAutoTrackLaunchEvents(boolean autoTrackLaunchEvents) {
        this.autoTrackLaunchEvents = autoTrackLaunchEvents;
    }

    public boolean isOutputLoggingToConsole() {
        return outputLoggingToConsole;
    }

    public void setOutputLoggingToConsole(boolean outputLoggingToConsole) {
        this.outputLoggingToConsole = outputLoggingToConsole;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }
}
