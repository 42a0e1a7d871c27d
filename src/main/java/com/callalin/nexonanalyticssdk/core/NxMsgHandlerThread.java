/*
 * Runs a daemon Android Looper thread that serializes SDK requests. Callers post a request code
 * and an NxLog payload through onHandledLog. The handler then dispatches each code to the matching
 * NxLogManager method on this single thread, in the order the requests were posted. startAndWait
 * must run first: it starts the thread and blocks until run() has created msgHandler and signalled
 * the condition. Until that happens getNxMsgHandler returns null and onHandledLog cannot post. The
 * lock and condition are shared only by run, signal and startAndWait.
 */
package com.callalin.nexonanalyticssdk.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.callalin.nexonanalyticssdk.log.NxInfoUserLog;
import com.callalin.nexonanalyticssdk.log.NxInitializeLog;
import com.callalin.nexonanalyticssdk.log.NxLog;
import com.callalin.nexonanalyticssdk.log.NxRequestLog;
import com.callalin.nexonanalyticssdk.log.NxUserInfoRequestLog;
import com.callalin.nexonanalyticssdk.thread.NxDefaultThread;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

//Queue HandlerThread
public class NxMsgHandlerThread extends NxDefaultThread{
    private static final String NXA_HANDLER_THREAD_NAME = "NXA Handler Thread";
    private static NxMsgHandlerThread instance;
    /**
     * Created inside run() on this thread and null until then.
     */
    private Handler msgHandler;
    private Lock handlerLock;
    private Condition condition;
    private NxLogManager logManager;

    /**
     * Request codes are carried in msg.what. A code with no case in handleMessage passes through
     * the switch and does nothing, so the numbers must stay distinct.
     */
    public static final int REQUEST_INITIALIZE = 0;
    public static final int REQUEST_START_SCHEDULER = 1;
    public static final int REQUEST_STOP_SCHEDULER = 2;
    public static final int REQUEST_SET_USER_INFO = 3;
    public static final int REQUEST_SET_USER_EXTRA_INFO = 4;
    public static final int REQUEST_SET_EXTRA_BODY_COMMON_INFO = 5;
    public static final int REQUEST_LOG = 6;
    public static final int REQUEST_SYSTEM_LOG = 7;
    public static final int REQUEST_PERIODIC_INFO_USER_LOG = 8;
    public static final int REQUEST_SET_PERIOD = 9;
    public static final int REQUEST_SET_EXTRA_COMMONFIELD = 10;
    public static final int REQUEST_REMOVE_EXTRA_COMMONFIELD = 11;
    public static final int REQUEST_INNER_LOG = 12;

    public static final int REQUEST_INITIALIZE_TEST = 13;

    /**
     * Daemon so that this thread does not keep the process alive. The log manager is fetched once
     * and used for every message.
     */
    private NxMsgHandlerThread(){
        super(NXA_HANDLER_THREAD_NAME);
        handlerLock = new ReentrantLock();
        condition = handlerLock.newCondition();
        logManager = NxLogManager.getInstance();
        setDaemon(true);
    }

    /**
     * Creates the instance on the first call and returns it afterwards; the thread is not started
     * here.
     */
    public static NxMsgHandlerThread getInstance(){
        if(instance == null){
            instance = new NxMsgHandlerThread();
        }
        return instance;
    }

    /**
     * Drops the log and returns false while the state is below STATE_BE_READY. Otherwise it
     * returns true even if posting fails, because the result of onHandledLog is ignored.
     */
    public boolean enqueueInnerLog(NxLog log) {
        NxLogcat.i("enqueueInnerLog() called by NexonAnalyticsSDK");

        if(!NxStateManager.getInstance().isValidModule()){
            return false;
        }
        onHandledLog(REQUEST_INNER_LOG, log);
        return true;
    }

    public Handler getMsgHandler(){
        return msgHandler;
    }

    public Handler getNxMsgHandler(){
        return this.msgHandler;
    }

