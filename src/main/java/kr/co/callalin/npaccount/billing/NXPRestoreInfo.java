/*
 * Gathers optional restore parameters through chained setters and builds a RestoreInfo from them
 * for a given user in createRestoreInfo. With no explicit constructor, all three fields start null
 * until set. toString prints hidden in place of meta and servicePayload and prints characterId as
 * is.
 */
package kr.co.callalin.npaccount.billing;

import androidx.annotation.NonNull;

import com.callalin.platform.store.billing.RestoreInfo;

import org.json.JSONObject;

public class NXPRestoreInfo {
    private JSONObject servicePayload;
    private JSONObject meta;
    private String characterId;

    /**
     * Null fields are passed to RestoreInfo unchanged, and the user id is given per call rather
     * than stored.
     */
    public RestoreInfo createRestoreInfo(final String userId) {
        return new RestoreInfo(userId)
                .setServicePayload(servicePayload)
                .setMeta(meta)
                .setCharacterId(characterId);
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

    public NXPRestoreInfo setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }

    public NXPRestoreInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    public NXPRestoreInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return "NXPRestoreInfo { servicePayload:" + "hidden" + ",\n" +
                "meta:" + "hidden" + ",\n" +
                "characterId:" + characterId + " }";
    }
}
