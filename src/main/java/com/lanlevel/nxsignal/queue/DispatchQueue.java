package com.lanlevel.nxsignal.queue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A named task queue, one per key. A queue starts paused: tasks added then wait, and run in order
 * once it is unpaused. SERIAL runs one task at a time on the queue's own thread.
 */
public class DispatchQueue {

    public enum DrainStrategy {
        SERIAL
    }

    /**
     * Guarded by the class lock of getQueueWithKey.
     */
    private static final Map<String, DispatchQueue> queues = new HashMap<String, DispatchQueue>();

    private final ExecutorService executor;
    private final List<Runnable> waiting = new ArrayList<Runnable>();
    /**
     * Every queue starts paused. Until setPauseState(false), tasks only collect in waiting.
     */
    private boolean paused = true;

    private DispatchQueue(final String key) {
        // A daemon thread named after the key, so a queue never keeps the process alive.
        executor = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, key);
            thread.setDaemon(true);
            return thread;
        });
    }

    public static synchronized DispatchQueue getQueueWithKey(String key, DrainStrategy strategy) {
        DispatchQueue queue = queues.get(key);
        if (queue == null) {
            queue = new DispatchQueue(key);
            queues.put(key, queue);
        }
        return queue;
    }

    public synchronized void add(Runnable task) {
        if (paused) {
            waiting.add(task);
        } else {
            executor.execute(task);
        }
    }

    /**
     * The number of tasks waiting for the queue to be unpaused.
     */
    public synchronized int count() {
        // Zero once unpaused. Tasks already handed to the executor are not counted.
        return waiting.size();
    }

    public synchronized void setPauseState(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Waiting tasks reach the executor in the order they were added. Because add holds the
            // same lock, they run before any task added afterwards.
            for (Runnable task : waiting) {
                executor.execute(task);
            }
            waiting.clear();
        }
    }
}
