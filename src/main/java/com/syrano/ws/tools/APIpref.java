/*
 * Holds the identity that the client presents to the web service (application id, name and
 * version, SDK name and version, and API key) along with the list of server hosts.
 * ServiceGenerator reads these getters to fill request headers and takes its host from
 * getProdServer. The static constants supply the URL schemes and the OS and mobile-data labels
 * that DeviceInformation reports.
 */
package com.syrano.ws.tools;

public class APIpref {

    public static final String HTTPS = "https";
    public static final String HTTP = "http";
    public static final String OS_NAME = "Android";
    public static final String DATA_CONNECTIVITY = "Data";
    public static final String WIFI_CONNECTIVITY = "Wifi";

    private String applicationID;
    private String applicationName;
    private String applicationVersion;
    private String sdkName;
    private String sdkVersion;
    private String apiKey;

    /**
     * Each entry is a host with its "://" separator but no scheme, so callers prepend HTTPS or
     * HTTP to form a full base URL.
     */
    private final String[] servers_list = {"://api.scan-service.example", "://api-pp.scan-service.example", "://staging.scan-service.example"};

    public APIpref() {}

    /**
     * SDK name and version are read from the mutable SDKParam statics at construction time, so
     * later changes to those statics do not reach this instance.
     */
    public APIpref(String applicationId, String applicationName, String applicationVersion, String apiKey) {
        this.applicationID = applicationId;
        this.applicationName = applicationName;
        this.applicationVersion = applicationVersion;
        this.sdkName = SDKParam.SDK_NAME;
        this.sdkVersion = SDKParam.SDK_VERSION;
        this.apiKey = apiKey;
    }

    public APIpref(String applicationId, String applicationName, String applicationVersion, String apiKey, String sdkName, String sdkVersion) {
        this.applicationID = applicationId;
        this.applicationName = applicationName;
        this.applicationVersion = applicationVersion;
        this.sdkName = sdkName;
        this.sdkVersion = sdkVersion;
        this.apiKey = apiKey;
    }


    /**
     * Returns the applicationID constructor argument under the name used for the request header.
     */
    public String getApplicationInstanceId() {
        return applicationID;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getApiKey() {
        return apiKey;
    }


    /**
     * Index 0 is the production host and index 1, used by getPreProdServer, is the pre-production
     * host.
     */
    public String getProdServer() { return servers_list[0]; }

    public String getPreProdServer() { return servers_list[1]; }
}
