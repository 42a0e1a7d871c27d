/*
 * One constant whose URLs live in mutable fields, so a setServerUrl call changes them for every
 * reader of PATCH in the process; the service id stays fixed.
 */
package com.callalin.pub.bar;

/**
 * The services the patcher talks to, with the service id that goes into API paths and the base
 * URLs of the API and CDN hosts and the report collector (the deployment's by default;
 * setServerUrl points all three elsewhere).
 */
public enum ServerInfo {
    PATCH("patcher", "https://api.service.example", "https://cdn.service.example", "https://collector.example");

    private final String serviceId;
    private String apiUrl;
    private String cdnUrl;
    private String logUrl;

    ServerInfo(String serviceId, String apiUrl, String cdnUrl, String logUrl) {
        this.serviceId = serviceId;
        this.apiUrl = apiUrl;
        this.cdnUrl = cdnUrl;
        this.logUrl = logUrl;
    }

    String getServiceId() {
        return serviceId;
    }

    String getApiUrl() {
        return apiUrl;
    }

    String getCdnUrl() {
        return cdnUrl;
    }

    String getLogUrl() {
        return logUrl;
    }

    /** Points the API and CDN hosts and the collector (path /collector) at one server, given as scheme://host[:port]. */
    public void setServerUrl(String url) {
        this.apiUrl = url;
        this.cdnUrl = url;
        // Example: given X, the API and CDN URLs become X and the collector's becomes X/collector;
        // a trailing slash on X is kept.
        this.logUrl = url + "/collector";
    }
}
