/*
 * SDK summary log entry whose body is the summary map popped from the log repository. The map is
 * extended with the begin and end times of the summary period, taken from the repository's summary
 * time record, and with the log server address and protocol from NxLogSendWorker.
 */
package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.core.NxLogSendWorker;
import com.callalin.nexonanalyticssdk.storage.NxLogRepository;
import com.callalin.nexonanalyticssdk.storage.NxLogRepositoryImpl;
import com.callalin.nexonanalyticssdk.storage.NxSummaryTimeModel;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.Map;

public class NxSummaryLog extends NxLog {

    public NxSummaryLog() {
        super(false, "NXLog_SdkSummary", 0);
    }

    @Override
    public boolean createLogBody() {

        NxLogcat.i("setLogBody in NxSummaryLog");
        NxLogRepository logRepository = NxLogRepositoryImpl.getInstance();
        Map<String, Object> summaryInfo = logRepository.popSummaryInfo();

        if ( summaryInfo == null || summaryInfo.isEmpty() ) {
            // No Summary Log Set
            return false;
        }

        // Update SummaryTime
        NxSummaryTimeModel summaryTimeEntity = logRepository.fetchAndUpdateSummaryTime();

        // A null time record also returns false, with no body set.
        if(null == summaryTimeEntity) {
            return false;
        }

        // Make DateTime String
        String beginDateTime = NxUtils.convertToTimeString(summaryTimeEntity.getSummaryBeginTime());
        // Both times from the record are turned into text with NxUtils.convertToTimeString before
        // they go into the map.
        String endDateTime = NxUtils.convertToTimeString(summaryTimeEntity.getSummaryCurrentTime());

        summaryInfo.put("begin_datetime", beginDateTime);
        summaryInfo.put("end_datetime", endDateTime);
        summaryInfo.put("log_server_address", NxLogSendWorker.logSendHostUri);
        summaryInfo.put("log_server_protocol", NxLogSendWorker.logProtocol);

        // The repository's map itself becomes the body, not a copy.
        super.setLogBody(summaryInfo);
        return true;
    }
}
