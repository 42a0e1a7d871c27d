/*
 * Base log entry that every log type here extends. A subclass first fills the body map in
 * createLogBody. createLog then adds the common body fields, plus the info user map for types
 * starting with TOY_, and builds a header from NxLogInfo, NxUserManager and NxSystemInfo unless
 * one was already set. It then assembles the final map: a filtered copy of the header, the type
 * name under "type", and the body under the type name itself. Creation uptime is taken at
 * construction; the sequence number and session id are kept from the header build.
 */
package com.callalin.nexonanalyticssdk.log;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.INxLog;
import com.callalin.nexonanalyticssdk.NxUserInfo;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxUserManager;
import com.callalin.nexonanalyticssdk.feature.infouser.NxInfoUser;
import com.callalin.nexonanalyticssdk.feature.logfilter.NxLogFilterManager;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxStringUtils;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.HashMap;
import java.util.Map;

public class NxLog implements INxLog {
    /**
     * Milliseconds since boot from SystemClock.elapsedRealtime, so wall clock changes do not
     * affect it.
     */
    private long createUpTime;
    private String logTypeName;
    private Map<String, Object> logBody;
    private Map<String, Object> logHeader;
    /**
     * The assembled log; it stays null until createLog first succeeds and is never rebuilt after
     * that.
     */
    private Map<String, Object> log;
    private int summaryType;
    private boolean nxlogType;
    private long sequenceNo;
    private String sessionId;

    public NxLog() {
        createUpTime = SystemClock.elapsedRealtime();
    }

    public NxLog(boolean nxlog, String type) {
        this();
        nxlogType = nxlog;
        logTypeName = type;
    }

    public NxLog(boolean nxlog, String type, int summaryType) {
        this(nxlog, type);
        this.summaryType = summaryType;
    }

    /**
     * Stores the given map itself as the body, so createLog can run without a createLogBody call.
     */
    public NxLog(boolean nxlog, String type, int summaryType, Map<String, Object> body) {
        this(nxlog, type, summaryType);
        logBody = body;
    }

    @Override
    public String toString() {
        return "Log{" +
                "createUpTime=" + createUpTime +
                ", typeName='" + logTypeName + '\'' +
                ", nxLogBody=" + logBody +
                ", summaryType=" + summaryType +
                ", nxlogType=" + nxlogType +
                '}';
    }

    public void setCreateUpTime(long createUpTime) {
        this.createUpTime = createUpTime;
    }

    public void setLogTypeName(String logTypeName) {
        this.logTypeName = logTypeName;
    }

    public void setLogBody(Map logBody) {
        this.logBody = logBody;
    }

    @Override
    public Map getNxLogBody() {
        return logBody;
    }

    public void setLogHeader(Map<String, Object> logHeader) {
        this.logHeader = logHeader;
    }

    public Map<String, Object> getLogHeader() {
        return logHeader;
    }

    public long getCreateUpTime() {
        return createUpTime;
    }

    @Override
    public String getTypeName() {
        return logTypeName;
    }

    public void setSummaryType(int summaryType) {
        this.summaryType = summaryType;
    }

    public int getSummaryType() {
        return summaryType;
    }

    public boolean isNxlogType() {
        return nxlogType;
    }

