package com.callalin.pub.bar;

/**
 * The services the patcher talks to, with the service id that goes into API paths and the base
 * URLs of the API and CDN hosts (the deployment's by default; setServerUrl points both elsewhere).
 */
public enum AppInfo2 {
    PATCH("patcher", "https://api.service.example", "https://cdn.service.example");

    private final String serviceId;
    private String apiUrl;
    private String cdnUrl;

    AppInfo2(String serviceId, String apiUrl, String cdnUrl) {
        this.serviceId = serviceId;
        this.apiUrl = apiUrl;
        this.cdnUrl = cdnUrl;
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

    /** Points the API and CDN hosts at one server, given as scheme://host[:port]. */
    public void setServerUrl(String url) {
        this.apiUrl = url;
        this.cdnUrl = url;
    }
}