    /**
     * Needs msgHandler to be non-null, so startAndWait must have completed first. sendMessage
     * returns false once the looper has quit, and that case is logged here.
     */
    public boolean onHandledLog(int what , NxLog log){
        boolean success = true;
        Handler msgHandler = this.getNxMsgHandler();
        Message msg = msgHandler.obtainMessage();
        msg.what = what;
        msg.obj = log;
        success = msgHandler.sendMessage(msg);
        if(!success){
            NxLogcat.e("Processing looper is exited!");
        }
        return success;
    }

    @Override
    public void run() {
        // prepare() must come before the Handler is built, so that the Handler binds to this
        // thread's looper.
        Looper.prepare();

        msgHandler = new Handler(Looper.myLooper()){
            @Override
            public void handleMessage(Message msg) {
                // Each case casts the payload to the type its manager method expects; a payload of
                // the wrong type throws ClassCastException on this thread. The stop request
                // carries a null payload, which it never reads.
                NxLog log = (NxLog)msg.obj;

                switch(msg.what){
                    case REQUEST_INITIALIZE:
                        logManager.initialize((NxInitializeLog) log);
                        break;
                    case REQUEST_START_SCHEDULER:
                        logManager.startScheduler((NxRequestLog) log);
                        break;
                    case REQUEST_STOP_SCHEDULER:
                        logManager.stopScheduler(NxStateManager.STATE_STOP);
                        break;
                    case REQUEST_SET_USER_INFO:
                        logManager.setUserInfo((NxUserInfoRequestLog) log);
                        break;
                    case REQUEST_SET_USER_EXTRA_INFO:
                        logManager.setUserExtraInfo((NxUserInfoRequestLog) log);
                        break;
                    case REQUEST_SET_EXTRA_BODY_COMMON_INFO:
                        logManager.setExtraBodyCommonInfo((NxRequestLog) log);
                        break;
                    case REQUEST_INITIALIZE_TEST:
                        logManager.initialize_TEST((NxInitializeLog) log);
                        break;
                    case REQUEST_LOG:
                        logManager.enqueueLog(log);
                        break;
                    case REQUEST_PERIODIC_INFO_USER_LOG:
                        logManager.startPeriodicInfoUser((NxInfoUserLog) log);
                        break;
                    case REQUEST_SET_PERIOD:
                        logManager.restartLogSender((NxRequestLog) log);
                        break;
                    case REQUEST_SET_EXTRA_COMMONFIELD:
                        logManager.setExtraCommonField((NxRequestLog) log);
                        break;
                    case REQUEST_REMOVE_EXTRA_COMMONFIELD:
                        logManager.removeExtraCommonField((NxRequestLog) log);
                        break;
                    case REQUEST_INNER_LOG:
                        logManager.enqueueInnerLog(log);
                        break;
                }
            }
        };
        // Signals only after msgHandler is assigned, so a waiter wakes to a usable handler. loop()
        // blocks for the life of the thread, so it must come last.
        signal();
        Looper.loop();
    }

    protected void signal() {
        // Condition.signalAll requires the lock to be held.
        handlerLock.lock();
        try {
            condition.signalAll();
            NxLogcat.i("Signal Looper!");
        } finally {
            handlerLock.unlock();
        }
    }

    public void startAndWait() {
        start();
        handlerLock.lock();
        // msgHandler is checked under the lock, and signal() needs that same lock. So the signal
        // cannot arrive between this check and await(), which releases the lock while it waits. If
        // the thread is interrupted, the error is logged and the method returns, possibly with no
        // handler yet.
        try {
            if(msgHandler == null){
                NxLogcat.e("startAndWait(), waiting...");
                condition.await();
            }
        } catch (InterruptedException e) {
            NxLogcat.e("startAndWait : "+e.getMessage());
        } finally {
            handlerLock.unlock();
        }
    }

    /**
     * Posts the start request; the scheduler itself is started later, on the handler thread.
     */
    public void startSchedulerAtPeriod(NxRequestLog logData) {
        NxLogcat.i("NxMsgHandlerThread, Start Scheduler!");
        onHandledLog(REQUEST_START_SCHEDULER, logData);
    }

    public void stopScheduler() {
        NxLogcat.i("NxMsgHandlerThread, Stop Scheduler!");
        onHandledLog(REQUEST_STOP_SCHEDULER, null);
    }
}
