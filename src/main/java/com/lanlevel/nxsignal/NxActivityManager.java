/*
 * Turns SDK events into validated NxEvent objects and hands them to the adapter pipeline.
 * sendEvent handles an event at once, or parks it as a BootstrapTask on the bootstrap queue while
 * the generated values are not ready. notifySignatureReady clears the pause state of both queues.
 * eventInternal renews the session id after idle time, merges generated values, core fields,
 * shared defaults and the event's own fields, validates the result, and queues dispatch through
 * the adapter manager that setupAPIKey creates. Resumes of the main activity report launch events.
 */
package com.lanlevel.nxsignal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanlevel.nxsignal.adapters.NxAdapterManager;
import com.lanlevel.nxsignal.config.NxAnalyticsConfiguration;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.event.handler.NxEventHandler;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.utils.NxAndroidHelper;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NxActivityManager {

    private static final String TAG = "NxActivityManager";
    private static final String DISPATCH_QUEUE_NAME = "io.Nexon.ActivityManager.ActivityQueue";
    private static final String BOOTSTRAP_QUEUE_NAME = "io.Nexon.ActivityManager.Bootstrap";
    private static final String BOOTSTRAP_STORAGE_FILE = "NxActivityManagerBootstrapStorageFile";

    private String apiKey = null;
    private NxAdapterManager adapterManager;
    private NxEventHandler eventHandler;
    /**
     * Both queues use the SERIAL drain strategy: internalQueue carries event dispatches to the
     * adapters, bootstrapQueue holds events that arrived before the generated values were ready.
     */
    private DispatchQueue internalQueue = DispatchQueue.getQueueWithKey(DISPATCH_QUEUE_NAME, DispatchQueue.DrainStrategy.SERIAL);
    private DispatchQueue bootstrapQueue = DispatchQueue.getQueueWithKey(BOOTSTRAP_QUEUE_NAME, DispatchQueue.DrainStrategy.SERIAL);
    /**
     * Replaced by the options passed to setupAPIKey; until then getNxSignalOptions returns this
     * default instance.
     */
    private NxSignalOptions nxSignalOptions = new NxSignalOptions();
    private static NxActivityManager sharedInstance = null;
    private static final String SDK_VERSION = "1.2.2";
    /**
     * True only until the first onResumeUpdate call finishes; it selects APP_OPEN on the first
     * resume and RESUME afterwards.
     */
    private boolean isFirstResume = true;
    // Inactivity time (compared against timestamps in seconds) after which the SDK generated session id is renewed
    private static final long IDLE_TIME_FOR_SESSION_ID_CHANGE_SECONDS = 300;

    /**
     * Synchronized so concurrent first calls create a single instance; the constructor needs
     * NxAndroidHelper to already hold the main activity.
     */
    public static synchronized NxActivityManager getInstance() {
        if(NxActivityManager.sharedInstance == null){
            NxActivityManager.sharedInstance = new NxActivityManager();
        }
        return NxActivityManager.sharedInstance;
    }

    public String getSDKVersion(){
        return SDK_VERSION;
    }

    /**
     * Only the resume callback acts: every resumed activity goes to onResumeUpdate, which itself
     * filters for the main activity.
     */
    private final class NxActivityManangerLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            onResumeUpdate(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Shared default fields merged into every event; the map is synchronized, and eventInternal
     * also locks it while copying because putAll iterates over it.
     */
    private Map<String, Object> defaultValues;


    private NxActivityManager() {
        defaultValues = Collections.synchronizedMap(new HashMap<String, Object>());
        Activity mainActivity = NxAndroidHelper.getInstance().getMainActivity();
        // Registering here means each later activity resume in the application reaches
        // onResumeUpdate without the host calling it.
        mainActivity.getApplication().registerActivityLifecycleCallbacks(new NxActivityManangerLifecycleCallbacks());
    }

    public static void onReceive(Context context, Intent intent) {
        NxAdapterManager.onReceive(context, intent);
    }

    /**
     * Merges rather than replaces: keys from earlier calls stay until overwritten, and null values
     * are dropped with a warning instead of clearing a key. For example, {level: 3, guild: null}
     * sets level to 3 and leaves any earlier guild value in place.
     */
    void setFieldDefaultValues(Map<String, Object> newDefaultValues){
        List<String> nullKeys = new ArrayList<String>();
        Map<String,Object> cleanedDefaultValues =  NxUtils.clearNulls(newDefaultValues, nullKeys);
        if(!nullKeys.isEmpty()){
            for(int i=0;i<nullKeys.size();i++) {
                NxLogger.warn(TAG, "[setFieldDefaultValues] the value for key %s is null and will be ignored", nullKeys.get(i).toString());
            }
        }
        defaultValues.putAll(cleanedDefaultValues);

        // Checked on the merged map, so a developer_player_id set in an earlier call is stored
        // again on every later call; its value must be a String for the cast.
        if(defaultValues.containsKey("developer_player_id")) {
            NxSDKGeneratedValues.getInstance().storeDeveloperPlayerId((String) defaultValues.get("developer_player_id"));
        }
    }

    /**
     * loadEvents runs and the event handler is added as an adapter before startAdapters, so it is
     * already in the adapter list when the adapters start.
     */
    public void setupAPIKey(String apiKey, NxSignalOptions options) {
        this.apiKey = apiKey;
        this.nxSignalOptions = options;
       
        this.adapterManager = NxAdapterManager.getInstance();
        this.eventHandler = new NxEventHandler();
        this.eventHandler.loadEvents();
        this.adapterManager.addAdapter(this.eventHandler);
        
        this.startAdapters();
    }

    public String getApiKey() {
        return this.apiKey;
    }

    public NxSignalOptions getNxSignalOptions() {
        return this.nxSignalOptions;
    }

    private void startAdapters() {
        this.adapterManager.startAdapters();
    }

    /**
     * Enqueues an event so it passes through the pipeline
     *
     * @param eventType the event name
     * @param params the parameters of the event
     * @param locals additional data passed along with the event that is not validated
     */
    public void sendEvent(final String eventType, final Map<String, Object> params, final Map<String,Object> locals){
        // Until the generated values are ready, events are wrapped in BootstrapTask and queued;
        // each one later runs eventInternal with the values and timestamp current at that moment,
        // not when sendEvent was called.
        if(NxSDKGeneratedValues.getInstance().isReady()){
            this.eventInternal(eventType, params, locals);
        } else {
            this.bootstrapQueue.add(new BootstrapTask(eventType, params, locals));
            NxLogger.verbose(TAG,"[sendEvent] Number of tasks in bootstrap queue: %d", this.bootstrapQueue.count());
        }
    }

    /**
     * Clears the pause state of the bootstrap and dispatch queues together.
     */
    public void notifySignatureReady(){
        this.bootstrapQueue.setPauseState(false);
        this.internalQueue.setPauseState(false);
    }

    /**
     * Actual event dispatch method
     *
     * @param eventType the event name
     * @param eventParams the parameters of the event
     * @param containingData additional data that is not validated
     */
    private void eventInternal(String eventType, Map<String,Object> eventParams, Map<String, Object> containingData){
        NxLogger.verbose(TAG, "[eventInternal] eventInternal event_type=%s", eventType);
        final NxAnalyticsConfiguration config = NxConfigurationManager.getInstance().getAnalyticsConfiguration();

        long currentSessionId = NxSDKGeneratedValues.getInstance().getSessionId();
        long lastEventSentTimestamp = NxSDKGeneratedValues.getInstance().getLastEventSentTimestamp();
        // Timestamps are whole seconds, matching the idle limit and the stored last-sent time.
        long currentTimestamp = System.currentTimeMillis() / 1000;

        // Check if it's been 5 minutes since the last event sent
        // If it has, regenerate the session id.
        if(currentTimestamp - lastEventSentTimestamp > NxActivityManager.IDLE_TIME_FOR_SESSION_ID_CHANGE_SECONDS){
            NxLogger.verbose(TAG, "[eventInternal] 5 minutes have passed, updating session id.");
            currentSessionId = currentTimestamp;
            NxSDKGeneratedValues.getInstance().storeSessionId(currentSessionId);
        }

        // Later putAll calls override earlier ones: generated values first, then core fields, then
        // defaults, then the event's own fields. So a default or event field named session_id
        // replaces the computed one, and an event field level=5 beats a default level=3.
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.putAll(NxSDKGeneratedValues.getInstance().getGeneratedValues());
        parameters.put("event_type", eventType);
        parameters.put("session_id", currentSessionId);
        parameters.put("app_ts", currentTimestamp);
        // True when NxUtils reports no connectivity at the moment the event is built.
        parameters.put("batch_offline", !NxUtils.isOnline());
        synchronized (this.defaultValues) {
            parameters.putAll(this.defaultValues);
        }

        List<String> nullKeys = new ArrayList<String>();
        Map<String,Object> cleanedEventParams =  NxUtils.clearNulls(eventParams, nullKeys);
        if(!nullKeys.isEmpty()){
            for(int i=0;i<nullKeys.size();i++) {
                NxLogger.warn(TAG, "[eventInternal] the value for key %s is null and will be ignored", nullKeys.get(i).toString());
            }
        }
        parameters.putAll(cleanedEventParams);

        // On failure the event is dropped and the last-sent timestamp stays unchanged, though a
        // session id renewed above is already stored.
        if(config.validateEventData(parameters)){
            NxLogger.verbose(TAG, "[eventInternal] Event %s passed validation.", eventType);
            int priority = config.getPriorityForEvent(eventType);
            final NxEvent event = new NxEvent(eventType, priority, parameters, containingData);

            // Dispatch runs later on the internal queue; the runnable calls adapterManager, which
            // is only assigned by setupAPIKey.
            this.internalQueue.add(new Runnable() {
                @Override
                public void run() {
                    adapterManager.sendEvent(event);
                }
            });

            // Only events that pass validation reset the idle timer used for session renewal.
            lastEventSentTimestamp = currentTimestamp;
            NxSDKGeneratedValues.getInstance().storeLastEventSentTimestamp(lastEventSentTimestamp);
        } else {
            NxLogger.warn(TAG, "[eventInternal] Invalid parameters in event " + eventType + ". Dropping event");
        }
    }

    public boolean isSetup() {
        // Only setupAPIKey assigns apiKey; passing it null keeps this false.
        return this.apiKey != null;
    }

    public void onResumeUpdate(Activity activity){
        // Launch auto-tracking is read from NxAndroidHelper's options, not from nxSignalOptions.
        NxSignalOptions options = NxAndroidHelper.getInstance().getOptions();
        boolean autoTrackLaunchEventsOn = options.isAutoTrackLaunchEvents();
        Activity mainActivity = NxAndroidHelper.getInstance().getMainActivity();

        // Only the main activity, compared by reference, reports launch_f; other activities still
        // get the configuration and generated-value resume handling below.
        if(autoTrackLaunchEventsOn && activity == mainActivity){
            Map<String,Object> fields = new HashMap<String,Object>();
            if(!this.isFirstResume){
                fields.put("launch_type", NxLaunchType.RESUME.toString());
            } else {
                fields.put("launch_type", NxLaunchType.APP_OPEN.toString());
            }
            this.sendEvent("launch_f", fields, null);
        }

        NxConfigurationManager.getInstance().onResume();
        NxSDKGeneratedValues.getInstance().onResume();
        // Cleared even when no launch event was sent, so if a non-main activity resumes first, the
        // main activity's first resume reports RESUME.
        this.isFirstResume = false;
    }

    /**
     * Captures the event arguments so a queued event can later run eventInternal with its original
     * fields and extras.
     */
    private class BootstrapTask implements Runnable {
        private String eventType;
        private Map<String,Object> params;
        private Map<String,Object> extras;

        private BootstrapTask(String pEventType, Map<String,Object> pParams, Map<String,Object> pExtras){
            this.eventType = pEventType;
            this.params = pParams;
            this.extras = pExtras;
        }

        @Override
        public void run() {
            NxActivityManager.this.eventInternal(eventType, params, extras);
        }
    }
}
