/*
 * Connects the app's process lifecycle, the game session and game identifiers to the
 * NexonAnalytics SDK through one lazily created singleton. A static block registers an
 * application-created callback and a process lifecycle observer. The callback warms the
 * advertising and app set ID caches, then initializes the SDK with client info built from config
 * and preferences, and reports an onCreate flow log. After a successful initialize, session and
 * game-identifier observers push user info and TOY_NXCommandInfo logs. Every public logging call
 * refuses with false or null until initialize sets isInitialized, and several of them first try a
 * LogSender restart that was asked for earlier.
 */
package kr.co.callalin.npaccount.stats;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.Gson;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.android.NXPDeviceListener;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXPToySessionObserver;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXPDeviceUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.nexonanalyticssdk.INxLog;
import com.callalin.nexonanalyticssdk.NexonAnalytics;
import com.callalin.nexonanalyticssdk.NxGameClientInfo;
import com.callalin.nexonanalyticssdk.NxUserInfo;
import com.callalin.nexonanalyticssdk.feature.logfilter.NxLogFieldFilterType;
import com.callalin.platform.games.GameIdentifiers;
import com.callalin.platform.games.GameIdentifiersObserver;
import com.callalin.platform.games.Games;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.callalin.mdev.android.util.NXAdsUtil;

public class NXLog {
    /**
     * The holder class defers creating the instance until the first getInstance call, and JVM
     * class initialization makes that creation happen once even when several threads call at the
     * same time.
     */
    private static class Singleton {
        private static final NXLog instance = new NXLog();
    }

    /**
     * One mutable NxUserInfo is reused for the process lifetime. Both setUserInfo overloads fill
     * it and hand the same object to the SDK, while clearUserInfo resets only its account and
     * session fields.
     */
    private final NxUserInfo userInfo = new NxUserInfo();
    /**
     * Body keys of the Mobile_ApplicationFlow log that reportProcessLifecycleLog builds.
     */
    private static final String KEY_PROCESS_LIFECYCLE_EVENT = "applicationflowtype";
    private static final String KEY_OS_TYPE = "ostype";
    private static final String KEY_REASON = "reason";
    /**
     * Type names passed as the first argument of sendNXLog.
     */
    private static final String KEY_TYPE_MOBILE_APPLICATION_FLOW = "Mobile_ApplicationFlow";
    private static final String KEY_TYPE_TOY_NX_COMMAND_INFO = "TOY_NXCommandInfo";
    /**
     * Body keys of the TOY_NXCommandInfo log that sendNXCommandInfo builds.
     */
    private static final String KEY_GAME_ID = "gid";
    private static final String KEY_GAME_SERVER_ID = "gsid";
    private static final String KEY_GAME_USER_ID = "guid";
    private static final String KEY_GAME_CHARACTER_ID = "gcid";
    private static final String KEY_WORLD_ID = "world_id";
    private static final String KEY_CHANNEL_ID = "channel_id";

    /**
     * 초기화 여부 flag
     */
    private boolean isInitialized = false;

    /**
     * LogSender 재 시작 여부 체크용
     */
    private final AtomicBoolean restartedLogSender = new AtomicBoolean(false);
    /**
     * Becomes true only on a forced request through restartLogSender and is never reset. From then
     * on, each send checks restartedLogSender, so after one successful restart no further restart
     * happens, even if restartLogSender is called again.
     */
    private boolean needToRestartLogSender = false;

    /**
     * LogSender 중지 시간 (정수형)
     */
    private final long LOG_SENDER_PERIOD = 1; // 1초

    /**
     * LogSender 중지 시간 (시간 단위)
     */
    private final TimeUnit LOG_SENDER_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * NXLog 싱글톤 조회
     *
     * @return NXLog 객체
     */
    public static NXLog getInstance() {
        return Singleton.instance;
    }

