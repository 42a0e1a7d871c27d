package com.callalin.nexonanalyticssdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxLogSendWorker;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayEventInfo;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayManager;
import com.callalin.nexonanalyticssdk.feature.logfilter.NxLogFieldFilterType;
import com.callalin.nexonanalyticssdk.feature.logfilter.NxLogFilterManager;
import com.callalin.nexonanalyticssdk.feature.sensorevent.NxSensorInfo;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.log.NxCustomLog;
import com.callalin.nexonanalyticssdk.log.NxDevLog;
import com.callalin.nexonanalyticssdk.log.NxFunnelLog;
import com.callalin.nexonanalyticssdk.log.NxInfoUserLog;
import com.callalin.nexonanalyticssdk.log.NxInitializeLog;
import com.callalin.nexonanalyticssdk.log.NxLog;
import com.callalin.nexonanalyticssdk.log.NxRequestLog;
import com.callalin.nexonanalyticssdk.log.NxStabilityLog;
import com.callalin.nexonanalyticssdk.log.NxSystemSnapshotLog;
import com.callalin.nexonanalyticssdk.log.NxUserInfoRequestLog;
import com.callalin.nexonanalyticssdk.network.NxNetwork;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.nexonanalyticssdk.storage.NxLogRepositoryImpl;
import com.callalin.nexonanalyticssdk.test.NxTESTInfos;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * NexonAnalytics is a Wrapper class used to call the Nexon Analytics Library from the application.
 *
 * Call each functions in order after approve initialize() return value.
 * If the return of value initialize() in the application is false,
 * calling each function is not recommended.
 *
 * In the application, this class is connected through the MsgHandler of NxMsgHandlerThread.
 * MsgHandler is responsible for command processing between the thread of the application and the library
 */
public enum NexonAnalytics {
    INSTANCE;

    private NxMsgHandlerThread msgHandlerThread;

    /**
     * The enum constant is built when the class is first used, so the handler thread is started
     * and awaited before any method can run. Every command below is posted through this one
     * thread.
     */
    NexonAnalytics(){
        if(msgHandlerThread == null) {
            msgHandlerThread = NxMsgHandlerThread.getInstance();
            msgHandlerThread.startAndWait();
        }
    }

    public static NexonAnalytics getInstance(){
        return INSTANCE;
    }

    /**
     * Initialize Analytics Information.
     *
     * @param context
     * @param nxGameClientInfo
     * @return false if a log key could not be created
     */
    private boolean initInfo(Context context, NxGameClientInfo nxGameClientInfo){
        NxLogcat.i("Calling initInfo()");
        initNecessaryInfo(context, nxGameClientInfo);

        NxLogInfo logInfo = NxLogInfo.getInstance();
        logInfo.setToyVersion(nxGameClientInfo.toyVersion);

        NxSystemInfo systemInfo = NxSystemInfo.getInstance();
        systemInfo.setAppLocale(nxGameClientInfo.appLocale);
        systemInfo.initialize(context);

        // logInfo is given the system info only after systemInfo.initialize has run, and
        // loadSystemInfo then reads it.
        logInfo.initialize(context, nxGameClientInfo.info());
        logInfo.loadSystemInfo();

        NxInternalStage.getInstance().sendInternalStageLog(2, "System information has been initialized.");

        // -1 means no log key could be created. The caller treats false as an SDK error and sets
        // the state to -1.
        long newLogKey = NxLogRepositoryImpl.getInstance().createLogKey();
        if (newLogKey == -1L){
            // LogKey 생성 실패
            return false;
        }
        logInfo.setCurrentLogKey((newLogKey));

        return true;
    }

