/*
 * Polls the server for the delivery status of one stamp until it reaches a final answer, then
 * reports that answer through a Callback. start registers for process lifecycle events and sets up
 * a background HandlerThread with a PollingHandler, which calls fetch for a stamp status request
 * on each round. Replies come back through a ReceiverHandler on the main looper to onReceiveEvent.
 * Tracking ends through dispatchResult on a Finished status, an error, an unexpected status or the
 * process going to the background; dispatchResult stops the thread and handler before calling
 * back.
 */
package com.callalin.platform.store.billing.delivery;

import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPProcessLifecycleCallbackManager;
import com.callalin.core.android.NXPProcessLifecycleObserver;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Error;
import com.callalin.platform.store.billing.request.NXPToyStampStatusRequest;
import com.callalin.platform.store.billing.result.NXPToyStampStatusResult;

public class BillingDeliveryTracker implements PollingReceiver, PollingRequestFetcher, NXPProcessLifecycleObserver {

    private final String stampId;

    private PollingHandler pollingHandler;
    private final ReceiverHandler receiverHandler;
    private HandlerThread pollingThread;
    /**
     * Cleared in dispatchResult before it is invoked, which limits the callback to at most one
     * call.
     */
    private Callback resultCallback;

    public interface Callback {
        void onResult(StampStatus stampStatus, @Nullable Error err);
    }

    public BillingDeliveryTracker(@NonNull String stampId, @NonNull Callback callback) {
        this.stampId = stampId;
        this.resultCallback = callback;
        this.receiverHandler = new ReceiverHandler(this);
    }

    private void dispatchResult(StampStatus stampStatus, @Nullable Error error) {
        // Stopping first halts polling. Clearing resultCallback below means any reply still queued
        // afterwards reaches dispatchResult with nothing left to call.
        stop();

        ToyLog.dd("[stamp delivery] dispatch result...");

        Callback wantToCallback = resultCallback;
        resultCallback = null;

        if (wantToCallback != null) {
            wantToCallback.onResult(stampStatus, error);
        }
    }

    private void stop() {
        ToyLog.dd("[stamp delivery] stop tracking...");

        NXPProcessLifecycleCallbackManager.getInstance().removeProcessLifecycleObserver(this);

        // The null checks let stop run more than once, because onPause and a reply can both reach
        // dispatchResult.
        if(pollingThread != null){
            HandlerThread wantToQuitThread = pollingThread;
            pollingThread = null;
            wantToQuitThread.quit();
        }

        final PollingHandler wantToStopPollingHandler = pollingHandler;
        pollingHandler = null;

        if (wantToStopPollingHandler != null) {
            // Detaches the handler from receiverHandler, so a request still in flight delivers
            // nothing.
            wantToStopPollingHandler.stop();
        }
    }

    @NonNull
    @Override
    public NXToyRequest fetch() {
        return new NXPToyStampStatusRequest(stampId);
    }

    @Override
    public void onPause() {
        ToyLog.dd("[stamp delivery] onPause...");
        Constants.InternalErrorCode internalError = Constants.InternalErrorCode.CheckDeliveryForceStop;
        // Going to the background ends tracking with Unknown and a force-stop error; onResume does
        // not restart it.
        Error error = Error.createError(internalError.getCode(), internalError.getErrorDescription(), "Did enter background.");

        dispatchResult(StampStatus.Unknown, error);
    }

    @Override
    public void onReceiveEvent(@NonNull Message msg) {
        // An Error here comes either from a failed request or from the retry limit being reached,
        // and it ends tracking with Unknown.
        if (msg.obj instanceof Error) {
            Error error = (Error) msg.obj;
            dispatchResult(StampStatus.Unknown, error);
            return;
        }

        if (!(msg.obj instanceof NXPToyStampStatusResult)) {
            ToyLog.e("msg.obj is not instanceof NXPToyStampStatusResult");
            return;
        }

        NXPToyStampStatusResult checkResult = (NXPToyStampStatusResult) msg.obj;
        StampStatus status = StampStatus.convertIntToStatus(checkResult.tx_status);
        // Verified and DeliveryFailed count as in progress and dispatch nothing, so the next
        // scheduled poll goes ahead. Only Finished succeeds. Every other status, including Unknown
        // for an unmapped int, ends with InvalidDeliveryStatus, formatted with the raw tx_status.
        switch (status) {
            case Verified:
            case DeliveryFailed:
                ToyLog.dd("[stamp delivery] continue...");
                break;
            case Finished:
                ToyLog.dd("[stamp delivery] finished...");
                dispatchResult(status, null);
                break;
            default:
                Constants.InternalErrorCode internalErrorCode = Constants.InternalErrorCode.InvalidDeliveryStatus;
                String reason = String.format(
                        internalErrorCode.getFailureReason(),
                        checkResult.tx_status
                );
                Error error = Error.createError(
                        internalErrorCode.getCode(),
                        internalErrorCode.getErrorDescription(),
                        reason
                );
                dispatchResult(status, error);
        }
    }

    @Override
    public void onResume() {
        ToyLog.dd("[stamp delivery] onResume...");
    }

    public void start() {
        ToyLog.dd("[stamp delivery] start tracking...");
        NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(this);

        pollingThread = new HandlerThread("Delivery Polling Thread", Process.THREAD_PRIORITY_BACKGROUND);
        pollingThread.start();
        // Polls every 2 seconds, at most 5 times, counting every poll and not only failed ones;
        // the first request goes out after 2000 ms.
        pollingHandler = new PollingHandler(pollingThread.getLooper(), this, receiverHandler, 2, 5);
        Message msg = Message.obtain();
        msg.what = PollingHandler.MSG_REQUEST;
        pollingHandler.sendMessageDelayed(msg, 2000);
    }
}
