/*
 * Bundles the options needed to show an EVE placement and is built only through the nested
 * Builder. The Builder takes the placement and character ids up front, collects optional JSON
 * blocks through chained setters, and build passes itself to the private constructor, which copies
 * every field. The two-argument Builder supplies a command info of three empty strings, so objects
 * built that way never have a null command info.
 */
package kr.co.callalin.npaccount.eve;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * EVE 동작 시 필요한 옵션 정보
 *
 * <p>기본 출력데이터 외의 팝업 제어 옵션들과 기타 세부 정보들
 */
public class NXPEveInfo {

    private JSONObject optionalInfo;
    private final String characterID;
    private final String placementID;
    private JSONObject billingMeta;
    private JSONObject billingServicePayload;
    private NXPEveCommandInfo eveCommandInfo;

    @Nullable
    public JSONObject getBillingMeta() {
        return billingMeta;
    }

    @Nullable
    public JSONObject getBillingServicePayload() {
        return billingServicePayload;
    }

    @NonNull
    public String getCharacterID() {
        return characterID;
    }

    @NonNull
    public NXPEveCommandInfo getEveCommandInfo() {
        return eveCommandInfo;
    }

    @Nullable
    public JSONObject getOptionalInfo() {
        return optionalInfo;
    }

    @NonNull
    public String getPlacementID() {
        return placementID;
    }

    @NonNull
    @Override
    public String toString() {
        // The three JSON payloads are printed as hidden rather than shown, so their contents never
        // appear where this string is logged.
        return "NXPEveInfo { placementID:" + placementID + ",\ncharacterID:" + characterID +  ",\neveCommandInfo:" + eveCommandInfo +  ",\noptionalData:hidden,\nbillingMeta:hidden,\nbillingServicePayload:hidden }";
    }

    /**
     * Fields are copied by reference, so later changes to a JSONObject given to a setter also show
     * through this object.
     */
    private NXPEveInfo(NXPEveInfo.Builder builder) {
        this.placementID = builder.placementID;
        this.characterID = builder.characterID;
        this.eveCommandInfo = builder.eveCommandInfo;
        this.optionalInfo = builder.optionalInfo;
        this.billingMeta = builder.billingMeta;
        this.billingServicePayload = builder.billingServicePayload;
    }

    public static class Builder {

        private JSONObject optionalInfo;
        private JSONObject billingMeta;
        private JSONObject billingServicePayload;
        private NXPEveCommandInfo eveCommandInfo;
        private String characterID;
        private String placementID;

        /**
         * @param placementID EVE 배치 ID
         * @param characterID 캐릭터(접속) id
         */
        public Builder(@NonNull String placementID, @NonNull String characterID) {
            // Delegates to the three-argument constructor with an all-empty command info as the
            // non-null default.
            this(placementID, characterID, new NXPEveCommandInfo("", "", ""));
        }

        /**
         * Each call creates a new NXPEveInfo from the Builder's current values, so one Builder can
         * build several objects.
         */
        public NXPEveInfo build() {
            return new NXPEveInfo(this);
        }

        /**
         * 인앱결제 meta 데이터
         */
        public NXPEveInfo.Builder setBillingMeta(JSONObject billingMeta) {
            this.billingMeta = billingMeta;
            return this;
        }

        /**
         * 인앱결제 service payload 데이터
         */
        public NXPEveInfo.Builder setBillingServicePayload(JSONObject billingServicePayload) {
            this.billingServicePayload = billingServicePayload;
            return this;
        }
        /**
         * @param optionalInfo EVE 전용 json 옵션 정보
         */
        public NXPEveInfo.Builder setOptionalInfo(JSONObject optionalInfo) {
            this.optionalInfo = optionalInfo;
            return this;
        }

        @Deprecated
        public Builder(@NonNull String placementID, @NonNull String characterID, @NonNull NXPEveCommandInfo commandInfo) {
            this.placementID = placementID;
            this.characterID = characterID;
            this.eveCommandInfo = commandInfo;
        }
    }
}
