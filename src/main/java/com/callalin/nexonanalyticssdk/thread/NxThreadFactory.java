package com.callalin.nexonanalyticssdk.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the executor threads of the SDK: daemon threads named "NXA Worker-1", "NXA Worker-2", ...
 * so they never keep the process alive.
 */
public class NxThreadFactory implements ThreadFactory {
    private static final String NXA_WORKER_THREAD_NAME = "NXA Worker-";
    /**
     * Counts per factory: threads from a second factory would also start at Worker-1.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
        // getAndIncrement is atomic, so threads made at the same time never share a number.
        Thread thread = new NxDefaultThread(runnable, NXA_WORKER_THREAD_NAME + threadNumber.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
