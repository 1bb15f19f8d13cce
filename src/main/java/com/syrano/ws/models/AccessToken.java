package com.syrano.ws.models;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * The Class AccessToken.
 *
 */
public class AccessToken {

    /**
     * Access token
     */
    @SerializedName("access_token")
    private String token;

    /**
     * Token type
     */
    @SerializedName("token_type")
    private String tokenType;

    /**
     * The username
     */
    @SerializedName("userName")
    private String username;

    /**
     * The user id
     */
    @SerializedName("userId")
    private String userId;

    /**
     * The organization id
     */
    @SerializedName("organizationId")
    private String organizationId;

    /**
     * The organization name
     */
    @SerializedName("organizationName")
    private String organizationName;

    /**
     * The API version
     */
    @SerializedName("apiversion")
    private String apiversion;

    /**
     * Token issue date
     */
    @SerializedName(".issued")
    private String issued;

    /**
     * Token expire date
     */
    @SerializedName(".expires")
    private String expires;

    /**
     * Constructor.
     *
     * @param token the access token
     * @param tokenType the token type
     */
    public AccessToken(String token, String tokenType) {
        // This short form leaves the user, organization, version and date fields null.
        this.token = token;
        this.tokenType = tokenType;
    }

    /**
     * Constructor with detailed fields.
     */
    public AccessToken(String token, String tokenType, String username, String userId, String organizationId, String organizationName, String apiVersion, String issued, String expires) {
        this.token = token;
        this.tokenType = tokenType;
        this.username = username;
        this.userId = userId;
        this.organizationId = organizationId;
        this.organizationName = organizationName;
        this.apiversion = apiVersion;
        this.issued = issued;
        this.expires = expires;
    }

    /**
     * Gets the username.
     *
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * Gets the user id.
     *
     * @return the user id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Gets the organization id.
     *
     * @return the organization id
     */
    public String getOrganizationId() {
        return organizationId;
    }

    /**
     * These fields are filled only by the detailed constructor or by Gson deserialization.
     */
    public String getOrganizationName() { return organizationName; }

    public String getApiversion() { return apiversion; }

    public String getTokenIssued() {
        return issued;
    }

    public String getTokenExpires() {
        return expires;
    }

    /**
     * Gets the access token.
     *
     * @return the access token
     */
    public String getToken() {
        return this.token;
    }

    /**
     * Gets the token type; forces the first character to uppercase if not already.
     *
     * @return the token type
     */
    public String getTokenType() {
        // Capitalizes the first character and stores the result back in the field. For example,
        // "bearer" becomes "Bearer". An empty string throws on charAt(0), and a null type throws
        // as well.
        if(!Character.isUpperCase(this.tokenType.charAt(0))) {
            // Uses the default locale, so the result of the case change can depend on device
            // settings.
            this.tokenType = Character.toString(this.tokenType.charAt(0)).toUpperCase(Locale.getDefault()) + this.tokenType.substring(1);
        }
        return this.tokenType;
    }

    @Override
    public String toString() {
        // The output includes the raw token value.
        return "AccessToken{" +
                "token='" + token + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", username='" + username + '\'' +
                ", userId='" + userId + '\'' +
                ", organizationId='" + organizationId + '\'' +
                ", organizationName='" + organizationName + '\'' +
                ", apiversion='" + apiversion + '\'' +
                ", issued='" + issued + '\'' +
                ", expires='" + expires + '\'' +
                '}';
    }
}
