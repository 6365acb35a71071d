/*
 * Reads the configuration file from the main activity's assets the first time the singleton is
 * fetched, and keeps the parsed result. A read or parse failure is logged and leaves the
 * configuration null, and onResume retries the load until it succeeds. Validation errors are only
 * logged, so a configuration that has errors is still kept.
 */
package com.lanlevel.nxsignal.config;

import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxAndroidHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the analytics configuration from the file that ships with the app (assets).
 */
public class NxConfigurationManager {

    private static final String TAG = "NxConfigurationManager";
    static final String CONFIGURATION_FILE = "nx_analytics_configuration.json";

    private static NxConfigurationManager instance;

    private NxAnalyticsConfiguration analyticsConfiguration;

    public static synchronized NxConfigurationManager getInstance() {
        if (instance == null) {
            instance = new NxConfigurationManager();
        }
        return instance;
    }

    /**
     * NxAndroidHelper's main activity must already be set, because load reads the assets through
     * it.
     */
    private NxConfigurationManager() {
        load();
    }

    public NxAnalyticsConfiguration getAnalyticsConfiguration() {
        return analyticsConfiguration;
    }

    /**
     * Loads the configuration again if it could not be read before.
     */
    public synchronized void onResume() {
        if (analyticsConfiguration == null) {
            load();
        }
    }

    private void load() {
        try (InputStream in = NxAndroidHelper.getInstance().getMainActivity().getAssets().open(CONFIGURATION_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the asset in 4 KB chunks until read returns -1 at the end of the stream.
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            NxAnalyticsConfiguration configuration = new NxAnalyticsConfiguration(new JSONObject(out.toString("UTF-8")));
            for (String error : configuration.getErrors()) {
                NxLogger.error(TAG, "[load] %s", error);
            }
            // Assigned only after parsing succeeds, so a failure leaves the field null.
            analyticsConfiguration = configuration;
        } catch (IOException | JSONException e) {
            NxLogger.error(TAG, "[load] %s", e.getMessage());
        }
    }
}