    /**
     * Saves the basic information needed and initializes the parameters of Analytics variables.
     *
     * @param context
     * @param nxGameClientInfo
     */
    private void initNecessaryInfo(Context context, NxGameClientInfo nxGameClientInfo){
        // The context has to be stored before the metadata is read and before network and database
        // setup, which may depend on it.
        NxContextManager.getInstance().setContext(context);
        setMetaDataValue(context);
        NxNetwork.getInstance().initialize();
        // 이 포인트 부터 디비를 쓸 수 있다.
        NxLogRepositoryImpl.initialize(NxDatabase.getInstance(context));

        NxSensorInfo.getInstance().initialize(context);

        NxLogInfo.getInstance().setServiceId(nxGameClientInfo.serviceId);

        String localeDomain = nxGameClientInfo.getRegionDomain();
        NxLogcat.d("Set Region Domain : " + localeDomain);
        // Without a region domain the log server and the send worker's domain keep whatever they
        // held before.
        if(!NxUtils.isNullOrEmpty(localeDomain)){
            NxLogInfo.getInstance().setLogServer(localeDomain);
            NxLogSendWorker.setDomain(NxLogInfo.getInstance().getLogServer(), NxLogSendWorker.PRIORITY_HIGH_LEVEL);
        }

        // The uncaught-exception handler is registered on the thread that calls initialize, which
        // is usually the main thread.
        NxExceptionManager.getInstance().registerUncaughtExceptionHandler(Thread.currentThread());
        NxInternalStage.getInstance().sendInternalStageLog(1, "Start Nexon Analytics initialize.");

    }

    /**
     * Set Tag and Value to send.
     * Depending on the type of the game data set in the application, the controller afterwards performs the command of input Log.
     */
    private boolean setExtraBodyInfo(String Key, String Value){
        if (!NxStateManager.getInstance().isValidModule()){
            return false;
        }

        if(Key == null || Key.isEmpty()){
            NxLogcat.e("key null or empty");
            return false;
        }

        NxRequestLog requestLog = new NxRequestLog();
        requestLog.setKey(Key);
        requestLog.setValue(Value);

        return msgHandlerThread.onHandledLog(5, requestLog);
    }

