package com.lanlevel.nxsignal.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lanlevel.nxsignal.NxActivityManager;
import com.lanlevel.nxsignal.utils.NxAndroidHelper;
import com.quaronix.Uuid;

import java.util.HashMap;
import java.util.Map;

/**
 * The values the SDK generates and keeps on the device: the device id, the session id, the time of
 * the last event sent and the developer's player id. They are loaded on the main thread after the
 * first resume; until then the SDK is not ready and events wait in the bootstrap queue.
 */
public class NxSDKGeneratedValues {

    private static final String PREFERENCES = "NxSDKGeneratedValues";
    private static final String KEY_UUID = "nexon_device_id";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_LAST_EVENT_SENT = "last_event_sent_timestamp";
    private static final String KEY_DEVELOPER_PLAYER_ID = "developer_player_id";

    private static NxSDKGeneratedValues instance;

    private final SharedPreferences preferences;
    private boolean loading = false;
    private volatile boolean ready = false;
    private String uuid;

    private NxSDKGeneratedValues() {
        // Needs the main activity set. Uses the application context rather than the activity.
        preferences = NxAndroidHelper.getInstance().getMainActivity().getApplicationContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized NxSDKGeneratedValues getInstance() {
        if (instance == null) {
            instance = new NxSDKGeneratedValues();
        }
        return instance;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Starts loading once; when loaded, the activity manager is told to release its queues.
     */
    public synchronized void onResume() {
        // loading is never reset, so only the first resume schedules a load. Later resumes return
        // here.
        if (loading) {
            return;
        }
        loading = true;
        // Posted to the main looper, so the load and the ready signal run after the current
        // main-thread work, even when called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                load();
                // Set before notifying, so the activity manager sees isReady true when it releases
                // its queues. volatile makes the flag visible to other threads.
                ready = true;
                NxActivityManager.getInstance().notifySignatureReady();
            }
        });
    }

    private synchronized void load() {
        // Reads at most once per process. After the first call uuid is never null.
        if (uuid != null) {
            return;
        }
        uuid = preferences.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = Uuid.generateId();
            // commit writes synchronously, so the id is on disk before it is used. Cleared app
            // data produces a new id.
            preferences.edit().putString(KEY_UUID, uuid).commit();
        }
    }

    public String getUUID() {
        // Works before ready: it loads on the calling thread if needed.
        load();
        return uuid;
    }

    public synchronized long getSessionId() {
        // 0 when no session was ever stored.
        return preferences.getLong(KEY_SESSION_ID, 0);
    }

    public synchronized void storeSessionId(long sessionId) {
        preferences.edit().putLong(KEY_SESSION_ID, sessionId).commit();
    }

    public synchronized long getLastEventSentTimestamp() {
        return preferences.getLong(KEY_LAST_EVENT_SENT, 0);
    }

    public synchronized void storeLastEventSentTimestamp(long timestamp) {
        preferences.edit().putLong(KEY_LAST_EVENT_SENT, timestamp).commit();
    }

    public synchronized void storeDeveloperPlayerId(String developerPlayerId) {
        preferences.edit().putString(KEY_DEVELOPER_PLAYER_ID, developerPlayerId).commit();
    }

    /**
     * The columns the SDK itself adds to every event.
     */
    public synchronized Map<String, Object> getGeneratedValues() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(KEY_UUID, getUUID());
        values.put("platform", "android");
        values.put("os_version", Build.VERSION.RELEASE);
        values.put("device_model", Build.MODEL);
        // Present only after storeDeveloperPlayerId. Otherwise the key is absent, not null.
        String developerPlayerId = preferences.getString(KEY_DEVELOPER_PLAYER_ID, null);
        if (developerPlayerId != null) {
            values.put(KEY_DEVELOPER_PLAYER_ID, developerPlayerId);
        }
        return values;
    }
}
