package com.callalin.pub.bar;

/**
 * The paths the patcher calls: the version check on the API host, the static version, group and
 * SDK config files on the CDN host.
 */
enum EndpointType implements Endpoint {
    VERSION_CHECK("version"),
    STATIC_VERSION_CEHCK("version.json"),
    GROUP("group.json"),
    SDK_CONFIG("sdk_config.json");

    private final String path;

    EndpointType(String path) {
        this.path = path;
    }

    /**
     * The path is what goes into the URL, so changing it changes the request sent.
     */
    @Override
    public String toString() {
        return path;
    }
}
