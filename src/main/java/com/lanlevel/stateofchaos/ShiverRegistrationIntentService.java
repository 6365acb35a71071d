/*
 * Fetches a GCM registration token on the IntentService worker thread, stores it in
 * CommonUtilities.REGISTRATION_ID and broadcasts REGISTRATION_COMPLETE so listeners know it is
 * ready.
 */
package com.lanlevel.stateofchaos;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

public class ShiverRegistrationIntentService extends IntentService {

    private static final String TAG = "ShiverRegIntentService";
    public static final String REGISTRATION_COMPLETE = "com.lanlevel.stateofchaos.REGISTRATION_COMPLETE";

    public ShiverRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks, which is why it runs in onHandleIntent; if it throws, nothing is
            // stored or broadcast.
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM",
                    null);

            Log.i(TAG, "GCM Registration Token received");

            // Store token
            CommonUtilities.REGISTRATION_ID = token;
            sendBroadcast(new Intent(REGISTRATION_COMPLETE));

        } catch (Exception e) {

            Log.d(TAG, "Failed to complete token refresh", e);

        }


    }
}
