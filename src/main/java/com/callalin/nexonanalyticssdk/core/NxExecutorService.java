/*
 * Lazily created singleton that builds five executors once and returns the same instances on every
 * call. It keeps log dispatch, extra work, disk reads and disk writes on separate threads.
 */
package com.callalin.nexonanalyticssdk.core;

import com.callalin.nexonanalyticssdk.thread.NxThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class NxExecutorService {
    private static NxExecutorService instance;
    private ScheduledExecutorService logDispatchExecutorService;
    private ScheduledExecutorService additionalExecutorService;
    private ScheduledExecutorService inputDiskIoExecutorService;
    private ScheduledExecutorService outputDiskIoExecutorService;
    /**
     * Creates threads on demand and reuses idle ones, with no upper bound.
     */
    private ExecutorService cachedExecutorService;

    public static NxExecutorService getInstance() {
        if(instance == null) {
            instance = new NxExecutorService();
        }
        return instance;
    }

    /**
     * Every pool but the cached one takes threads from one shared NxThreadFactory. The cached pool
     * uses the default factory.
     */
    private NxExecutorService() {
        NxThreadFactory factory = new NxThreadFactory();
        logDispatchExecutorService = Executors.newSingleThreadScheduledExecutor(factory);
        additionalExecutorService = Executors.newSingleThreadScheduledExecutor(factory);
        // One core thread, so disk reads submitted here run one at a time. Writes on the pool
        // below can run two at once.
        inputDiskIoExecutorService = Executors.newScheduledThreadPool(1, factory);
        outputDiskIoExecutorService = Executors.newScheduledThreadPool(2, factory);
        cachedExecutorService = Executors.newCachedThreadPool();
    }

    public ScheduledExecutorService getLogDispatchExecutorService() {
        return logDispatchExecutorService;
    }

    public ScheduledExecutorService getAdditionalExecutorService() {
        return additionalExecutorService;
    }

    public ScheduledExecutorService getInputDiskIoExecutorService() {
        return inputDiskIoExecutorService;
    }

    public ScheduledExecutorService getOutputDiskIoExecutorService() {
        return outputDiskIoExecutorService;
    }

    public ExecutorService getCachedExecutorService() {
        return cachedExecutorService;
    }
}
