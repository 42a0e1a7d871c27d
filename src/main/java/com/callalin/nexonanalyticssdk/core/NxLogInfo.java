/*
 * Holds the process-wide logging context as one enum instance, together with the string key
 * constants shared with the rest of the SDK. The instance stores identifiers, device and app
 * facts, flags and a sequence counter. initialize fills the mid, client map, uuid2, IP address,
 * package name, carrier and resource identifier, then sets the init flag. callAppSetId and
 * callADID block the calling thread to fetch their identifiers, and loadSystemInfo copies device
 * and version facts from NxSystemInfo. Apart from getSequenceNo, the fields are plain and
 * unsynchronized, and any caller can overwrite them through the setters.
 */
package com.callalin.nexonanalyticssdk.core;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.feature.config.callback.NxIdentificationValueCallback;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.storage.NxSharedPreference;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The enum's single constant makes the JVM create exactly one instance, and getInstance returns
 * that instance.
 */
public enum NxLogInfo {

    INSTANCE;

    public static final String VALUE_NXLOG_VERSION = "1.0.0";
    public static final String KEY_VERSION = "version";

    public static final String VALUE_DEFAULT_TYPE = "log";

    public static final String KEY_LOG_TYPE = "type";
    public static final String KEY_MID = "mid";
    public static final String KEY_APPLOCALE = "applocale";
    public static final String KEY_APPID = "appid";
    public static final String KEY_APPVERSION = "appversion";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_MOBILE_FUNNEL_TYPE = "Mobile_Funnel";
    public static final String KEY_INFO_USER_BODY_TYPE = "info_user";
    public static final String KEY_INFO_USER_TYPE = "Info_User";
    public static final String KEY_INITIALIZE_TYPE = "initialize";
    public static final String KEY_STABILITY_TYPE = "stability";

    public static final String KEY_STAGE_CODE = "stage";
    public static final String KEY_FUNNEL_STAGE_NAME = "funnelstagename";
    public static final String KEY_SERVICE_ID = "serviceid";
    public static final String KEY_COUNTRYNAME = "countryname";
    public static final String KEY_OSNAME = "osname";
    public static final String KEY_CARRIERNAME = "carriername";
    public static final String KEY_APPVERSIONCODE = "appversioncode";
    public static final String KEY_EXTERNAL_PERIOD = "external_period";
    public static final String KEY_EXTERNAL_TIMEUNIT = "external_timeunit";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_UUID2 = "uuid2";
    public static final String KEY_CLIENT_IP_ADDRESS = "ipaddress";
    public static final String KEY_DEV_MESSAGE = "message";
    public static final String KEY_DEV_LEVEL = "level";
    public static final String KEY_CREATE_DATE = "createdate";
    public static final String KEY_DEVICENAME = "devicename";
    public static final String KEY_DEVICE_CODE_NAME = "devicecodename";
    public static final String KEY_NULL_TYPE = "null_type";
    public static final String KEY_SEQUENCE_NO = "sequenceno";
    public static final String KEY_OSTYPE = "ostype";
    public static final String KEY_CURRENT_STEP = "currentstep";
    public static final String KEY_PREV_STAGE_CODE = "prevStage";
    public static final String KEY_SESSION_ID = "sessionid";
    public static final String KEY_FUNNEL_INFO = "funnelinfo";
    public static final String KEY_COMMON_BODY_GAME_STATE = "nasdk_gamestate";
    public static final String KEY_ERROR_CODE = "errorCode";
    public static final String KEY_ADID = "adid";
    public static final String KEY_IDFV ="idfv";
    public static final String KEY_TIME_SYNC ="timesync";

    public static final String KEY_DEV_LOG_TYPE = "NXLog_DevLog";

    public static final String KEY_TOYLOG_TYPE = "TOY_";

    public static final String VALUE_OSTYPE_ANDROID = "2";

    public static final long VALUE_INVALID_LOG_KEY = -1;

    public static final String ONLYONCE_PRE_TAG = "OncePerKeyLog_";

    public static final int VALUE_STAGE_INVALID_CODE = -9999;
    public static final int VALUE_EXECUTION_STAGE = 4;

    public static final String VALUE_NEXON_ANALYTICS_SDK_VERSION = "2.4.3.0";

    /**
     * Placeholder stored in adid and appSetId until a real value arrives. callADID compares
     * against this exact string to decide whether to fetch.
     */
    public static final String VALUE_NOT_LOADED = "NotLoaded";

