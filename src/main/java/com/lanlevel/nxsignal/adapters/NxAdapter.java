package com.lanlevel.nxsignal.adapters;

import android.content.Context;
import android.content.Intent;

import com.lanlevel.nxsignal.event.NxEvent;

/**
 * Something events are handed to, such as the handler that delivers them to the collector.
 */
public interface NxAdapter {

    /**
     * For the event handler, events sent before this call wait in its paused queue.
     */
    void start();

    void sendEvent(NxEvent event);

    /**
     * Receives every broadcast passed to NxAdapterManager.onReceive.
     */
    void onReceive(Context context, Intent intent);
}
