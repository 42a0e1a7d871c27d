/*
 * Keeps two self-repeating request loops alive on a background looper. Each handled message builds
 * an NXPMailboxEventRequest for the ping or events path from the PollingRequestParameter in
 * msg.obj, and the response callback queues the same kind of message again. A successful polling
 * answer becomes an NXPMailboxEventSet that CallbackHandler brings to the main thread. clear stops
 * both loops through the shared cleared flag.
 */
package kr.co.callalin.npaccount.mailbox.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.mailbox.NXPMailboxEventSet;
import kr.co.callalin.npaccount.mailbox.request.NXPMailboxEventRequest;
import kr.co.callalin.npaccount.mailbox.result.internal.MailboxEventResponseResult;

/**
 * Runs on the polling thread. A polling message (12480) asks the server for new mail and hands
 * the answer to the callback handler; a ping message (12481) tells the server the client is still
 * there. Each message sends the next one of its kind after its interval, until clear is called.
 */
class PollingHandler extends Handler {
    static final int WHAT_POLLING = 12480;
    static final int WHAT_PING = 12481;
    private static final long POLLING_INTERVAL_MS = 30 * 1000L;
    private static final long PING_INTERVAL_MS = 60 * 1000L;

    private final CallbackHandler callbackHandler;
    /**
     * Volatile so that a clear made on one thread is seen by handleMessage and by the response
     * callback on whatever thread they run.
     */
    private volatile boolean cleared = false;

    PollingHandler(Looper looper, CallbackHandler callbackHandler) {
        super(looper);
        this.callbackHandler = callbackHandler;
    }

    /**
     * Removing queued messages is not enough by itself, because a request already in flight would
     * queue the next message from its callback; the flag stops that too.
     */
    void clear() {
        cleared = true;
        removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        if (cleared || !(msg.obj instanceof PollingRequestParameter)) {
            return;
        }
        final PollingRequestParameter parameter = (PollingRequestParameter) msg.obj;
        final int what = msg.what;
        final boolean ping = what == WHAT_PING;
        if (what != WHAT_POLLING && !ping) {
            return;
        }

        NXPMailboxEventRequest request = new NXPMailboxEventRequest(ping, parameter.npsn, parameter.npToken, parameter.characterId);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if (cleared) {
                return;
            }
            if (!ping && result.errorCode == NXToyErrorCode.SUCCESS.getCode() && callbackHandler != null) {
                MailboxEventResponseResult eventResult = (MailboxEventResponseResult) result;
                callbackHandler.sendEvent(new NXPMailboxEventSet(eventResult.account, eventResult.character, eventResult.note));
            } else if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                ToyLog.d("[mailbox] " + (ping ? "ping" : "polling") + " failed: " + result.errorCode);
            }
            // A fresh message is needed because msg is recycled once handleMessage returns. The
            // delay counts from the response, so with the 30000 ms polling interval and a 2 s
            // request the next poll starts about 32 s after the previous one.
            Message next = Message.obtain();
            next.what = what;
            next.obj = parameter;
            sendMessageDelayed(next, ping ? PING_INTERVAL_MS : POLLING_INTERVAL_MS);
        });
    }
}
