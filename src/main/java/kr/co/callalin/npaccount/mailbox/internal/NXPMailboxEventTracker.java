/*
 * Runs mailbox event polling as a process-wide singleton on a background HandlerThread.
 * setMailBoxNewEventPollingReceiver must come before startEventTracking, because the callback
 * handler is handed to the polling handler only at start. startEventTracking builds a fresh thread
 * and handler, then queues a polling message after 3 seconds and a ping message after 5 seconds,
 * both carrying the same user parameters. stopEventTracking quits the thread, clears the handler
 * and resets the running flag that isRunningTask reports.
 */
package kr.co.callalin.npaccount.mailbox.internal;

import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;

public class NXPMailboxEventTracker {
	private static final int POLLING_REQUEST_START_DELAY_TIME_MS = 3 * 1000;
	private static final int PING_REQUEST_START_DELAY_TIME_MS = 5 * 1000;

	private HandlerThread pollingThread;
	private CallbackHandler callbackHandler;
	private PollingHandler pollingHandler;

	private boolean isRunningTask = false;

	/**
	 * The holder class is initialized on the first getInstance call, and JVM class initialization
	 * creates exactly one instance.
	 */
	private static class LazyHolder {
		private static final NXPMailboxEventTracker INSTANCE = new NXPMailboxEventTracker();
	}

	public static NXPMailboxEventTracker getInstance() {
		return LazyHolder.INSTANCE;
	}

	private NXPMailboxEventTracker() {
	}

	public void setMailBoxNewEventPollingReceiver(MailboxNewMessagePollingReceiver receiver) {
		// Replaces any earlier receiver, but only handlers built by a later startEventTracking see
		// the new one.
		callbackHandler = new CallbackHandler(receiver);
	}

	public boolean isRunningTask() {
		return isRunningTask;
	}

	public void startEventTracking(long npsn, @NonNull String npToken, @Nullable String characterId) {
		ToyLog.d("[mailbox] startEventTracking...");

		// Each call creates a new thread and handler, so stopEventTracking acts only on the most
		// recently created pair.
		pollingThread = new HandlerThread("Mailbox Polling Thread", Process.THREAD_PRIORITY_BACKGROUND);
		pollingThread.start();
		pollingHandler = new PollingHandler(pollingThread.getLooper(), callbackHandler);

		// polling request message
		Message pollingMessage = Message.obtain();
		// PollingHandler tells the polling and ping messages apart by their what values.
		pollingMessage.what = 12480;
		pollingMessage.obj = new PollingRequestParameter(npsn, npToken, characterId);
		pollingHandler.sendMessageDelayed(pollingMessage, POLLING_REQUEST_START_DELAY_TIME_MS);

		// ping request message
		Message pingMessage = Message.obtain();
		pingMessage.what = 12481;
		pingMessage.obj = new PollingRequestParameter(npsn, npToken, characterId);
		pollingHandler.sendMessageDelayed(pingMessage, PING_REQUEST_START_DELAY_TIME_MS);

		this.isRunningTask = true;
	}

	public void stopEventTracking() {
		ToyLog.d("[mailbox] stopEventTracking...");
		// The field is copied to a local and nulled before quitting, so the field no longer refers
		// to the stopped thread.
		HandlerThread tmpThread = pollingThread;
		pollingThread = null;
		if (tmpThread != null) {
			tmpThread.quit();
		}
		PollingHandler tmpHandler = pollingHandler;
		pollingThread = null;
		if (tmpHandler != null) {
			// clear is called on the handler captured at start so that work queued by it is
			// dropped.
			tmpHandler.clear();
		}
		isRunningTask = false;
	}

}
