/*
 * Runs NXPToySerialTask jobs one at a time on a single worker thread. Each task blocks until its
 * onComplete is called, so the next submitted task starts only after the previous one finishes.
 * The lock guards replacing the executor, so submit after shutdown creates a fresh executor.
 */
package com.callalin.core.concurrent;

import com.callalin.core.toylog.ToyLog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NXPToySerialTaskQueue {

    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Object lock = new Object();

    public void shutdown() {
        synchronized (lock) {
            if (executor != null) {
                ToyLog.dd(executor + " shutdown.");
                executor.shutdown();
                executor = null;
            }
        }
    }

    public List<Runnable> shutdownNow() {
        synchronized (lock) {
            if (executor != null) {
                ToyLog.dd(executor + " shutdownNow.");
                List<Runnable> runnableList = executor.shutdownNow();
                executor = null;
                return runnableList;
            }
        }
        // The executor is already shut down and null, so there are no pending tasks to hand back.
        return Collections.emptyList();
    }

    public Future<?> submit(NXPToySerialTask<?, ?> task) {
        synchronized (lock) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            ToyLog.dd(executor + " submit. task:" + task);
            return executor.submit(task);
        }
    }
}