    private String mid;
    private String uuid2;
    private String clientIPAddress;
    private String deviceName;
    private String deviceCodeName;
    private String adid;
    private String osName;
    private String serviceId;
    private String countryName;
    private String carrierName;
    private String appId;
    private String appVersion;
    private long appVersionCode;
    private String logServer;
    private String ostype;
    private long currentLogKey;
    private boolean enterGameScreen;
    private int prevStage;
    private boolean timeSync;
    /**
     * Stays null until the first getSequenceNo call creates the counter. Any later setSequenceNo
     * call replaces it.
     */
    private AtomicLong sequenceNo;
    private NxSharedPreference sharedPreference;
    private Map commonBodyInfo;
    private Map<String, Object> extraCommonFieldInfo;
    private Map<String, Object> gameClientInfo;
    private String appSetId;
    private String resourceUserIdentifier;
    private boolean initLogInfo;
    private int devLogLevel;
    private String toyVersion;

    /**
     * Static, so it is shared across the whole class for the life of the process and is never
     * cleared in this code.
     */
    private static Set<String> onceTypeContainer = new HashSet<String>();

    /**
     * Starts with both fetched identifiers set to the placeholder, no sequence counter, and the
     * Android OS type code.
     */
    private NxLogInfo() {
        prevStage = -3;
        adid = VALUE_NOT_LOADED;
        appSetId = VALUE_NOT_LOADED;
        this.sequenceNo = null;
        this.ostype = VALUE_OSTYPE_ANDROID;
        devLogLevel = 99999;
    }

    public static NxLogInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Set.add gives true only when the type was not already present. The first call for "x"
     * returns true and every later call for "x" returns false, so callers can gate one-time work
     * on it.
     */
    public static boolean checkAndSetOnlyOnceType(String type) {
        return onceTypeContainer.add(type);
    }

