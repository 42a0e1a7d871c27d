/*
 * Carries the user id and the optional service payload, meta and character id that the restore
 * steps read while building and filtering transactions. The setters return this so that calls can
 * be chained. toString masks the two JSON fields.
 */
package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Restore info
 */
public class RestoreInfo {

    /**
     * Compared for equality in the completion steps and sent with the server requests, so a
     * restore without it yields no server results.
     */
    private String userId;

    private JSONObject servicePayload;

    private JSONObject meta;

    /**
     * When non-empty, it becomes the "character_id" entry of the stamp parameters on promotion
     * transactions.
     */
    private String characterId;

    public RestoreInfo(String userId) {
        this.userId = userId;
    }

    public String getCharacterId() {
        return characterId;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }

    public String getUserId() {
        return userId;
    }

    public RestoreInfo setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }

    public RestoreInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    public RestoreInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    public RestoreInfo setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        // The payload and meta contents are replaced with "hidden" so they do not appear in logs.
        return "RestoreInfo {" + " userId:" + userId +
                ",\nservicePayload:hidden" +
                ",\nmeta:hidden" +
                ",\ncharacterId:" + characterId +
                " }";
    }
}
