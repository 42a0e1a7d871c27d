/*
 * Runs a repeating request loop on a Looper. Each MSG_REQUEST takes a fresh request from a
 * PollingRequestFetcher, posts it, forwards the reply or an Error to a ReceiverHandler, and
 * re-queues the same kind of message after the polling interval. When built with a positive retry
 * count, it limits the number of requests and, once the count is spent, sends an ExceedRetry error
 * instead of polling. stop cuts it off from the receiver.
 */
package com.callalin.platform.store.billing.delivery;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Error;

public class PollingHandler extends Handler {
    public static final int MSG_REQUEST = 2023001;

    private PollingRequestFetcher requestFetcher;
    private long pollingFrequencyTimeMs;
    private ReceiverHandler receiverHandler;

    private Runnable executeWorkTask;

    private boolean isRetryTask;
    private int pollingRetryCount;

    public PollingHandler(Looper looper,
                          @NonNull PollingRequestFetcher requestFetcher,
                          @NonNull ReceiverHandler receiverHandler
    ) {
        // A retry count of 0 turns off the limit, so this form keeps polling until it is stopped.
        this(looper, requestFetcher, receiverHandler, 3000L, 0);
    }

    public PollingHandler(Looper looper,
                          @NonNull PollingRequestFetcher requestFetcher,
                          @NonNull ReceiverHandler receiverHandler,
                          long frequencyTimeSecs,
                          int retryCount
    ) {
        super(looper);

        this.requestFetcher = requestFetcher;
        this.receiverHandler = receiverHandler;
        // The interval arrives in seconds and is stored in milliseconds, so 2 becomes 2000.
        this.pollingFrequencyTimeMs = frequencyTimeSecs * 1000;
        this.pollingRetryCount = retryCount;
        // Fixed at construction, so a count that later reaches zero is treated as spent rather
        // than as unlimited.
        this.isRetryTask = retryCount > 0;
    }

    private Runnable createPollingTask(NXToyRequest request, Message nextMsg) {
        return () -> {
            final int READ_TIMEOUT_MS = 30 * 1000;
            NXToyRequestPostman.getInstance().postRequest(request, READ_TIMEOUT_MS, 0, (NXToyResult result) -> {
                // Read when the reply arrives, so a stop between sending and replying drops the
                // result.
                if (receiverHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = ReceiverHandler.MSG_RECEIVE;
                    if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        msg.obj = Error.createError(
                                result.errorCode,
                                result.errorText,
                                result.errorDetail
                        );
                    } else {
                        msg.obj = result;
                    }

                    receiverHandler.sendMessage(msg);
                }

                // The next poll is timed from the reply, not from when the request was sent.
                sendMessageDelayed(nextMsg, pollingFrequencyTimeMs);
            });
        };
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REQUEST:
                if (isRetryTask) {
                    // With a count of 5, five requests run, and the sixth MSG_REQUEST sends
                    // ExceedRetry and schedules nothing further.
                    if (pollingRetryCount == 0) {
                        Message errMsg = Message.obtain();
                        errMsg.what = ReceiverHandler.MSG_RECEIVE;
                        errMsg.obj = Error.createError(Constants.ErrorCode.ExceedRetry);
                        receiverHandler.sendMessage(errMsg);
                        return;
                    }

                    --pollingRetryCount;
                }

                final NXToyRequest request = requestFetcher.fetch();
                Message nextMsg = Message.obtain();
                // A copy is needed because the Looper recycles msg once handleMessage returns, so
                // msg itself cannot be queued again.
                nextMsg.copyFrom(msg);
                executeWorkTask = createPollingTask(request, nextMsg);
                executeWorkTask.run();
                break;
        }
    }

    public void stop() {
        receiverHandler = null;
        executeWorkTask = null;
    }
}