    public String getAdid() {
        return adid;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSetId() {
        return appSetId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public long getAppVersionCode() {
        return appVersionCode;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getClientIPAddress() {
        return clientIPAddress;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceCodeName() {
        return deviceCodeName;
    }

    public String getLogServer() {
        return logServer;
    }

    public long getCurrentLogKey() {
        return currentLogKey;
    }

    public int getDevLogLevel() {
        return devLogLevel;
    }

    public String getMid() {
        return mid;
    }

    public String getResourceUserIdentifier() { return resourceUserIdentifier; }

    public Map<String, Object> getExtraCommonFieldInfo() { return extraCommonFieldInfo; }

    public Map<String, Object> getGameClientInfo() { return gameClientInfo; }

    public Map getCommonBodyInfo() {
        return commonBodyInfo;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getOsName() {
        return osName;
    }

    public String getOstype() {
        return ostype;
    }

    public int getPrevStage() {
        return prevStage;
    }

    /**
     * Synchronized so that the lazy creation and the increment cannot interleave between threads.
     * The first call returns 1, the next returns 2, and so on. After setSequenceNo(null), the next
     * call starts again at 1.
     */
    public synchronized long getSequenceNo() {
        if(null == this.sequenceNo) {
            this.sequenceNo = new AtomicLong(0);
            this.sequenceNo.set(0);
            NxLogcat.d("Set sequenceNo 0");
        }
        return this.sequenceNo.incrementAndGet();
    }

    public String getToyVersion() {
        return toyVersion;
    }

    public String getUuid2() {
        return uuid2;
    }

    /**
     * clientInfo must be non-null and writable, because the resolved mid is put back into it. This
     * happens before the map is stored, so gameClientInfo and the mid field hold the same value.
     */
    public void initialize(Context appContext, Map<String, Object> clientInfo) {
        String midValue = midForDevice(appContext, (String) clientInfo.get(KEY_MID));
        clientInfo.put(KEY_MID, midValue);
        mid = midValue;

        // The caller's map is kept by reference, so later changes the caller makes to it show up
        // here.
        setGameClientInfo(clientInfo);

        uuid2 = NxUtils.loadMachineId(appContext);
        clientIPAddress = NxUtils.getLocalIpV4Address();
        appId = appContext.getApplicationContext().getPackageName();
        carrierName = loadCarrierName(appContext);
        // The boolean result is ignored, so a failed load leaves resourceUserIdentifier as it was.
        // This call reads its context from NxContextManager, not from appContext, so that manager
        // must already hold a context.
        loadResourceUserIdentifier();
        // Set last, so an exception in any step above leaves the flag unchanged.
        setInitLogInfo(true);
    }

    public boolean isEnterGameScreen() {
        return this.enterGameScreen;
    }

    public boolean isInitLogInfo() {
        return initLogInfo;
    }

    public boolean isTimeSync() {
        return this.timeSync;
    }

    /**
     * Blocks for up to 15000 ms waiting for the Play services task. Tasks.await throws
     * IllegalStateException on the main thread, and that exception is not caught here. On any
     * caught failure, appSetId keeps its previous value and the method returns false.
     */
    public boolean callAppSetId() {
        Task<AppSetIdInfo> task = AppSet.getClient(NxContextManager.getInstance().getContext()).getAppSetIdInfo();
        final long TIME_OUT_VALUE = 15000;
        boolean complete = false;
        try {
            AppSetIdInfo appSetIdInfo = Tasks.await(task, TIME_OUT_VALUE, TimeUnit.MILLISECONDS);
            setAppSetId(appSetIdInfo.getId());
            NxLogcat.i("call App set id : " + getAppSetId());
            complete = true;
        } catch(ExecutionException e) {
            NxLogcat.e("call App set id Execution error : " + e.toString());
            NxExceptionManager.getInstance().writeException(e);
        } catch(InterruptedException e) {
            NxLogcat.e("call App set id interrupted error : " + e.toString());
            NxExceptionManager.getInstance().writeException(e);
        } catch(TimeoutException e) {
            NxLogcat.e("call App set id timeout error : " + e.toString());
            NxExceptionManager.getInstance().writeException(e);
        }
        return complete;
    }

    /**
     * Fetches only while adid still equals the placeholder, waits on the scheduler's future, and
     * retries once if the callback did not change the value. The result is true whenever no
     * exception occurred, even if adid is still the placeholder after the retry. The result is
     * false for a null scheduler or a thrown exception. A null adid skips the fetch and returns
     * true.
     */
    public boolean callADID(NxScheduler scheduler) {

        boolean isSuccess = false;

        if (scheduler != null) {
            try {

                // Writes into the singleton through getInstance, which is the same object as this.
                NxIdentificationValueCallback callback = new NxIdentificationValueCallback() {
                    @Override
                    public void setLoadValue(String value) {
                        NxLogInfo.getInstance().setAdid(value);
                    }
                };

                if (getAdid() != null && getAdid().equals(VALUE_NOT_LOADED)) {

                    scheduler.submitADID(callback).get();

                    // If the callback stored null, this equals call throws NullPointerException,
                    // which the generic catch below turns into a false result.
                    if (getAdid().equals(VALUE_NOT_LOADED)) {
                        scheduler.submitADID(callback).get(); //Retry
                    }
                }

                isSuccess = true;
            } catch (ExecutionException e) {
                NxLogcat.e("callADID, ExecutionException : " + e.getMessage());
                NxExceptionManager.getInstance().writeException(e);
            } catch (Exception e) {
                NxLogcat.e("callADID, Exception : " + e.getMessage());
                NxExceptionManager.getInstance().writeException(e);
            }
        } else {
            NxLogcat.e("callADID, scheduler is null");
        }

        return isSuccess;
    }

    /**
     * Uses the network operator name only when a SIM operator code is present. With no SIM, the
     * code is empty and the result is "", even if a network name was reported.
     */
    public String loadCarrierName(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String carrierName = telephonyManager.getNetworkOperatorName();
        String simCodeName = telephonyManager.getSimOperator();

        if (simCodeName == null || simCodeName.isEmpty()) {
            carrierName = "";
        }

        NxLogcat.i("This phone Carrier name : "+carrierName+", sim : "+simCodeName);

        return carrierName;
    }

    /**
     * Follows two files. The first line of the file named "resources" in the app's external files
     * directory gives a path, and the first line of that file becomes the identifier. Returns
     * false when the directory is unavailable, the first file is missing or empty, or an I/O error
     * occurs.
     */
    public boolean loadResourceUserIdentifier() {
        boolean isLoaded = true;
        BufferedReader pathBufferedReader = null;
        BufferedReader bufferedReader = null;
        String resourceFilePath = null;

        try {
            Context appContext = NxContextManager.getInstance().getContext();
            File resourceUserIdentifierFile;
            try {
                // getExternalFilesDir returns null when shared storage is unavailable, and the
                // resulting NullPointerException is caught just below. The finally block still
                // runs on this early return.
                resourceFilePath = appContext.getExternalFilesDir(null)
                        .getCanonicalPath() + "/resources";
            } catch (NullPointerException error) {
                NxLogcat.e("NxLogInfo.loadResourceUserIdentifier(), path : " + resourceFilePath + ", error : " + error.toString());
                return false;
            }
            resourceUserIdentifierFile = new File(resourceFilePath);

            if (resourceUserIdentifierFile.exists()) {
                pathBufferedReader = new BufferedReader(new FileReader(resourceUserIdentifierFile));
                // Only the first line of the file is used. An empty file gives a null path, which
                // is reported as not loaded.
                resourceFilePath = pathBufferedReader.readLine();
                if (resourceFilePath == null) {
                    NxLogcat.i("Resource identifier file is empty!");
                    return false;
                }
                File userIdentifierFile = new File(resourceFilePath);

                // A missing identifier file still counts as loaded
                if (userIdentifierFile.exists()) {
                    bufferedReader = new BufferedReader(new FileReader(userIdentifierFile));
                    // An empty identifier file gives null here, which overwrites any earlier
                    // identifier while the method still returns true.
                    resourceUserIdentifier = bufferedReader.readLine();
                }
            } else {
                NxLogcat.i("Resource identifier file is not exist!");
                isLoaded = false;
            }
        } catch (FileNotFoundException error) {
            NxLogcat.e("NxLogInfo.loadResourceUserIdentifier(), " + error.toString());
            isLoaded = false;
        } catch (IOException error) {
            NxLogcat.e("NxLogInfo.loadResourceUserIdentifier(), " + error.toString());
            isLoaded = false;
        } finally {
            // Either reader may still be null if the early returns or the existence checks skipped
            // opening it.
            NxUtils.close(pathBufferedReader);
            NxUtils.close(bufferedReader);
        }

        return isLoaded;
    }

    /**
     * Kept separate from initialize, so these five fields stay null or 0 until this is called.
     * NxSystemInfo must already hold its values.
     */
    public void loadSystemInfo() {
        NxSystemInfo systemInfo = NxSystemInfo.getInstance();

        deviceName = systemInfo.getDeviceName();
        osName = systemInfo.getOsName();
        appVersionCode = systemInfo.getVersionCode();
        appVersion = systemInfo.getVersionName();
        deviceCodeName = systemInfo.getDeviceCodeName();
    }

    /**
     * A stored value always wins over the argument. On a first run with uuid null, a new UUID is
     * generated, saved under KEY_MID and returned, and later runs return that saved value whatever
     * uuid is passed. The sharedPreference field is replaced with a new instance on every call.
     */
    public String midForDevice(Context appContext, String uuid) {
        sharedPreference = new NxSharedPreference();
        String uuidInPreference;

        uuidInPreference = sharedPreference.getUuidInNxPreference(appContext);
        // The preference getter signals a missing value with this exact string, so the fallback
        // path depends on matching it exactly.
        if(uuidInPreference.equals("isNotExist")) {
            if(uuid != null) {
                uuidInPreference = uuid;
                NxLogcat.d("UUID is not exist In preference!");
            } else {
                uuidInPreference = NxUtils.generateUUID();
            }
            sharedPreference.setDataInNxPreference(appContext, KEY_MID, uuidInPreference);
        }

        return uuidInPreference;
    }

    public void setAdid(String adid) { this.adid = adid; }

    public void setAppId(String appId) { this.appId = appId; }

    public void setAppSetId(String appSetId) { this.appSetId = appSetId; }

    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }

    public void setAppVersionCode(long appVersionCode) { this.appVersionCode = appVersionCode; }

    public void setCarrierName(String carrierName) { this.carrierName = carrierName; }

    public void setClientIPAddress(String clientIPAddress) { this.clientIPAddress = clientIPAddress; }

    public void setCommonBodyInfo(Map commonBodyInfo) {
        this.commonBodyInfo = commonBodyInfo;
    }

    public void setCountryName(String countryName) { this.countryName = countryName; }

    public void setCurrentLogKey(long currentLogKey) {
        this.currentLogKey = currentLogKey;
    }

    public void setDevLogLevel(int devLogLevel) {
        this.devLogLevel = devLogLevel;
    }

    public void setDeviceCodeName(String deviceCodeName) { this.deviceCodeName = deviceCodeName; }

    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }

    public void setEnterGameScreen(boolean enterGameScreen) {
        this.enterGameScreen = enterGameScreen;
    }

    public void setExtraCommonFieldInfo(Map<String, Object> extraCommonFieldInfo) {
        this.extraCommonFieldInfo = extraCommonFieldInfo;
    }

    public void setGameClientInfo(Map<String, Object> gameClientInfo) { this.gameClientInfo = gameClientInfo; }

    public void setInitLogInfo(boolean initLogInfo) { this.initLogInfo = initLogInfo; }

    /**
     * Writes the same field as setClientIPAddress.
     */
    public void setIpAdress(String ipAdress) {
        this.clientIPAddress = ipAdress;
    }

    public void setLogServer(String logServer) {
        this.logServer = logServer;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setOsName(String osName) { this.osName = osName; }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public void setPrevStage(int stage) {
        this.prevStage = stage;
    }

    public void setResourceUserIdentifier(String resourceUserIdentifier) { this.resourceUserIdentifier = resourceUserIdentifier; }

    /**
     * Passing null makes the next getSequenceNo create a new counter and return 1.
     */
    public void setSequenceNo(AtomicLong sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setTimeSync(boolean timeSync) {
        this.timeSync = timeSync;
    }

    public void setToyVersion(String toyVersion) {
        this.toyVersion = toyVersion;
    }

    public void setUuid2(String uuid2) {
        this.uuid2 = uuid2;
    }
}