    /**
     * Read feature setting values from MetaData
     */
    private void setMetaDataValue(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            boolean sysSnapshotMetaFlag;
            boolean touchEventMetaFlag;
            boolean sensorEventMetaFlag;
            boolean internalStageMetaFlag;

            // A missing metadata key leaves its feature on. If the application has no meta-data at
            // all, info.metaData is null and an empty bundle is read instead, so every feature
            // stays on.
            if (info.metaData == null) {
                info.metaData = new Bundle();
            }
            sysSnapshotMetaFlag = info.metaData.getBoolean("com.callalin.platform.AnalyticsSystemSnapshotOn", true);
            NxLogcat.i("SystemSnapshot META DATA setting ON : " + sysSnapshotMetaFlag);
            NxSystemInfo.getInstance().setSystemsnapshotOn(sysSnapshotMetaFlag);

            touchEventMetaFlag = info.metaData.getBoolean("com.callalin.platform.AnalyticsTouchEventOn", true);
            NxLogcat.i("Touch Event META DATA setting ON : " + touchEventMetaFlag);
            NxDisplayEventInfo.getInstance().setTouchEventOn(touchEventMetaFlag);

            sensorEventMetaFlag = info.metaData.getBoolean("com.callalin.platform.AnalyticsDeviceSensorOn", true);
            NxLogcat.i("Sensor Event META DATA setting ON : " + sensorEventMetaFlag);
            NxSensorInfo.getInstance().setSensorCollectionOn(sensorEventMetaFlag);

            internalStageMetaFlag = info.metaData.getBoolean("com.callalin.platform.AnalyticsInternalStageOn", true);
            NxLogcat.i("Internal Stage META DATA setting ON : " + internalStageMetaFlag);
            NxInternalStage.getInstance().setInternalStageOn(internalStageMetaFlag);

        } catch (PackageManager.NameNotFoundException e) {
            NxLogcat.e("Exception in MetaData setting : " + e.toString());
        }
    }


    /**
     * Specify user information used by Nexon.
     * @param key user key
     * @param value
     * @return
     */
    public boolean assignInfoUser(String key, Object value)
    {
        NxLogcat.i("assignInfoUser() called by NexonAnalyticsSDK");
        if (!NxStateManager.getInstance().isValidModule()){
            return false;
        }

        if(NxUtils.isNullOrEmpty(key) || NxUtils.isNull(value)){
            NxLogcat.e("info user data is empty!");
            return false;
        }

        NxInfoUserLog infoUserLog = new NxInfoUserLog();
        infoUserLog.setInfoUserKey(key);
        infoUserLog.setInfoUserValue(value);

        return msgHandlerThread.onHandledLog(8, infoUserLog);
    }

    /**
     * Writes the error message or debugging message directly to the DevLog.
     *
     * @param level : Available Parameter : NexonAnalytics.DevLogLevel
     * @param msg
     * @return
     */
    public boolean enqueueDevLog(int level, String msg)
    {
        NxLogcat.i("EnqueueDevLog() called by NexonAnalyticsSDK");
        if (!NxStateManager.getInstance().isValidModule()){
            return false;
        }

        boolean isVaildParam = true;
        int isFlag = 2;

        int devLogMinLevel = NxLogInfo.getInstance().getDevLogLevel();
        // A message is refused when its level is below the configured minimum, when the minimum is
        // OFF, or when the level is OFF or higher. For example, with a minimum of WARN (4), INFO
        // (3) is refused and ERROR (5) is kept.
        if(devLogMinLevel > level || devLogMinLevel == DevLogLevel.OFF || level >= DevLogLevel.OFF){
            NxLogcat.w("Your Dev log Level is lower than SDK Dev Log level or is OFF!");
            isVaildParam = false;
        }

        if(NxUtils.isNullOrEmpty(msg)){
            NxLogcat.e("Your message is empty!");
            isVaildParam = false;
        }

        // Invalid input is still handed to the handler, with flag 1 instead of 2, and false is
        // returned to the caller. The other enqueue methods follow the same pattern.
        if(!isVaildParam){
            isFlag = 1;
        }

        NxDevLog devLog = new NxDevLog(isFlag);
        devLog.setLevel(level);
        devLog.setMessage(msg);

        msgHandlerThread.onHandledLog(6, devLog);

        return isVaildParam;
    }

    /**
     * Writes an error code and comment as a stability error log.
     * @param errorCode
     * @param comment
     * @return
     */
    public boolean enqueueErrorLog(int errorCode, String comment)
    {
        NxLogcat.i("EnqueueErrorLog() called by NexonAnalyticsSDK");
        if (!NxStateManager.getInstance().isValidModule()){
            return false;
        }

        boolean isVaildParam = true;
        int isFlag = 2;

        // -9999 is refused as an error code in the same way as the stage code in enqueueStageLog.
        if (errorCode == -9999){
            NxLogcat.e("You not use this error code!");
            isVaildParam = false;
        }

        if(!isVaildParam){
            isFlag = 1;
        }

        NxStabilityLog stabilityLog = new NxStabilityLog(isFlag, false);
        stabilityLog.setErrorCode(errorCode);
        stabilityLog.setComment(comment);

        msgHandlerThread.onHandledLog(6, stabilityLog);

        return isVaildParam;
    }

    /**
     * Records a funnel event with the given name and values.
     * @param type
     * @param kvps
     * @return
     */
    public boolean enqueueFunnelLog(String type, Map<String, Object> kvps)
    {
        NxLogcat.i("EnqueueFunnelLog() called by NexonAnalyticsSDK");
        if (!NxStateManager.getInstance().isValidModule()){
            return false;
        }

        boolean isVaildParam = true;
        int isFlag = 2;

        if(NxUtils.isNullOrEmpty(type))
        {
            NxLogcat.e("Funnel Name is empty! You have to fill in funnel name!");
            isVaildParam = false;
        }

        if(!isVaildParam){
            isFlag = 1;
        }

        NxFunnelLog funnelLog = new NxFunnelLog(isFlag);
        funnelLog.setFunnelName(type);
        funnelLog.setFunnelInfo(kvps);

        msgHandlerThread.onHandledLog(6, funnelLog);

        return isVaildParam;
    }

    /**
     * Enqueue the user-defined data in DB.
     *
     * @param logType The LogType is the Name of the action. or event. for example : Login,Logout
     * @param bodyInfo Log Body
     * @return
     */
    public boolean enqueueLog(String logType, Map bodyInfo) {
        NxLogcat.i("EnqueueLog() called by NexonAnalyticsSDK");
        if (!NxStateManager.getInstance().isValidModule()){
            return false;
        }

        boolean isVaildParam = true;
        int isFlag = 2;

        if(NxUtils.isNullOrEmpty(logType)){
            NxLogcat.e("Log type is null or empty! You have to fill in log type!");
            // An empty type is replaced with "null_type" so the log can still be built and sent
            // with flag 1.
            logType = "null_type";
            isVaildParam = false;
        }

        if(NxUtils.isNullOrEmpty(bodyInfo)){
            NxLogcat.e("Log Body is null or Empty! You have to fill in body");
            isVaildParam = false;
        }

        if(!isVaildParam){
            isFlag = 1;
        }

        NxLog nxLog = new NxLog(true, logType, isFlag, bodyInfo);
        msgHandlerThread.onHandledLog(6, nxLog);

        return isVaildParam;
    }

    /**
     * Add the user-defined data in DB. Throw out if you have previously logs to the same text.
     *
     * @param loguniqname the Name of the action. for example : Login, Logout
     * @param bodyInfo Log Body
     * @return
     */
    public boolean enqueueLogOnlyOnce(String loguniqname, Map bodyInfo)
    {
        NxLogcat.i("EnqueueLogOnlyOnce() called by NexonAnalyticsSDK");
        if (!NxStateManager.getInstance().isValidModule()){
            return false;
        }

        boolean isVaildParam = true;
        int isFlag = 2;

        if(NxUtils.isNullOrEmpty(loguniqname)){
            NxLogcat.e("Log type is null or empty! You have to fill in log type!");
            loguniqname = "null_type";
            isVaildParam = false;
        }

        if(NxUtils.isNullOrEmpty(bodyInfo)){
            NxLogcat.e("Log Body is null or empty! You have to fill in body");
            isVaildParam = false;
        }

        if(!isVaildParam){
            isFlag = 1;
        }

        // The stored type carries the "OncePerKeyLog_" prefix. For example, "Login" becomes
        // "OncePerKeyLog_Login", while the once-only check uses the bare name.
        String onceLogType = "OncePerKeyLog_" + loguniqname;

        NxCustomLog uniqueLog = new NxCustomLog(onceLogType, isFlag, bodyInfo);

        // Only valid logs are checked against the once-only record, so invalid ones are never
        // recorded and are always queued with flag 1.
        if (isVaildParam){
            if(!uniqueLog.checkAndSetOnlyOnceType(loguniqname)){
                // 이미 존재, back Queue에 넣지 않는다.
                NxLogcat.w("Containers already have that type! Type : " + loguniqname);
                // A duplicate returns true even though nothing is queued.
                return true;
            }
        }

        msgHandlerThread.onHandledLog(6, uniqueLog);

        return isVaildParam;
    }

    /**
     * Write the log created by the client as Queue automatically writes Analytics information.
     *
     * @param nxLog INxLog Interface
     * @return
     */
    public boolean enqueueNxLog(INxLog nxLog)
    {
        NxLogcat.i("EnqueueNxLog() called by NexonAnalyticsSDK");

        if (!NxStateManager.getInstance().isValidModule()){
            return false;
        }

        boolean isVaildParam = true;
        int isFlag = 2;

        if (nxLog == null){
            NxLogcat.e("Parameter is Empty! You have to fill in Parameter(nxlog)!");
            // A null log is replaced with a placeholder whose type is "null_type" and whose body
            // is empty, so the type and body checks below still run on it.
            nxLog = new INxLog() {
                @Override
                public String getTypeName() {
                    return "null_type";
                }

                @Override
                public Map getNxLogBody() {
                    return new HashMap();
                }
            };
            isVaildParam = false;
        }

        String logType = nxLog.getTypeName();
        if(NxUtils.isNullOrEmpty(logType)){
            NxLogcat.e("NXLog type is null or empty! you have to fill log type!");
            logType = "null_type";
            isVaildParam = false;
        }

        Map bodyInfo = nxLog.getNxLogBody();
        if(NxUtils.isNullOrEmpty(bodyInfo)){
            NxLogcat.e("NxLog's body is null or empty! You have to fill in body");
            isVaildParam = false;
        }

        if(!isVaildParam){
            isFlag = 1;
        }

        NxLog nxLog1 = new NxLog(true, logType, isFlag, bodyInfo);
        msgHandlerThread.onHandledLog(6, nxLog1);

        return isVaildParam;
    }

    /**
     * Writes a stability stage and comment to the log.
     *
     * @param stage
     * @param comment
     * @return
     */
    public boolean enqueueStageLog(int stage, String comment)
    {
        NxLogcat.i("EnqueueStageLog() called by NexonAnalyticsSDK");
        if (!NxStateManager.getInstance().isValidModule()){
            return false;
        }

        boolean isVaildParam = true;
        int isFlag = 2;

        if (stage == -9999){
            NxLogcat.e("You not use this stage code!");
            isVaildParam = false;
        }

        if(!isVaildParam){
            isFlag = 1;
        }

        NxStabilityLog stabilityLog = new NxStabilityLog(isFlag, true);
        stabilityLog.setStageCode(stage);
        stabilityLog.setComment(comment);

        msgHandlerThread.onHandledLog(6, stabilityLog);

        return isVaildParam;
    }

    /**
     * Records a system snapshot at the time logger is called.
     * @param argument extra data attached to the snapshot
     * @return
     */
    public boolean enqueueSystemInfoLog(Object argument)
    {
        NxLogcat.i("EnqueueSystemInfoLog() called by NexonAnalyticsSDK");
        if (!NxStateManager.getInstance().isValidModule()){
            return false;
        }

        if(!NxSystemInfo.getInstance().isSystemsnapshotOn()){
            NxLogcat.e("NexonAnalyticsSDK is not use SystemSnapshot!");
            return false;
        }

        NxSystemSnapshotLog nxSystemSnapshotLog = new NxSystemSnapshotLog();
        nxSystemSnapshotLog.setExtras(argument);

        msgHandlerThread.onHandledLog(6, nxSystemSnapshotLog);

        return true;
    }

    /**
     * Get common field set in Analytics SDK.
     * @param key
     * @return the field value as a string, or null if it is not set
     */
    public String getCommonField(String key)
    {
        if (!NxStateManager.getInstance().isValidModule()){
            return null;
        }

        if(key == null || key.isEmpty()){
            NxLogcat.e("key null or empty");
            return null;
        }

        // sequenceno and createdate are refused because they change with every log, so a header
        // built only for this query would not give a meaningful value for them.
        if (key.equals("sequenceno") || key.equals("createdate")){
            NxLogcat.e("You could not use these key(sequenceno, createdate). "
                        + "Your key : " + key);
            return null;
        }

        // A throwaway log is built only to read the current header fields. timesync is added by
        // hand because it is not part of that header.
        NxLog tempLog = new NxLog();
        tempLog.createLogHeader(NxLogInfo.getInstance());
        Map<String, Object> tempLogHeader = tempLog.getLogHeader();
        tempLogHeader.put("timesync", NxLogInfo.getInstance().isTimeSync());

        String result = null;

        if (tempLogHeader.containsKey(key)){
            Object objectValue = tempLogHeader.get(key);
            if (null != objectValue){
                // Concatenating with "" turns any value type into its string form. Booleans such
                // as timesync come back as "true" or "false".
                result = objectValue + "";
            }
        }

        return result;
    }

    /**
     * Returns the dev log level.
     * @return  DevLogLevel(int)
     */
    public int getDevLogLevel(){
        return  NxLogInfo.getInstance().getDevLogLevel();
    }

    public HashMap<String, Object> getSDKResult_TEST(){
        NxTESTInfos nxTESTInfos = NxTESTInfos.getInstance();
        HashMap<String, Object> returnData = new HashMap<String, Object>();

        long DeletedLogCount = nxTESTInfos.getDeletedLogCount();
        long SendTryLogCount = nxTESTInfos.getSendTryLogCount();
        long SendCompletedLogCount = nxTESTInfos.getSendCompletedLogCount();
        long RemainLogConunt = nxTESTInfos.getRemainLogConunt();
        boolean IsSendSuccess = nxTESTInfos.isSendSuccess();
        boolean FirstSendTryCompletedFlag = nxTESTInfos.isFirstSendTryCompletedFlag();

        returnData.put("DeletedCount", DeletedLogCount);
        returnData.put("TryCount", SendTryLogCount);
        returnData.put("CompletedCount", SendCompletedLogCount);
        returnData.put("RemainCount", RemainLogConunt);
        returnData.put("sendSuccess", IsSendSuccess);
        returnData.put("firstSendTryCompleted", FirstSendTryCompletedFlag);

        return returnData;
    }

    public void initTestInfos_TEST(){
        NxTESTInfos nxTESTInfos = NxTESTInfos.getInstance();

        nxTESTInfos.setDeletedLogCount(0);
        nxTESTInfos.setSendTryLogCount(0);
        nxTESTInfos.setSendCompletedLogCount(0);
        nxTESTInfos.setRemainLogConunt(0);
        nxTESTInfos.setFirstSendTryCompletedFlag(false);
        nxTESTInfos.setSendSuccess(false);
    }

    /**
     * Initialize Client Info and the SDK.
     *
     * @param application Context Instance
     * @param clientInfo NxGameClientInfo Instance, serviceId is required
     *
     * @return true if initialization succeeded
     */
    public boolean initialize(Application application, NxGameClientInfo clientInfo) {
        NxLogcat.initLogcatLevel(application.getApplicationContext());

        // Duplicate Initialize Check
        if(NxStateManager.getInstance().getCurrentState() >= 1){
            NxLogcat.e("NexonAnalyticsSDK is already initializing!");
            return false;
        }else{
            // Set NexonAnalytics State
            NxStateManager.getInstance().setCurrentState(1);
        }

        Context context = application.getApplicationContext();

        NxLogcat.i("Initialize() called by NexonAnalyticsSDK");

        if(clientInfo == null || NxUtils.isNullOrEmpty(clientInfo.serviceId)){
            NxLogcat.w("Parameter is Empty! You have to fill in Parameter(Context, NxGameClientInfo)!");
            // Going back to -1 rather than staying at 1 lets a later call with valid parameters
            // initialize the SDK.
            NxStateManager.getInstance().setCurrentState(-1);
            return false;
        }

        // initInfo works on a copy of clientInfo, so changes the caller makes to its own object
        // after this point do not reach the SDK's stored info. customConfig below is still read
        // from the caller's object.
        NxGameClientInfo clientInfoCopyForInit = new NxGameClientInfo(clientInfo);
        // The state is still 1 while this runs, so public calls that check isValidModule may
        // return false until the state becomes 2 at the end.
        boolean isSuccessInit = initInfo(context, clientInfoCopyForInit);

        NxLogcat.i("Init Info Success : " + isSuccessInit);
        if(!isSuccessInit){
            // set SDK_ERROR
            NxStateManager.getInstance().setCurrentState(-1);
            return false;
        }

        // TouchEvent
        NxDisplayManager.getInstance().registerScreenEvents(application, context, msgHandlerThread.getMsgHandler());

        NxDisplayEventInfo.getInstance().loadOrientation(context);

        NxInitializeLog initializeLog = new NxInitializeLog();

        // A non-null customConfig changes the handler command from 0 to 13 and attaches the map,
        // for example the map passed to initialize_TEST.
        Map<String, Object> testMap = clientInfo.customConfig;

        int code = 0;
        if(testMap != null){
            code = 13;
            initializeLog.setTestConfig(testMap);
        }

        msgHandlerThread.onHandledLog(code, initializeLog);

        // Set SDK State Initialize
        NxLogcat.i("Set NexonAnalytics State 2");
        // The state becomes 2 only after the initialize log has been handed to the handler, so it
        // is queued before any log the app sends once initialization succeeds.
        NxStateManager.getInstance().setCurrentState(2);

        return true;
    }
    public boolean initialize_TEST(Application application, NxGameClientInfo clientInfo, Map<String,Object> customConfig) {
        initTestInfos_TEST();
        clientInfo.customConfig = customConfig;

        return initialize(application, clientInfo);
    }

    /**
     * Filtering or encrypting the field information that you do not want to be included in the log.
     * @param key
     * @param type
     * @return
     */
    public boolean presetCommonFieldFilter(String key,NxLogFieldFilterType type)
    {
        // Unlike the other public methods, this one works without a valid module state, so filters
        // can be set before initialize is called.
        return NxLogFilterManager.INSTANCE.addFilterKey(key, type);
    }

    /**
     * Deletes the field key added by SetExtraCommonField() from the common field.
     * @param key
     * @return
     */
    public boolean removeExtraCommonField(String key)
    {
        NxLogcat.i("removeExtraCommonField() called by NexonAnalyticsSDK");
        if (!NxStateManager.getInstance().isValidModule()){
            return false;
        }
        if(key == null || key.isEmpty()){
            NxLogcat.e("key null or empty");
            return false;
        }

        NxRequestLog requestLog = new NxRequestLog();
        requestLog.setKey(key);

        return msgHandlerThread.onHandledLog(11, requestLog);

    };

    /**
     * Restart the log sender. You can change cycle.
     * @param period
     * @param timeUnit
     * @return
     */
    public boolean restartLogSender(long period, TimeUnit timeUnit)
    {
        if (!NxStateManager.getInstance().isValidModule()){
            return false;
        }

        // The period must be greater than 0 and a unit must be given. For example,
        // restartLogSender(30, TimeUnit.SECONDS) is sent to the handler as command 9.
        if(period <= 0 || timeUnit == null){
            NxLogcat.e("period value Error! or TimeUnit null value!");
            return false;
        }

        Map<String, Object> requestDataMap =  new HashMap<>();
        requestDataMap.put("external_period", period);
        requestDataMap.put("external_timeunit", timeUnit);

        NxRequestLog pauseLog = new NxRequestLog();
        pauseLog.setRequestData(requestDataMap);

        msgHandlerThread.onHandledLog(9, pauseLog);
        NxLogcat.i("NexonAnalyticsSDK call to restart LogSender period!");

        return true;
    }

    /**
     * Saves the current state of the game.
     * @param gamestate
     * @return
     */
    public boolean setCurrGameState(String gamestate)
    {
        NxLogcat.i("setCurrGameState() called by NexonAnalyticsSDK");
        if (!NxStateManager.getInstance().isValidModule()){
            return false;
        }

        // The game state is stored under the reserved body key "nasdk_gamestate". The module state
        // check inside setExtraBodyInfo then runs a second time.
        return setExtraBodyInfo("nasdk_gamestate", gamestate);

    }

    /**
     * Sets the level of logs written in Dev logs.
     *
     * @param level : Available Parameter : NexonAnalytics.DevLogLevel
     * @return
     */
    public boolean setDevLogLevel(int level)
    {
        NxLogcat.i("setDevLogLevel() called by NexonAnalyticsSDK, Set Level : " + level);
        // This does not check the module state and does not check the range. Any int is stored,
        // including OFF (99999), which stops all dev logs.
        NxLogInfo.getInstance().setDevLogLevel(level);
        return true;
    }

    /**
     * Specify the field information to add to the common field.
     * @param key
     * @param value
     * @return
     */
    public boolean setExtraCommonField(String key, String value)
    {
        NxLogcat.i("setExtraCommonField() called by NexonAnalyticsSDK");
        if (!NxStateManager.getInstance().isValidModule()){
            return false;
        }
        if(key == null || key.isEmpty()){
            NxLogcat.e("key null or empty");
            return false;
        }
        if(value == null || value.isEmpty()){
            NxLogcat.e("value null or empty");
            return false;
        }

        NxRequestLog requestLog = new NxRequestLog();
        requestLog.setKey(key);
        requestLog.setValue(value);

        return msgHandlerThread.onHandledLog(10, requestLog);
    };

    /**
     * Attaches extra information depending on your game to User.
     * @param Key
     * @param Value
     * @return
     */
    public boolean setUserExtraInfo(String Key, String Value)
    {
        NxLogcat.i("setUserExtraInfo() called by NexonAnalyticsSDK");
        if (!NxStateManager.getInstance().isValidModule()){
            return false;
        }

        if(NxUtils.isNullOrEmpty(Key) || NxUtils.isNullOrEmpty(Value)){
            NxLogcat.e("Key or value is not entered!");
            return false;
        }

        NxUserInfoRequestLog userInfoRequestLog = new NxUserInfoRequestLog();
        userInfoRequestLog.setUserInfoExtraKey(Key);
        userInfoRequestLog.setUserInfoExtraValue(Value);

        return msgHandlerThread.onHandledLog(4, userInfoRequestLog);
    }

    /**
     * Sets user information required by AnalyticsSDK
     * @param userInfo
     * @return
     */
    public boolean setUserInfo(NxUserInfo userInfo)
    {
        NxLogcat.i("setUserInfo() called by NexonAnalyticsSDK");

        if (!NxStateManager.getInstance().isValidModule()){
            return false;
        }

        NxUserInfoRequestLog requestLog = new NxUserInfoRequestLog();
        // A null user is passed on as null instead of being refused. Otherwise a copy is sent, so
        // later changes the caller makes to userInfo do not reach the queued request.
        if(userInfo == null){
            requestLog.setUserInfo(null);
        }else{
            requestLog.setUserInfo(new NxUserInfo(userInfo));
        }

        return msgHandlerThread.onHandledLog(3, requestLog);
    }

    public interface DevLogLevel{
        int TRACE = 1;
        int DEBUG = 2;
        int INFO = 3;
        int WARN = 4;
        int ERROR = 5;
        int FATAL = 6;
        /**
         * OFF is far above FATAL, so it works both as the "disabled" minimum and as an upper bound
         * that no message level may reach.
         */
        int OFF = 99999;
    }
}