    /**
     * Runs through the callback registered in the static block. Both ID lookups only cache or log
     * their results here. initialize must run before reportProcessLifecycleLog, because sendNXLog
     * drops any log while isInitialized is false.
     */
    private static void onApplicationCreated(Application application) {
        ToyLog.dd("NXLog.onApplicationCreated, application:" + application);

        Context context = application.getApplicationContext();
        // The null listener means the advertising ID is only fetched into the cache, and nothing
        // here consumes it.
        NXAdsUtil.getAdvertisingIdAfterCaching(context, null);
        NXPDeviceUtil.processGetAppSetId(context, new NXPDeviceListener() {
            @Override
            public void onSuccessGetAppSetId(int scope, String idValue) {
                ToyLog.dd("onSuccessGetAppSetId() Scope[" + scope + "], ID[" + idValue + "]");
            }

            @Override
            public void onFailureGetAppSetId(int errorCode, String errorMessage) {
                ToyLog.e("onFailureGetAppSetId() : code[" + errorCode + "], message[" + errorMessage + "]");
            }
        });

        final NXLog nxLog = NXLog.getInstance();
        nxLog.initialize(application);
        nxLog.reportProcessLifecycleLog(Lifecycle.Event.ON_CREATE);
    }

    /**
     * Listens to the whole process rather than one activity. Only ON_START and ON_STOP are
     * reported, and any other event falls through the switch unreported. An event that arrives
     * before initialize is dropped, because sendNXLog returns false.
     */
    private static final LifecycleObserver processLifecycleObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            switch (event) {
                case ON_START:
                case ON_STOP: {
                    NXLog.getInstance().reportProcessLifecycleLog(event);
                    break;
                }
            }
        }
    };

    static {
        // This block runs once, when the NXLog class is first initialized, so each observer is
        // registered a single time per process.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks((@NonNull Application application) -> onApplicationCreated(application));
        ProcessLifecycleOwner.get().getLifecycle().addObserver(processLifecycleObserver);
    }

    /**
     * Maps lifecycle events to flow names: ON_CREATE to onCreate, ON_START to onResume and ON_STOP
     * to onPause. For example, ON_STOP yields {"applicationflowtype":"onPause","ostype":"A"}. Any
     * other event leaves out the flow key and still sends the ostype-only body.
     */
    private void reportProcessLifecycleLog(@NonNull final Lifecycle.Event lifecycleEvent) {
        Map<String, Object> dataMap = new HashMap<>();
        switch (lifecycleEvent) {
            case ON_CREATE:
                dataMap.put(KEY_PROCESS_LIFECYCLE_EVENT, "onCreate");
                break;
            case ON_START:
                dataMap.put(KEY_PROCESS_LIFECYCLE_EVENT, "onResume");
                break;
            case ON_STOP:
                dataMap.put(KEY_PROCESS_LIFECYCLE_EVENT, "onPause");
                break;
            default:
                break;
        }
        dataMap.put(KEY_OS_TYPE, "A");

        sendNXLog(KEY_TYPE_MOBILE_APPLICATION_FLOW, NXJsonUtil.toJsonString(dataMap));
    }

    /**
     * 재시작이 요청된 이후 LogSender 를 한 번 재시작한다.<br>
     *
     * @param forced 재시작 요청 여부
     * @return 재시작 성공 여부
     */
    private boolean restartLogSenderIfNeeded(boolean forced) {
        // A forced request is recorded before the init check, so a request made before initialize
        // is kept and carried out by the first send after it.
        if (forced) {
            needToRestartLogSender = true;
        }

        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. cannot restart LogSender.");
            return false;
        }

        if (needToRestartLogSender) {
            // getAndSet lets exactly one caller proceed to the SDK restart, even when sends race.
            // Any other caller skips it and returns true.
            boolean statusTemp = restartedLogSender.getAndSet(true);
            if (!statusTemp) {
                final NexonAnalytics analytics = NexonAnalytics.getInstance();
                boolean restarted = analytics.restartLogSender(LOG_SENDER_PERIOD, LOG_SENDER_TIME_UNIT);
                if (!restarted) {
                    ToyLog.d("NXLog : failed to restartLogSender.");
                    // Clears the flag after a failed restart so the next send tries again, instead
                    // of treating the failed attempt as done.
                    restartedLogSender.set(false);
                    return false;
                }
                ToyLog.dd("NXLog : restartLogSender succeeded.");
            }
        }

        return true;
    }

    /**
     * 로그를 초기화한다.
     *
     * @param application 로그 초기화를 위한 Application 객체
     */
    public void initialize(Application application) {
        final NXPApplicationConfigManager applicationConfigManager = NXPApplicationConfigManager.getInstance();
        // The preset field filters are applied before the argument checks and before the SDK is
        // initialized, so they are registered even when initialization is abandoned below.
        applyPresetFilterType();

        String analyticsServiceId = applicationConfigManager.getAnalyticsServiceID();
        String toyServiceID = applicationConfigManager.getServiceId();
        // The numeric IDs are reset before the guard, so a failed call still leaves them at zero.
        userInfo.npsn = 0L;
        userInfo.nexonSn = 0L;

        // On this early return isInitialized stays false, and every later public call returns
        // false or null until initialize succeeds.
        if (application == null || NXStringUtil.isNull(analyticsServiceId) || NXStringUtil.isNull(toyServiceID)) {
            ToyLog.d("NXLog : context or analyticsServiceId or toyServiceID is null, NXlog init fail.");
            return;
        }

        NxGameClientInfo clientInfo = new NxGameClientInfo();
        clientInfo.serviceId = analyticsServiceId;

        NXToyCommonPreferenceController nxpPreferenceController = NXToyCommonPreferenceController.getInstance();
        // When the preference store is not loaded, mid is an empty string instead of the stored
        // UUID.
        NXToyCommonPreferenceController preference = nxpPreferenceController.getPreference() == null ? null : nxpPreferenceController;
        String mid;
        if (preference == null) {
            mid = "";
        } else {
            mid = nxpPreferenceController.getUUID();
        }
        clientInfo.mid = mid;

        String analyticsRegionHost = applicationConfigManager.getAnalyticsRegionHost();
        // The region domain is overwritten only when a non-empty host is configured. Otherwise
        // NxGameClientInfo keeps its own default.
        if (NXStringUtil.isNotEmpty(analyticsRegionHost)) {
            clientInfo.regionDomain = analyticsRegionHost;
        }
        clientInfo.appLocale = nxpPreferenceController.getLocale();
        clientInfo.toyVersion = "1.5.71";

        NexonAnalytics.getInstance().initialize(application, clientInfo);
        // These observers are added after the SDK is initialized. Their callbacks reach sendNXLog,
        // which still refuses until isInitialized is set below.
        Games.getInstance().addGameIdentifiersChangeObserver(gameIdentifiersObserver);
        NXToySessionManager.getInstance().addToySessionObserver(sessionObserver);

        ToyLog.d("NXLog : initialized with Toy service ID : " + toyServiceID + ", analyticsServiceId :" + analyticsServiceId + ", nxlog version : 2.4.3.0");

        // Resetting the last user means the first session callback after initialize counts as a
        // user change and sends command info.
        lastToyUserId = null;
        isInitialized = true;
    }

    /**
     * Fires on every game identifier change and sends the new server, character, world and channel
     * IDs together with the current session's user ID.
     */
    private final GameIdentifiersObserver gameIdentifiersObserver = new GameIdentifiersObserver() {
        @Override
        public void onChange(@NonNull GameIdentifiers gameIdentifiers) {
            NXToySession nxToySession = NXToySessionManager.getInstance().getSession();
            getInstance().sendNXCommandInfo(nxToySession.getUserId(), gameIdentifiers);
        }
    };

    /**
     * The user ID that command info was last sent for, or null when none has been sent or the
     * session ended. The session observer compares against it to detect a user switch.
     */
    private String lastToyUserId = null;
    private final NXPToySessionObserver sessionObserver = new NXPToySessionObserver() {
        // With a session present, the IDs are compared with null treated as "". For example, if
        // lastToyUserId is "100" and the session has "200", user info is cleared, "200" is stored,
        // user info is pushed and command info is sent. If the session has "100" again, only user
        // info is pushed. A null session forgets the user, clears user info and still sends
        // command info with an empty guid.
        private void updateUserInfo(@Nullable NXToySession nxToySession) {
            boolean needSendTOYNXCommandInfo = true;
            if (nxToySession != null) {
                needSendTOYNXCommandInfo = !NXStringUtil.getOrEmpty(nxToySession.getUserId()).equals(NXStringUtil.getOrEmpty(lastToyUserId));
                // The user info is cleared only when switching away from a known user. A first
                // login from a null or empty previous ID skips the clear.
                if (needSendTOYNXCommandInfo && NXStringUtil.isNotEmpty(lastToyUserId)) {
                    clearUserInfo();
                }
                if (needSendTOYNXCommandInfo) {
                    lastToyUserId = nxToySession.getUserId();
                }
                setUserInfo();
            } else {
                lastToyUserId = null;
                clearUserInfo();
            }
            if (needSendTOYNXCommandInfo) {
                sendNXCommandInfo(lastToyUserId, Games.getInstance());
            }
        }

        @Override
        public void onUpdate(@NonNull NXToySession nxToySession) {
            updateUserInfo(nxToySession);
        }

        @Override
        public void onChange(@Nullable NXToySession nxToySession) {
            updateUserInfo(nxToySession);
        }
    };

    private void sendNXCommandInfo(@Nullable String userId, @NonNull GameIdentifiers gameIdentifiers) {
        // Null identifiers become "", so every key is always present. reason is always empty and
        // gid is the configured service ID. The pretty-printed JSON is parsed back into a map by
        // sendNXLog, so its formatting does not change the body.
        final Map<String, Object> map = new HashMap<>();
        map.put(KEY_REASON, "");
        map.put(KEY_GAME_ID, NXPApplicationConfigManager.getInstance().getServiceId());
        map.put(KEY_GAME_SERVER_ID, NXStringUtil.getOrEmpty(gameIdentifiers.getNXCMDServerID()));
        map.put(KEY_GAME_USER_ID, NXStringUtil.getOrEmpty(userId));
        map.put(KEY_GAME_CHARACTER_ID, NXStringUtil.getOrEmpty(gameIdentifiers.getCharacterID()));
        map.put(KEY_WORLD_ID, NXStringUtil.getOrEmpty(gameIdentifiers.getWorldID()));
        map.put(KEY_CHANNEL_ID, NXStringUtil.getOrEmpty(gameIdentifiers.getChannelID()));

        String json = NXJsonUtil.toPrettyPrintingJsonString(map);
        ToyLog.dd(KEY_TYPE_TOY_NX_COMMAND_INFO + " : " + json);
        sendNXLog(KEY_TYPE_TOY_NX_COMMAND_INFO, json);
    }

    /**
     * NXLogData 메시지를 전송한다.
     *
     * @param type    NxLog 의 Type name string
     * @param logData NxLog 의 Body 부분에 들어갈 JSON 형식을 가진 문자열
     * @return 로그 전송 큐잉 성공 유무
     */
    public boolean sendNXLog(final String type, final String logData) {
        // The body is parsed lazily: getNxLogBody converts logData each time the SDK asks for it.
        // Malformed JSON is therefore not caught here, unlike enqueueLog, and only yields a null
        // body later.
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }

        // The restart result is ignored, and the log is enqueued whether or not a restart
        // happened.
        restartLogSenderIfNeeded(false);

        ToyLog.dd("NXLog.sendNXLog");

        final INxLog nxLog = new INxLog() {
            @Override
            public String getTypeName() {
                return type;
            }

            @Override
            public Map getNxLogBody() {
                return convertLogDataToMap(logData);
            }
        };

        boolean result = NexonAnalytics.getInstance().enqueueNxLog(nxLog);

        return result;
    }

    /**
     * A new Gson instance parses the string into a raw map on each call. With the raw Map.class
     * target, Gson turns JSON numbers into Double, so {"lv":3} gives lv = 3.0. Any parse exception
     * is logged and null is returned. Null input also yields null, because Gson returns null for
     * it.
     */
    private Map<String, Object> convertLogDataToMap(String logData) {
        try {
            Gson gson = new Gson();
            Map<String, Object> body = gson.fromJson(logData, Map.class);

            return body;
        } catch (Exception e) {
            ToyLog.d("NXLog convertLogDataToMap exception:" + e);
        }

        return null;
    }

    /**
     * 로그를 전송한다.
     *
     * @param type    NxLog 의 Type name string
     * @param logData NxLog 의 Body 부분에 들어갈 JSON 형식을 가진 문자열
     */
    public boolean enqueueLog(String type, String logData) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        ToyLog.dd("NXLog enqueue Log.");

        // The restart attempt happens before parsing, so even invalid JSON can trigger a pending
        // restart. The call then returns false without reaching the SDK.
        restartLogSenderIfNeeded(false);
        Map<String, Object> map = convertLogDataToMap(logData);

        if (map == null) {
            return false;
        }

        return NexonAnalytics.getInstance().enqueueLog(type, map);
    }

    /**
     * 일정 주기마다 전송하지 않고 단 한번만 전송한다.
     *
     * @param type    메시지의 종류 혹은 이름
     * @param logData JSON 형식의 문자열
     */
    public boolean enqueueLogOnlyOnce(String type, String logData) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        // Parsing comes before the restart attempt here, so invalid JSON returns false without
        // triggering a pending restart.
        Map<String, Object> map = convertLogDataToMap(logData);

        if (map == null) {
            return false;
        }

        ToyLog.dd("NXLog enqueue Log only once.");
        restartLogSenderIfNeeded(false);
        return NexonAnalytics.getInstance().enqueueLogOnlyOnce(type, map);
    }

    /**
     * 기본 필드가 아닌 추가적인  CommonField를 설정한다.
     *
     * @param key   Common Field에 항목 이름
     * @param value Common Field에 값
     * @return 성공 여부
     */
    public boolean setExtraCommonField(String key, String value) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        // No LogSender restart is attempted for field changes. The SDK result is only logged and
        // passed back.
        boolean ret = NexonAnalytics.getInstance().setExtraCommonField(key, value);
        ToyLog.dd("NXLog setExtraCommonField. key : \"" + key + "\" value : \"" + value + "\" result : " + ret);

        return ret;
    }

    /**
     * 설정된 extra common field를 삭제한다.
     *
     * @param key 기존에 설정했던 common field의 key값
     * @return 성공 여부
     */
    public boolean removeExtraCommonField(String key) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        boolean ret = NexonAnalytics.getInstance().removeExtraCommonField(key);
        ToyLog.dd("NXLog removeExtraCommonField. key : \"" + key + "\" result : " + ret);

        return ret;
    }

    /**
     * Common Field를 얻는다.
     *
     * @param nameOfCommonField 얻고자 하는 Field의 이름
     * @return Common Field의 값. 초기화되지 않은 경우 null
     */
    public @Nullable
    String getCommonField(@NonNull String nameOfCommonField) {
        // A null result here also means the class is not initialized, so callers cannot tell that
        // case apart from a field the SDK has no value for.
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return null;
        }

        ToyLog.dd("NXLog enqueue getCommonField.");

        return NexonAnalytics.getInstance().getCommonField(nameOfCommonField);
    }

    /**
     * 현재 게임 상태를 기록 및 전송한다.
     *
     * @param msg 상태 메시지
     * @return 성공 여부
     */
    public boolean setCurrentGameState(@Nullable String msg) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        // msg may be null and is passed to the SDK as is.
        boolean ret = NexonAnalytics.getInstance().setCurrGameState(msg);
        ToyLog.dd("NXLog enqueue setCurrentGameState. stateMessage : " + msg + " success : " + ret);

        return ret;
    }

    /**
     * 게임 유저의 추가 정보를 설정한다.
     *
     * @param key   항목 이름
     * @param value 항목 값
     * @return 성공 여부
     */
    public boolean setUserExtraInfo(String key, String value) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        ToyLog.dd("NXLog enqueue setUserExtraInfo.");

        return NexonAnalytics.getInstance().setUserExtraInfo(key, value);
    }

    /**
     * Stage log request type
     *
     * @param stageLevel     스테이지 레벨을 나타내는 int 값
     * @param stageStartJson 스테이지 로그에 들어갈 문자열
     * @return 전송 큐잉 성공 유무, 로그 전송이 아님.
     */
    public boolean enqueueStageLog(int stageLevel, String stageStartJson) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }
        ToyLog.dd("NXLog enqueue StageLog.");

        restartLogSenderIfNeeded(false);
        // stageStartJson is passed through unparsed, and the return value reports queueing, not
        // delivery.
        return NexonAnalytics.getInstance().enqueueStageLog(stageLevel, stageStartJson);
    }

    /**
     * 게임 유저의 정보를 설정한다.
     *
     * @param key      항목 이름
     * @param userInfo 설정할 유저 정보
     * @return 성공 여부
     */
    public boolean assignInfoUser(String key, Object userInfo) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        ToyLog.dd("NXLog enqueue assignInfoUser.");

        // The userInfo parameter shadows the field, so the caller's object is forwarded and the
        // shared NxUserInfo is left unchanged.
        return NexonAnalytics.getInstance().assignInfoUser(key, userInfo);
    }

    /**
     * 개발자 로그를 기록한다.
     *
     * @param levelCode 로그 레벨
     * @param msg       로그 메세지
     * @return 성공 여부
     */
    public boolean sendDevLog(int levelCode, String msg) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog must be initialized before setting log level. Failed to set log level.");
            return false;
        }

        ToyLog.dd("NXLog enqueue sendDevLog.");

        // Unlike the enqueue methods, dev logs do not attempt a pending LogSender restart.
        return NexonAnalytics.getInstance().enqueueDevLog(levelCode, msg);
    }

    /**
     * @param errDescription 에러 설명이 들어갈 문자열
     * @param errorCode      에러 코드 정수값
     * @return 성공 여부
     */
    public boolean enqueueErrorLog(int errorCode, String errDescription) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }
        ToyLog.dd("NXLog enqueue ErrorLog.");

        restartLogSenderIfNeeded(false);
        // errorCode and errDescription go to the SDK as is, after any pending restart is
        // attempted.
        return NexonAnalytics.getInstance().enqueueErrorLog(errorCode, errDescription);
    }

    /**
     * 퍼널 로그를 전송한다.
     *
     * @param evnetId  이벤트 이름~
     * @param logParam JSON 형식의 문자열
     * @return 성공 여부
     */
    public boolean sendFunnel(String evnetId, String logParam) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        restartLogSenderIfNeeded(false);
        // When NXStringUtil.isNull holds for logParam, the funnel event is enqueued with a null
        // body. Otherwise the JSON must parse, or the method returns false without enqueuing.
        if (NXStringUtil.isNull(logParam)) {
            return NexonAnalytics.getInstance().enqueueFunnelLog(evnetId, null);
        }

        Map<String, Object> ret = convertLogDataToMap(logParam);

        if (ret == null) {
            return false;
        }
        ToyLog.dd("NXLog : enqueueLog " + logParam);
        return NexonAnalytics.getInstance().enqueueFunnelLog(evnetId, ret);
    }

    /**
     * 처리하는 시스템 검출 데이터
     *
     * @param sysInfo 별도로 보고 하고 싶은 내용
     * @return 성공 여부
     */
    public boolean enqueueSystemInfoLog(Object sysInfo) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        ToyLog.dd("NXLog enqueue SystemInfoLog.");

        // sysInfo is forwarded as an object, with no JSON parsing and no restart attempt.
        return NexonAnalytics.getInstance().enqueueSystemInfoLog(sysInfo);
    }

    public void setUserInfo(String accountNo, String nexonSessionID) {
        ToyLog.dd("NXLog : setUserInfo.accountNo:" + accountNo
                + ", sessionId:" + (nexonSessionID == null ? "null" : "***"));

        // These fields are stored even before initialization. The overload below then returns
        // early, and the next successful setUserInfo pushes them. The session ID is masked in the
        // debug log above.
        userInfo.accountNo = accountNo;
        userInfo.sessionId = nexonSessionID;

        setUserInfo();
    }

    private void setUserInfo() {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return;
        }
        // An empty or null session user ID becomes npsn 0, while an ID such as "12345" becomes
        // 12345L. The UM key, nexonSn and type are copied from the session, and accountNo and
        // sessionId keep whatever the public overload last stored.
        NXToySession session = NXToySessionManager.getInstance().getSession();

        String npsnString = "0";
        if (!NXStringUtil.isNullOrEmpty(session.getUserId())) {
            npsnString = session.getUserId();
        }

        userInfo.npsn = Long.parseLong(npsnString);
        userInfo.umk = session.getUMKey();
        userInfo.nexonSn = session.getNexonSn();
        userInfo.tpaType = session.getType();

        ToyLog.dd("NXLog : userInfo.npsn:" + userInfo.npsn + ", userInfo.umk:" + userInfo.umk
                + ", userInfo.nexonSn:" + userInfo.nexonSn + ", userInfo.tpaType:" + userInfo.tpaType);

        NexonAnalytics.getInstance().setUserInfo(userInfo);
    }

    private void clearUserInfo() {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return;
        }
        // Only the account and session fields of the local object are cleared, while npsn and the
        // other session values stay until the next setUserInfo. The SDK receives null rather than
        // the partly cleared object.
        userInfo.accountNo = null;
        userInfo.sessionId = null;

        ToyLog.dd("clear NXUserInfo");
        NexonAnalytics.getInstance().setUserInfo(null);
    }

    /**
     * 로그 전송 쓰레드의 스케줄을 재시작하도록 요청한다.
     *
     * @return 성공 여부
     */
    public boolean restartLogSender() {
        // A forced request sets the pending flag. If initialized, it restarts at once. If not, it
        // returns false and the restart is carried out by the first send after initialize.
        return restartLogSenderIfNeeded(true);
    }

    private void applyPresetFilterType() {
        ToyLog.dd("applyPresetFilterType");
        // Reads three configured key lists (exclude, hashing and masking), skips any that are null
        // or empty, and registers each key with its filter type. HashMap iteration gives no fixed
        // order across the three types, and each result is only logged.
        NXPApplicationConfigManager instance = NXPApplicationConfigManager.getInstance();

        Map<NxLogFieldFilterType, String[]> filterMap = new HashMap<>();
        filterMap.put(NxLogFieldFilterType.NxLogFieldFilterTypeExclude, instance.getNxLogFieldFilterTypeExclude());
        filterMap.put(NxLogFieldFilterType.NxLogFieldFilterTypeHashing, instance.getNxLogFieldFilterTypeHashing());
        filterMap.put(NxLogFieldFilterType.NxLogFieldFilterTypeMasking, instance.getNxLogFieldFilterTypeMasking());

        for (Map.Entry<NxLogFieldFilterType, String[]> entry : filterMap.entrySet()) {
            String[] value = entry.getValue();
            if (value == null || value.length == 0) {
                continue;
            }

            NxLogFieldFilterType filterType = entry.getKey();
            for (String key : value) {
                boolean result = NexonAnalytics.getInstance().presetCommonFieldFilter(key, filterType);
                ToyLog.dd("result : " + result + " filterType : " + filterType + " key : " + key);
            }
        }
    }

    public boolean setNexonAnalyticsDevLogLevel(int level) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog should be initialized before setting log level. Failed to set log level.");
            return false;
        }
        // The level is forwarded unchanged, and before initialization the call returns false
        // without reaching the SDK.
        return NexonAnalytics.getInstance().setDevLogLevel(level);
    }
}
