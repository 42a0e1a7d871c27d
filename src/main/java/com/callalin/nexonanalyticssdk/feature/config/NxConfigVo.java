package com.callalin.nexonanalyticssdk.feature.config;

/**
 * The configuration server's answer: where the configuration and the logs are fetched and sent
 * next, and the send and storage settings; any section may be absent.
 */
public class NxConfigVo {
    /**
     * Each section stays null when the answer leaves it out.
     */
    private ConfigServerVo configServer;
    private LogServerVo logServer;
    private EnvironmentVo environment;

    public ConfigServerVo getConfigSever() {
        return configServer;
    }

    public LogServerVo getLogServer() {
        return logServer;
    }

    public EnvironmentVo getEnvironment() {
        return environment;
    }

    public static class ConfigServerVo {
        private String protocol;
        /**
         * Null when the answer has no address list.
         */
        private String[] addressList;

        public String getProtocol() {
            return protocol;
        }

        public String[] getAddressList() {
            return addressList;
        }
    }

    public static class LogServerVo {
        private String protocol;
        private String[] addressList;

        public String getProtocol() {
            return protocol;
        }

        public String[] getAddressList() {
            return addressList;
        }
    }

    /**
     * Periods are strings such as "7500ms", "30s", "12m" or "2h" (see NxScheduler.setPeriod).
     */
    public static class EnvironmentVo {
        /**
         * Numeric settings stay 0 when the answer leaves them out.
         */
        private int storageCapacity;
        private int chunkCount;
        /**
         * Period strings stay null when absent; see the class comment for their format.
         */
        private String logPeriod;
        private String reloadPeriod;
        private String snapshotPeriod;

        public int getStorageCapacity() {
            return storageCapacity;
        }

        public int getChunkCount() {
            return chunkCount;
        }

        public String getLogPeriod() {
            return logPeriod;
        }

        public String getReloadPeriod() {
            return reloadPeriod;
        }

        public String getSnapshotPeriod() {
            return snapshotPeriod;
        }
    }
}
