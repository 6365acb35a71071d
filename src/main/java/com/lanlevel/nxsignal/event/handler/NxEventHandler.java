/*
 * Uploads events to the URL in the configuration's "event_handler" adapter entry. Each event is
 * first appended to an in-memory list, and each upload posts the whole list in one JSON body
 * together with the API key and the environment. A 2xx answer clears the list, and the list is
 * then written to a file in the app's files directory, one event per line, whether or not it is
 * empty. All list work runs as tasks on one serial queue that stays paused until start. loadEvents
 * fills the list directly rather than through the queue, and start then unpauses the queue and
 * queues a retry of whatever the list holds.
 */
package com.lanlevel.nxsignal.event.handler;

import android.content.Context;
import android.content.Intent;

import com.lanlevel.nxsignal.NxActivityManager;
import com.lanlevel.nxsignal.adapters.NxAdapter;
import com.lanlevel.nxsignal.config.NxAdapterConfiguration;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.utils.NxAndroidHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter that uploads events to the collector, under their short names. Events the collector
 * does not take are kept on the device, one per line, and go out with the next upload or start.
 */
public class NxEventHandler implements NxAdapter {

    private static final String TAG = "NxEventHandler";
    static final String ADAPTER_IDENTIFIER = "event_handler";
    private static final String STORAGE_FILE = "NxEventHandlerEvents";
    private static final String QUEUE_NAME = "io.Nexon.EventHandler.Upload";

    /**
     * The queue is shared by key, so every handler instance uses the same thread, which stays
     * paused until start.
     */
    private final DispatchQueue uploadQueue = DispatchQueue.getQueueWithKey(QUEUE_NAME, DispatchQueue.DrainStrategy.SERIAL);
    /**
     * Changed only by tasks on uploadQueue, apart from loadEvents.
     */
    private final List<NxEvent> keptEvents = new ArrayList<NxEvent>();
    private final File storage;

    public NxEventHandler() {
        // The main activity must be set already; the file lives in its private files directory.
        storage = new File(NxAndroidHelper.getInstance().getMainActivity().getFilesDir(), STORAGE_FILE);
    }

    /**
     * Reads the events kept by an earlier run.
     */
    public void loadEvents() {
        if (!storage.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(storage), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Each line must be one JSON object. A bad line ends the loop, and the events read
                // before it are kept.
                keptEvents.add(new NxEvent(new JSONObject(line)));
            }
        } catch (IOException | JSONException e) {
            NxLogger.error(TAG, "[loadEvents] %s", e.getMessage());
        }
        NxLogger.verbose(TAG, "[loadEvents] %d kept events loaded", keptEvents.size());
    }

    @Override
    public void start() {
        // Runs the tasks queued while paused, in order, before the retry is added behind them.
        uploadQueue.setPauseState(false);
        retryKeptEvents();
    }

    @Override
    public void sendEvent(final NxEvent event) {
        uploadQueue.add(new Runnable() {
            @Override
            public void run() {
                // The event joins the kept list before posting, so a failed post keeps it with the
                // others for the next try.
                keptEvents.add(event);
                upload();
            }
        });
    }

    /**
     * A broadcast, such as the network coming back, is a chance to deliver the kept events.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        retryKeptEvents();
    }

    private void retryKeptEvents() {
        uploadQueue.add(new Runnable() {
            @Override
            public void run() {
                // With an empty list nothing is posted and the file is not rewritten.
                if (!keptEvents.isEmpty()) {
                    upload();
                }
            }
        });
    }

    private void upload() {
        // Example: three kept events and a 503 answer keep all three and write them back to the
        // file; a 200 clears the list, and store then empties the file.
        if (post()) {
            keptEvents.clear();
        }
        store();
    }

    private boolean post() {
        // Needs a loaded configuration with an "event_handler" entry whose URL is set.
        NxAdapterConfiguration config = NxConfigurationManager.getInstance().getAnalyticsConfiguration().getAdapterConfig(ADAPTER_IDENTIFIER);
        try {
            JSONArray events = new JSONArray();
            for (NxEvent event : keptEvents) {
                events.put(event.toEventJSON());
            }
            JSONObject body = new JSONObject();
            // The body is {"api_key", "environment", "events": [...]}, with each event in its
            // toEventJSON form.
            body.put("api_key", NxActivityManager.getInstance().getApiKey());
            body.put("environment", NxAndroidHelper.getInstance().getOptions().getEnvironment());
            body.put("events", events);

            HttpURLConnection connection = (HttpURLConnection) new URL(config.getUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // getResponseCode sends the request and waits for the status line.
            int status = connection.getResponseCode();
            connection.disconnect();
            NxLogger.verbose(TAG, "[post] %d events, collector answered %d", keptEvents.size(), status);
            // Integer division keeps only the status class: 201 / 100 is 2 and passes, while 302 /
            // 100 is 3 and fails.
            return status / 100 == 2;
        } catch (IOException | JSONException e) {
            NxLogger.warn(TAG, "[post] %s", e.getMessage());
            return false;
        }
    }

    private void store() {
        // FileOutputStream truncates the file, so after a successful write it holds just the
        // current list, and an empty list leaves an empty file.
        try (OutputStream out = new FileOutputStream(storage)) {
            for (NxEvent event : keptEvents) {
                // Each line is the event's toString, which loadEvents reads back as one JSONObject
                // per line, so that form has to stay single-line JSON.
                out.write((event.toString() + "\n").getBytes("UTF-8"));
            }
        } catch (IOException e) {
            NxLogger.error(TAG, "[store] %s", e.getMessage());
        }
    }
}
