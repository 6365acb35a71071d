/*
 * Keeps a process-wide list of adapters and passes start calls, events and broadcasts to each of
 * them in the order they were added. The list is copy-on-write, so an adapter added during one of
 * these passes is not called in that pass.
 */
package com.lanlevel.nxsignal.adapters;

import android.content.Context;
import android.content.Intent;

import com.lanlevel.nxsignal.event.NxEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each event and each broadcast to every adapter added.
 */
public class NxAdapterManager {

    private static NxAdapterManager instance;

    private final List<NxAdapter> adapters = new CopyOnWriteArrayList<NxAdapter>();

    public static synchronized NxAdapterManager getInstance() {
        if (instance == null) {
            instance = new NxAdapterManager();
        }
        return instance;
    }

    public void addAdapter(NxAdapter adapter) {
        adapters.add(adapter);
    }

    public void startAdapters() {
        for (NxAdapter adapter : adapters) {
            adapter.start();
        }
    }

    public void sendEvent(NxEvent event) {
        for (NxAdapter adapter : adapters) {
            adapter.sendEvent(event);
        }
    }

    /**
     * Static so a broadcast receiver can call it without holding the instance; it creates the
     * instance if there is none yet.
     */
    public static void onReceive(Context context, Intent intent) {
        for (NxAdapter adapter : getInstance().adapters) {
            adapter.onReceive(context, intent);
        }
    }
}
