/*
 * Keeps one process-wide mailbox client that follows the signed-in user and the linked character,
 * runs new-mail event tracking while the app is active, and forwards mailbox queries to
 * MailboxDataManager. A static block registers an application callback, and that callback adds the
 * singleton as an activity lifecycle listener. User, info and event-set updates run on the main
 * thread through runOnUiThread. A change of user or character restarts tracking. Polled event sets
 * go to the observer at once when the checker allows it; otherwise they wait for the next activity
 * resume. Queries before initialize fail with MAILBOX_NOT_INITIALIZED.
 */
package kr.co.callalin.npaccount.mailbox;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXPToySessionObserver;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.jnisupport.NXPUnity;
import kr.co.callalin.npaccount.jnisupport.NXPUnreal;
import kr.co.callalin.npaccount.mailbox.internal.ActivationStateChecker;
import kr.co.callalin.npaccount.mailbox.internal.MailboxDataManager;
import kr.co.callalin.npaccount.mailbox.internal.MailboxNewMessagePollingReceiver;
import kr.co.callalin.npaccount.mailbox.internal.MailboxResultDispatchUtil;
import kr.co.callalin.npaccount.mailbox.internal.NXPMailboxEventTracker;
import kr.co.callalin.npaccount.mailbox.internal.NativeActivationStateChecker;
import kr.co.callalin.npaccount.mailbox.internal.UnityActivationStateChecker;
import kr.co.callalin.npaccount.mailbox.internal.UnrealActivationStateChecker;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxInitialInfo;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxQueryInfo;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxUser;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxSettingResult;

public class NXPMailbox extends NXPActivityLifecycleCallbackAdapter {

    /**
     * Calling getInstance here builds the singleton at application creation, then adds it so the
     * activity callbacks below start arriving.
     */
    private static NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks applicationLifecycleCallback = new NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks() {
        @Override
        public void onCreate(Application application) {
            NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(NXPMailbox.getInstance());
        }
    };

    static {
        // Runs once, when this class is first loaded; this registration is the only link from the
        // singleton to activity lifecycle events.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback);
    }

    private MailboxDataManager mailBoxDataManager;
    private NXPMailboxEventObserver newMailEventObserver;

    /**
     * Volatile because some readers, such as checkMailbox, do not go through the main thread and
     * must see the latest values written by posted updates.
     */
    private volatile MailboxInitialInfo initialInfo = null;
    private volatile MailboxUser currentMailboxUser = null;

    private boolean isInitialized;
    private Handler uiHandler;

    /**
     * Most recent polled set, used to skip repeats and by checkMailbox; cleared on a user or
     * character change.
     */
    @Nullable
    private volatile NXPMailboxEventSet lastMailboxEventSet;
    /**
     * Holds at most one set that arrived while events could not be delivered, until the next
     * resume delivers it or a user or character change clears it.
     */
    @Nullable
    private volatile NXPMailboxEventSet pendingEventSet;

    /**
     * Delivers a set only if it has a new event and differs from the previous poll, so
     * (true,false,false) polled twice is reported once. The last set is stored even when it is
     * empty, so after an empty poll the same flags count as new again.
     */
    private MailboxNewMessagePollingReceiver mailboxNewMessagePollingReceiver = new MailboxNewMessagePollingReceiver() {
        @Override
        public void onReceiveEvent(@NonNull NXPMailboxEventSet eventSet) {
            if(eventSet.hasNewEvent() && !eventSet.equals(lastMailboxEventSet)) {
                handleNewEvent(eventSet);
            }
            lastMailboxEventSet = eventSet;
        }
    };

    /**
     * Posted with a 700 ms delay when the app stops being active; a later successful start removes
     * it, so switching quickly between activities keeps tracking running.
     */
    private Runnable delayedStopEventTrackingRunnable = new Runnable() {
        @Override
        public void run() {
            stopEventTracking();
        }
    };

    /**
     * Field initializers run before the constructor body, so eventTracker is already set when the
     * constructor hands it the receiver.
     */
    private ActivationStateChecker activationStateChecker = createActivationStateChecker();
    private NXPMailboxEventTracker eventTracker = NXPMailboxEventTracker.getInstance();

