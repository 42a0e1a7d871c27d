/*
 * Describes what tapping a notification button does: an Action kind, an ActionType category and a
 * target URL. It can be built from a button JSON object, where the action code decides which entry
 * of the nested "urls" object becomes the URL. It can also be built from just an Action, or
 * rebuilt from a Parcel. writeToParcel stores the two enum codes and the URL, and the Parcel
 * constructor reads them back in that order through the enums' of lookups.
 */
package kr.co.callalin.npaccount.gcm.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.util.NXJsonUtil;

public class NXPNotificationActionInfo implements Parcelable {

    public Action action;
    public ActionType actionType;
    public String url;

    public int describeContents() {
        return 0;
    }

    /**
     * Category codes 0 to 6 as sent in the button JSON's "actionType" field; -1 marks an
     * unrecognized code.
     */
    public enum ActionType {
        MAIL(0),
        AUCTION(1),
        SHOP(2),
        NOTI(3),
        COMMUNITY(4),
        CUSTOMER_CENTER(5),
        ETC(6),
        NotDefined(-1);

        private final int type;

        ActionType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Linear scan over the constants; a code with no match, for example 9, maps to NotDefined
         * instead of throwing.
         */
        public static ActionType of(int type) {
            for(ActionType actionType : values()) {
                if( actionType.getType() == type) {
                    return actionType;
                }
            }
            return NotDefined;
        }
    }

    /**
     * Action codes as sent in the button's "action" field; Video uses -2 and NotDefined -1, so the
     * codes are not contiguous.
     */
    public enum Action {
        WebLink(0),
        DeepLink(1),
        AppLink(2),
        AppLaunch(3),
        Upstream(4),
        Video(-2),
        NotDefined(-1);

        private final int value;

        Action(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Same fallback as ActionType.of: 5 or any other unmatched value gives NotDefined.
         */
        public static Action of(int value) {
            for (Action action : values()) {
                if( action.getValue() == value) {
                    return action;
                }
            }
            return NotDefined;
        }
    }

    /**
     * Used when no JSON is available, for example as the fallback when unparceling fails, with
     * category NotDefined and an empty URL.
     */
    public NXPNotificationActionInfo(Action action) {
        this.action = action;
        this.actionType = ActionType.NotDefined;
        this.url = "";
    }

    @Override
    public String toString() {
        return "NXPNotificationActionInfo{" +
                "action=" + action +
                ", actionType=" + actionType +
                ", url='" + url + '\'' +
                '}';
    }

    public NXPNotificationActionInfo(JsonObject buttonJson) {
        this.action = Action.of(NXJsonUtil.getIntFromJsonObject(buttonJson, "action"));

        // The URL is picked from this nested object according to the action read just above, so
        // action must be assigned first.
        JsonObject urls = buttonJson.getAsJsonObject("urls");

        // Upstream reads "upUrl", WebLink reads "webUrl", DeepLink and AppLink pick a key by store
        // type, and AppLaunch, Video and NotDefined get an empty URL.
        switch (action) {
            case Upstream:
                this.url = NXJsonUtil.getStringFromJsonObject(urls, "upUrl");
                break;
            case DeepLink:
            case AppLink: {
                // The configured store type string, compared ignoring case, selects galaxyUrl,
                // oneUrl or playUrl.
                String storeType = NXPApplicationConfigManager.getInstance().getStoreType();
                if (storeType.equalsIgnoreCase("samsung")) {
                    this.url = NXJsonUtil.getStringFromJsonObject(urls, "galaxyUrl");
                } else if (storeType.equalsIgnoreCase("one")) {
                    this.url = NXJsonUtil.getStringFromJsonObject(urls, "oneUrl");
                } else if (storeType.equalsIgnoreCase("google")) {
                    this.url = NXJsonUtil.getStringFromJsonObject(urls, "playUrl");
                }
                break;
            }
            case WebLink:
                this.url = NXJsonUtil.getStringFromJsonObject(urls, "webUrl");
                break;
            default:
                this.url = "";
                break;
        }

        this.actionType =  ActionType.of(NXJsonUtil.getIntFromJsonObject(buttonJson, "actionType"));
    }

    /**
     * parcelable
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor: action code, then category code,
        // then URL.
        dest.writeInt(action.getValue());
        dest.writeInt(actionType.getType());
        dest.writeString(url);
    }

    protected NXPNotificationActionInfo(Parcel in) {
        this.action = Action.of(in.readInt());
        this.actionType = ActionType.of(in.readInt());
        this.url = in.readString();
    }

    public static final Creator<NXPNotificationActionInfo> CREATOR = new Creator<NXPNotificationActionInfo>() {
        @Override
        public NXPNotificationActionInfo createFromParcel(Parcel in) {
            return new NXPNotificationActionInfo(in);
        }

        @Override
        public NXPNotificationActionInfo[] newArray(int size) {
            return new NXPNotificationActionInfo[size];
        }
    };
}
