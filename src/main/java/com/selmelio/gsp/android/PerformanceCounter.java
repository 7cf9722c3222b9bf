/*
 * Records named, timestamped steps from any thread into one shared queue. On dump, it logs the
 * milliseconds between each pair of consecutive steps and from the first step to the last. Nothing
 * is recorded until setEnabled(true), and entries stay until reset.
 */
package com.selmelio.gsp.android;

import android.util.Log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PerformanceCounter {

    private static final String TAG = "PerformanceCounter";

    private static class Entry {
        public String step;
        public long time;
    }

    private static final PerformanceCounter instance = new PerformanceCounter();

    /**
     * A concurrent queue, so add from several threads needs no locking; iteration keeps insertion
     * order.
     */
    private Queue<Entry> mQueue;

    private boolean enabled = false;

    private PerformanceCounter() {
        mQueue = new ConcurrentLinkedQueue<>();
    }

    public void add(String step) {
        if (enabled) {
            Entry entry = new Entry();
            entry.step = step;
            entry.time = System.currentTimeMillis();
            mQueue.add(entry);
        }
    }

    public void reset() {
        mQueue.clear();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void dump() {
        if (!enabled) return;
        // prev ends as the last entry's time and start as the first's: steps at 100, 130 and 180
        // log 30 ms, 50 ms and a total of 80 ms.
        long start = 0, prev = 0;
        Entry lastEntry = null;
        for (Entry entry : mQueue) {
            prev = entry.time;
            if (lastEntry != null) {
                String message = String.format("From '%s' to '%s', cost %d ms", lastEntry.step, entry.step, entry.time - lastEntry.time);
                Log.d(TAG, message);
            } else {
                start = entry.time;
            }
            lastEntry = entry;
        }
        if (lastEntry != null) {
            Log.d(TAG, "Total cost: " + (prev - start) + " ms");
        }
    }

    public static PerformanceCounter getInstance() {
        return instance;
    }

}
