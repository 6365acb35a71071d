package com.lanlevel.nxsignal.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the configuration's "adapters": the adapter's identifier and the address it
 * delivers to.
 */
public class NxAdapterConfiguration {

    private final String adapterIdentifier;
    private final String url;

    public NxAdapterConfiguration(JSONObject json) throws JSONException {
        // The identifier is required, and a missing one throws JSONException. The url may be
        // absent, and is then null.
        adapterIdentifier = json.getString("identifier");
        url = json.optString("url", null);
    }

    public String getAdapterIdentifier() {
        return adapterIdentifier;
    }

    public String getUrl() {
        return url;
    }
}
