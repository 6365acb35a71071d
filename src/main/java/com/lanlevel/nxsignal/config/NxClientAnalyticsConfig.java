package com.lanlevel.nxsignal.config;

import org.json.JSONObject;

/**
 * The "analytics_configuration" part of the configuration: its version, which must be 1 or more.
 */
public class NxClientAnalyticsConfig {

    private final int version;

    public NxClientAnalyticsConfig(JSONObject json) {
        // A missing or non-numeric version becomes 0, which isValid rejects.
        version = json.optInt("version", 0);
    }

    public boolean isValid() {
        return version > 0;
    }
}
