/*
 * Turns stored log records into the plain maps and lists used for reporting. convertToSummaryInfo
 * tallies summary records into per-category, per-log-type counts and passes each category to
 * convertToSummaryInfoList, which renders the rows plus a trailing total. The two map helpers
 * write fields into the caller's map in place and return that same map. The three list helpers
 * project log models into lists that line up index by index, because each one walks the input in
 * order.
 */
package com.callalin.nexonanalyticssdk.storage.mapper;

import com.callalin.nexonanalyticssdk.storage.NxLogModel;
import com.callalin.nexonanalyticssdk.storage.NxSummaryModel;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enum with one constant, so INSTANCE is the single shared mapper, and it keeps no fields between
 * calls.
 */
public enum NxLogMapper {
    INSTANCE;

    public Map<String, Object> convertToSummaryInfo(List<NxSummaryModel> summaryModelList) {
        Map<String, Integer> requestedMap = new HashMap<>();
        Map<String, Integer> failedMap = new HashMap<>();
        Map<String, Integer> sentMap = new HashMap<>();
        Map<String, Integer> deletedMap = new HashMap<>();

        int requestedMessagesCount = 0;
        int failedMessagesCount = 0;
        int sentMessagesCount = 0;
        int deletedMessagesCount = 0;

        Map<String, Object> resultMap = null;
        // summary types: 2 = requested, 1 = failed, 3 = sent, 4 = deleted
        for (NxSummaryModel model : summaryModelList) {
            // Records without a log type are dropped before any counter moves, so they appear in
            // no row and no total. Summary types outside 1 to 4 are likewise ignored by the chain
            // below.
            if (model.getLogType() == null) {
                continue;
            }

            // Each branch bumps the category total and the per-log-type count together, so a
            // category's total equals the sum of its rows. Example: (2,"A"), (2,"A"), (2,"B"),
            // (1,"A") gives requestedMap {A=2, B=1} with total 3 and failedMap {A=1} with total 1.
            if (model.getSummaryType() == 2) {
                requestedMessagesCount++;
                if (requestedMap.containsKey(model.getLogType())) {
                    int count = requestedMap.get(model.getLogType());
                    requestedMap.put(model.getLogType(), count + 1);
                } else {
                    requestedMap.put(model.getLogType(), 1);
                }

            } else if (model.getSummaryType() == 1) {
                failedMessagesCount++;
                if (failedMap.containsKey(model.getLogType())) {
                    int count = failedMap.get(model.getLogType());
                    failedMap.put(model.getLogType(), count + 1);
                } else {
                    failedMap.put(model.getLogType(), 1);
                }
            } else if (model.getSummaryType() == 3) {
                sentMessagesCount++;
                if (sentMap.containsKey(model.getLogType())) {
                    int count = sentMap.get(model.getLogType());
                    sentMap.put(model.getLogType(), count + 1);
                } else {
                    sentMap.put(model.getLogType(), 1);
                }

            } else if (model.getSummaryType() == 4) {
                deletedMessagesCount++;
                if (deletedMap.containsKey(model.getLogType())) {
                    int count = deletedMap.get(model.getLogType());
                    deletedMap.put(model.getLogType(), count + 1);
                } else {
                    deletedMap.put(model.getLogType(), 1);
                }

            }
        }

        // A category with no records gets no key at all, so in the example only requested_messages
        // and failed_messages are present. An empty or all-null-type input returns an empty map,
        // not null.
        resultMap = new HashMap<>();
        List<Map<String, Object>> summaryList = null;
        summaryList = convertToSummaryInfoList(requestedMap, requestedMessagesCount);
        if (summaryList != null) {
            resultMap.put("requested_messages", summaryList);
        }
        summaryList = convertToSummaryInfoList(failedMap, failedMessagesCount);
        if (summaryList != null) {
            resultMap.put("failed_messages", summaryList);
        }
        summaryList = convertToSummaryInfoList(sentMap, sentMessagesCount);
        if (summaryList != null) {
            resultMap.put("sent_messages", summaryList);
        }
        summaryList = convertToSummaryInfoList(deletedMap, deletedMessagesCount);
        if (summaryList != null) {
            resultMap.put("deleted_messages", summaryList);
        }


        return resultMap;
    }

    public List<Map<String, Object>> convertToSummaryInfoList(Map<String, Integer> map, int totalCount) {
        // A null return tells convertToSummaryInfo to leave the category key out.
        if (map.isEmpty()) {
            return null;
        }

        List<Map<String, Object>> summaryList = new ArrayList<>();

        // Row order follows HashMap iteration and is not fixed; only the total row has a set
        // position.
        for (String key : map.keySet()) {
            int count = map.get(key);

            Map<String, Object> summaryInfo = new HashMap<>();
            summaryInfo.put("typename", key);
            summaryInfo.put("count", count);

            summaryList.add(summaryInfo);
        }

        // The total row is appended after all per-type rows, so the example's requested list ends
        // with {typename=total, count=3}.
        Map<String, Object> summaryInfo = new HashMap<>();
        summaryInfo.put("typename", "total");
        summaryInfo.put("count", totalCount);
        summaryList.add(summaryInfo);

        return summaryList;
    }

    public Map<String, Object> mapTimeSyncAndCurrentTime(Map<String, Object> dataMap, boolean isTimeStampSync, long currentTime) {
        // Mutates the given map; timesync is stored as the integer 1 or 0, not a boolean.
        dataMap.put("timesync", isTimeStampSync ? 1 : 0);
        dataMap.put("createdate", NxUtils.convertToTimeString(currentTime));
        return dataMap;
    }

    public Map<String, Object> mapToCountryName(Map<String, Object> dataMap, String countryName) {
        dataMap.put("countryname", countryName);
        return dataMap;
    }

    public List<Map<String, Object>> mapToLogContents(List<NxLogModel> logModelList) {
        // One entry per model in input order, so index i here matches index i from
        // mapToLogFileName and mapToLogId for the same input list.
        List<Map<String, Object>> logContentsList = new ArrayList<>();

        for (NxLogModel logModel : logModelList) {
            logContentsList.add(logModel.getLogContents());
        }

        return logContentsList;
    }

    public List<String> mapToLogFileName(List<NxLogModel> logModelList) {
        List<String> logFileNameList = new ArrayList<>();

        for (NxLogModel logModel : logModelList) {
            logFileNameList.add(logModel.getLogFileName());
        }

        return logFileNameList;
    }

    public List<Long> mapToLogId(List<NxLogModel> logModelList) {
        List<Long> logIdList = new ArrayList<>();

        for (NxLogModel logModel : logModelList) {
            logIdList.add(logModel.getLogId());
        }

        return logIdList;
    }
}