    public long getSequenceNo() {
        return sequenceNo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getLogToString() {

        return NxUtils.convertMapToString(log);
    }

    public Map<String, Object> getLog() {
        return log;
    }

    public boolean createLog(NxLogInfo logInfo) {

        // A missing or empty body ends the call before any header or log is built, so
        // createLogBody, or a body given at construction, must come first.
        if (logBody == null || logBody.isEmpty()) {
            return false;
        }

        // This runs on every call, even after log exists, and writes into the same map that log
        // holds under the type name.
        fillLogBody(logInfo, NxInfoUser.getInstance());

        // Header is built only once unless one was already set
        if ((logHeader != null && !logHeader.isEmpty()) || createLogHeader(logInfo)) {
            if (log == null) {
                // The filter gets a copy, so logHeader keeps its unfiltered fields; the body map
                // is placed by reference, so later changes to it reach the log.
                log = NxLogFilterManager.INSTANCE.filterCommonLogHeader(new HashMap<>(logHeader));
                log.put("type", logTypeName);
                log.put(logTypeName, logBody);
            }
            return true;
        }
        return false;
    }

    public boolean createLogBody() {
        NxLogcat.i("createLogBody in NxLog");
        return false;
    }

    public boolean createLogHeader(NxLogInfo logInfo) {

        if(logInfo == null) {
            return false;
        }

        Map<String, Object> logHeader = new HashMap<>();
        // The sequence number and session id are also kept in fields so getSequenceNo and
        // getSessionId can return them; until a header is built they are 0 and null.
        sequenceNo = logInfo.getSequenceNo();
        logHeader.put("sequenceno", sequenceNo);

        long logKey = logInfo.getCurrentLogKey();
        // The session id is N followed by the current log key plus 10000, formatted with the US
        // locale; for example, key 25 gives N10025.
        logKey += 10000;
        sessionId = NxStringUtils.formatWithUSLocale("N%d", logKey);
        logHeader.put("sessionid", sessionId);

        logHeader.put("ipaddress", logInfo.getClientIPAddress());
        logHeader.put("currentstep", 4);        // Production Step Code
        logHeader.put("uuid2", logInfo.getUuid2());
        logHeader.put("adid", logInfo.getAdid());
        logHeader.put("idfv", logInfo.getAppSetId());
        logHeader.put("version", "1.0.0");
        logHeader.put("appversion", logInfo.getAppVersion());
        logHeader.put("appversioncode", logInfo.getAppVersionCode());
        logHeader.put("osname", logInfo.getOsName());
        logHeader.put("ostype", logInfo.getOstype());
        logHeader.put("devicename", logInfo.getDeviceName());
        logHeader.put("applocale", NxSystemInfo.getInstance().getAppLocale());
        logHeader.put("appid", logInfo.getAppId());
        logHeader.put("appplayertype", NxSystemInfo.getInstance().getEmulatorType());
        logHeader.put("carriername", logInfo.getCarrierName());

        if (logInfo.getResourceUserIdentifier() != null) {
            logHeader.put("uuid", logInfo.getResourceUserIdentifier());
        }

        Map<String, Object> gameClientInfo = logInfo.getGameClientInfo();
        if (gameClientInfo != null) {
            // The putAll calls run in this order, so on a key clash game client info is overridden
            // by user info, then by extra user info, then by extra common fields.
            logHeader.putAll(gameClientInfo);
        }

        NxUserInfo userInfo = NxUserManager.getInstance().getUserInfo();
        if(userInfo != null) {
            // 유저 정보가 설정되어 있다면 각 항목을 LogHeader 에 추가하는 로직
            logHeader.putAll(userInfo.info());
        }

        Map<String, Object> extraLogInfo = NxUserManager.getInstance().getUserExtraInfo();
        if(extraLogInfo != null) {
            // 외부에서 ExtraInfo 설정하는 경우
            logHeader.putAll(extraLogInfo);
        }
        Map<String, Object> extraCommonFieldInfo = NxLogInfo.getInstance().getExtraCommonFieldInfo();
        if(extraCommonFieldInfo != null) {
            // ExtraCommonFieldInfo
            logHeader.putAll(extraCommonFieldInfo);
        }

        setLogHeader(logHeader);
        return true;
    }

    public boolean fillCommonBodyInfo(NxLogInfo nxLogInfo) {
        Map<String, Object> commonInfo = nxLogInfo.getCommonBodyInfo();
        // Merges the common body fields into the body and overwrites keys with the same name; when
        // there are none it returns false and changes nothing.
        if(commonInfo != null && !commonInfo.isEmpty()) {
            logBody.putAll(commonInfo);
            return true;
        }
        return false;
    }

    public void fillInfoUserAtToyLog(NxInfoUser infoUser, String type) {
        // Only types starting with TOY_ get the info user map, which is added as a copy under
        // info_user and only when that map is non-empty.
        if ( type.startsWith("TOY_") ) {
            Map<String, Object> infoUserBody = infoUser.makeUpInfoUser();

            if (null != infoUserBody && !infoUserBody.isEmpty()) {
                HashMap<String, Object> toyInfoUser = new HashMap<>(infoUserBody);
                logBody.put("info_user", toyInfoUser);
            }
        }
    }

    public void fillLogBody(NxLogInfo nxLogInfo, NxInfoUser infoUser) {
        fillCommonBodyInfo(nxLogInfo);
        fillInfoUserAtToyLog(infoUser, logTypeName);

    }

}
