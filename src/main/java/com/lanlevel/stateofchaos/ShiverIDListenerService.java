/*
 * Responds to an instance ID token refresh by starting ShiverRegistrationIntentService, which
 * fetches the new token and stores it.
 */
package com.lanlevel.stateofchaos;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class ShiverIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "ShiverIDListServ";

    @Override
    public void onTokenRefresh(){
    	Log.d(TAG, "OnTokenRefresh called");
        Intent intent = new Intent(this, ShiverRegistrationIntentService.class);
        startService(intent);
    }
    
}