    /**
     * INSTANCE is built on the first getInstance call, and class initialization ensures it is
     * constructed only once.
     */
    private static class LazyHolder {
        private static final NXPMailbox INSTANCE = new NXPMailbox();
    }

    public static NXPMailbox getInstance() {
        return NXPMailbox.LazyHolder.INSTANCE;
    }

    /**
     * The Handler is bound to the main looper; runOnUiThread and the delayed stop both post
     * through it.
     */
    private NXPMailbox() {
        eventTracker.setMailBoxNewEventPollingReceiver(mailboxNewMessagePollingReceiver);
        mailBoxDataManager = new MailboxDataManager();

        isInitialized = false;
        uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Chooses the checker by which engine class is present, trying Unity first and then Unreal,
     * with the native checker as the fallback.
     */
    private ActivationStateChecker createActivationStateChecker() {
        if (NXPUnity.getUnityPlayerClass() != null) {
            return new UnityActivationStateChecker();
        }else if(NXPUnreal.getUnrealClass() != null) {
            return new UnrealActivationStateChecker();
        }else {
            return new NativeActivationStateChecker();
        }
    }

    /**
     * If the checker blocks delivery, only the latest set is kept, overwriting any earlier pending
     * one; with no observer the set is dropped.
     */
    private void handleNewEvent(NXPMailboxEventSet eventSet) {
        if(activationStateChecker.canReceiveEvent()) {
            if(newMailEventObserver != null) {
                newMailEventObserver.onNewMail(eventSet);
            }
        }else {
            pendingEventSet = eventSet;
        }
    }

    /**
     * Applies the user on the main thread and restarts tracking only on a real change, so repeated
     * session updates for an equal user leave tracking running.
     */
    public void setCurrentMailboxUser(@Nullable final MailboxUser mailboxUser) {
        ToyLog.d("setCurrentMailboxUser :" + mailboxUser);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isChangedUser = updateCurrentMailboxUser(mailboxUser);
                if(isChangedUser ) {
                    refreshEventTracking();
                }
            }
        });
    }

    /**
     * Null to null is no change; null to a user, or a user to null, is a change; two users are a
     * change only if they are not equal. A change discards both event sets so the previous user's
     * events are neither delivered nor used to skip repeats.
     */
    @UiThread
    private boolean updateCurrentMailboxUser(@Nullable MailboxUser mailboxUser) {
        if(currentMailboxUser == null && mailboxUser == null) {
            return false;
        }

        boolean isChangedUser = true;
        if(currentMailboxUser != null && mailboxUser != null) {
            isChangedUser = !currentMailboxUser.equals(mailboxUser);
        }
        currentMailboxUser = mailboxUser;
        if(isChangedUser) {
            pendingEventSet = null;
            lastMailboxEventSet = null;
        }
        ToyLog.d("isChangedUser:" + isChangedUser);
        return isChangedUser;
    }

    /**
     * Sets the info and observer on the main thread and refreshes tracking; a second call replaces
     * both.
     */
    public void initialize(@NonNull final MailboxInitialInfo initialInfo, final NXPMailboxEventObserver newMailEventObserver) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NXPMailbox.this.initialInfo = initialInfo;
                NXPMailbox.this.newMailEventObserver = newMailEventObserver;
                isInitialized = true;
                refreshEventTracking();
            }
        });
    }

    /**
     * Follows the signed-in user: the mailbox reads the mail of the session's user, and none
     * while nobody is signed in.
     */
    private final NXPToySessionObserver sessionObserver = new NXPToySessionObserver() {
        // Both callbacks go through setCurrentMailboxUser, which ignores an update whose user is
        // equal to the current one.
        @Override
        public void onChange(@Nullable NXToySession userSession) {
            setCurrentMailboxUser(toMailboxUser(userSession));
        }

        @Override
        public void onUpdate(@NonNull NXToySession userSession) {
            setCurrentMailboxUser(toMailboxUser(userSession));
        }
    };

    /**
     * Returns null for no session, an invalid login type or a user id that is not a decimal long
     * (for example "abc"), and each of these acts as signed out.
     */
    @Nullable
    private static MailboxUser toMailboxUser(@Nullable NXToySession session) {
        if (session == null || !NXToyLoginType.isValidLoginType(session.getType())) {
            return null;
        }
        try {
            return new MailboxUser(Long.parseLong(session.getUserId()), session.getNptoken());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The game's entry: the service's mailbox of the character given (none for the account
     * mailboxes only), read for the signed-in user from now on, with new mail told to the
     * observer given.
     */
    public void initialize(@NonNull NXPMailboxInitialInfo mailboxInitialInfo) {
        // A service id that is not a number falls back to 0 instead of failing initialization.
        int serviceId;
        try {
            serviceId = Integer.parseInt(NXPApplicationConfigManager.getInstance().getServiceId());
        } catch (NumberFormatException e) {
            serviceId = 0;
        }
        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        // The observer is added before the current session is read, so a sign-in after this point
        // is still followed.
        sessionManager.addToySessionObserver(sessionObserver);
        // The user is applied first; its tracking refresh cannot start while the mailbox is
        // uninitialized, and the initialize call below starts tracking once both are set.
        setCurrentMailboxUser(toMailboxUser(sessionManager.getSession()));
        initialize(new MailboxInitialInfo(serviceId, mailboxInitialInfo.getCharacterId()), mailboxInitialInfo.getMailboxEventObserver());
    }

    /**
     * The game's entry for the first page of a mailbox.
     */
    public void queryMailbox(@NonNull NXPMailboxQueryInfo queryInfo, final NXPMailboxListener mailboxListener) {
        queryMailbox(new MailboxQueryInfo(queryInfo), mailboxListener);
    }

    /**
     * On the main thread, an uninitialized mailbox gets MAILBOX_NOT_INITIALIZED and a missing user
     * gets TOYSERVER_AUTH_NOT_VALID. Otherwise the request goes to the data manager with the
     * service id, the user's npsn and token, and the character id.
     */
    public void queryMailbox(@NonNull final MailboxQueryInfo queryInfo, final NXPMailboxListener mailboxListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isInitialized && initialInfo != null) {
                    if(currentMailboxUser == null) {
                        String message = "not logged in user";
                        MailboxResultDispatchUtil.dispatchResult(mailboxListener, new NXToyMailboxResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), message, message));
                        return;
                    }

                    int serviceId = initialInfo.serviceId;
                    long npsn = currentMailboxUser.npsn;
                    String npToken = currentMailboxUser.npToken;
                    String characterId = initialInfo.characterId;
                    mailBoxDataManager.queryMailbox(serviceId, npsn, npToken, characterId, queryInfo, mailboxListener);
                }else {
                    String message = "mailbox not initialized";
                    MailboxResultDispatchUtil.dispatchResult(mailboxListener, new NXToyMailboxResult(NXToyErrorCode.MAILBOX_NOT_INITIALIZED.getCode(), message, message));
                }
            }
        });
    }

    /**
     * Runs the same checks as queryMailbox, then asks the data manager for the page that follows
     * lastDocId.
     */
    public void queryNextMailbox(final String lastDocId, final NXPMailboxListener mailboxListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isInitialized && initialInfo != null) {
                    if(currentMailboxUser == null) {
                        String message = "not logged in user";
                        MailboxResultDispatchUtil.dispatchResult(mailboxListener, new NXToyMailboxResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), message, message));
                        return;
                    }

                    int serviceId = initialInfo.serviceId;
                    long npsn = currentMailboxUser.npsn;
                    String npToken = currentMailboxUser.npToken;
                    String characterId = initialInfo.characterId;
                    mailBoxDataManager.queryNextMailbox(serviceId, npsn, npToken, characterId, lastDocId, mailboxListener);
                }else {
                    String message = "mailbox not initialized";
                    MailboxResultDispatchUtil.dispatchResult(mailboxListener, new NXToyMailboxResult(NXToyErrorCode.MAILBOX_NOT_INITIALIZED.getCode(), message, message));
                }
            }
        });
    }

    /**
     * Re-sends the last polled set if it has a new event. Unlike polling, it does not skip repeats
     * or consult the checker, and it reads state directly rather than on the main thread.
     */
    public void checkMailbox() {
        if(!isInitialized) {
            ToyLog.d("NXPMailbox not initialized");
            return;
        }

        NXPMailboxEventSet eventSet = lastMailboxEventSet;
        if(newMailEventObserver != null && eventSet != null && eventSet.hasNewEvent()) {
            newMailEventObserver.onNewMail(eventSet);
        }
    }

    /**
     * Keeps the service id, replaces the character and clears both event sets before tracking
     * restarts, so events polled for the old character are dropped.
     */
    public void changeCharacterLinkedMailbox(final String characterId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isInitialized && initialInfo != null) {
                    int serviceId = initialInfo.serviceId;
                    initialInfo = new MailboxInitialInfo(serviceId, characterId);
                    pendingEventSet = null;
                    lastMailboxEventSet = null;
                    refreshEventTracking();
                }else {
                    ToyLog.e("mailbox not initialized");
                }
            }
        });
    }

    /**
     * Needs a signed-in user but not initialize, since only the token is sent.
     */
    public void getMailboxSettingInfo(final NXPMailboxSettingListener settingListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(currentMailboxUser == null) {
                    String message = "not logged in user";
                    MailboxResultDispatchUtil.dispatchResult(settingListener, new NXToyMailboxSettingResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), message, message));
                    return;
                }

                String npToken = currentMailboxUser.npToken;
                mailBoxDataManager.getMailboxSettingInfo(npToken, settingListener);
            }
        });
    }


    /**
     * Stops first, so a running tracker restarts with the current user and character rather than
     * keeping the old ones.
     */
    private void refreshEventTracking() {
        stopEventTracking();
        startEventTrackingIfAvailable();
    }

    /**
     * Does nothing without initialization, info and a user, or while the checker reports the app
     * inactive. Otherwise it cancels a pending delayed stop and starts only if no task is running,
     * so repeated activity starts create no extra tasks.
     */
    @UiThread
    private void startEventTrackingIfAvailable() {
        if(!isInitialized || initialInfo == null || currentMailboxUser == null) {
            ToyLog.d("can not start eventTracking. initialInfo:" + initialInfo +", mailboxUser:" + currentMailboxUser );
            return;
        }

        if(!activationStateChecker.isActivated()) {
            ToyLog.d("application is not activated.");
            return;
        }

        uiHandler.removeCallbacks(delayedStopEventTrackingRunnable);

        long npsn = currentMailboxUser.npsn;
        String npToken = currentMailboxUser.npToken;
        String characterId = initialInfo.characterId;
        if(!eventTracker.isRunningTask()) {
            eventTracker.startEventTracking(npsn, npToken, characterId);
        }
    }

    private void stopEventTracking() {
        if(eventTracker.isRunningTask()) {
            eventTracker.stopEventTracking();
        }
    }

    /**
     * Runs inline on the main thread, so state changes take effect at once; from any other thread
     * it posts to the main looper, so the work runs later.
     */
    private void runOnUiThread(Runnable runnable) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        }else {
            uiHandler.post(runnable);
        }
    }

    /**
     * The checker is updated first, so the activation test in startEventTrackingIfAvailable sees
     * the newly started activity.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        activationStateChecker.onActivityStarted(activity);
        startEventTrackingIfAvailable();
    }

    /**
     * Once events can be received again, the single pending set is cleared and then handed to the
     * observer.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        activationStateChecker.onActivityResumed(activity);
        if(!isInitialized || !activationStateChecker.canReceiveEvent()) {
            return;
        }

        NXPMailboxEventSet eventSet = pendingEventSet;
        if(eventSet != null && newMailEventObserver != null) {
            pendingEventSet = null;
            newMailEventObserver.onNewMail(eventSet);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activationStateChecker.onActivityPaused(activity);
    }

    /**
     * When the app is no longer active, tracking stops after 700 ms unless a successful start in
     * between removes the runnable.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        activationStateChecker.onActivityStopped(activity);
        if(isInitialized && !activationStateChecker.isActivated()) {
            uiHandler.postDelayed(delayedStopEventTrackingRunnable, 700L);
        }
    }
}
