/*
 * Bound to the main looper, so sendEvent may be called from the polling thread while the receiver
 * still runs on the main thread; each event set travels as the obj of a WHAT_EVENT message.
 */
package kr.co.callalin.npaccount.mailbox.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import kr.co.callalin.npaccount.mailbox.NXPMailboxEventSet;

/**
 * Brings the event sets found by the polling thread to the receiver on the main thread.
 */
class CallbackHandler extends Handler {
    private static final int WHAT_EVENT = 1;
    private final MailboxNewMessagePollingReceiver receiver;

    CallbackHandler(MailboxNewMessagePollingReceiver receiver) {
        super(Looper.getMainLooper());
        this.receiver = receiver;
    }

    void sendEvent(@NonNull NXPMailboxEventSet eventSet) {
        sendMessage(obtainMessage(WHAT_EVENT, eventSet));
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        // Messages with any other what are ignored, and a null receiver drops the event.
        if (msg.what == WHAT_EVENT && receiver != null) {
            receiver.onReceiveEvent((NXPMailboxEventSet) msg.obj);
        }
    }
}
