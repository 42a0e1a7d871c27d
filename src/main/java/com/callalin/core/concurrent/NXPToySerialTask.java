/*
 * Runs one asynchronous job as a Runnable that returns only after the job reports completion. run
 * calls startTask, then waits on a one-shot latch that onComplete releases, while onComplete posts
 * dispatchResult to the handler from NXActivityUtil.getMainHandler().
 */
package com.callalin.core.concurrent;

import androidx.annotation.WorkerThread;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public abstract class NXPToySerialTask<T, R> implements Runnable {
    private final T               callback;
    private final CountDownLatch  countDownLatch;

    public NXPToySerialTask(T callback) {
        this.countDownLatch = new CountDownLatch(1);
        this.callback = callback;
    }

    public void onComplete(final R data) {
        NXActivityUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                dispatchResult(callback, data);
            }
        });
        // Counting down after posting lets run return. Only the first call releases the latch;
        // later calls still post a dispatch.
        this.countDownLatch.countDown();
    }

    @WorkerThread
    abstract public void startTask();

    abstract public void dispatchResult(T callback, R data);

    @Override
    public void run() {
        try {
            startTask();
            this.countDownLatch.await();
        } catch (Exception e) {
            ToyLog.e("SerialTask exception [" + e.getLocalizedMessage() + "]",
                    "stackTrace", Arrays.toString(e.getStackTrace()));
        }
    }
}
