/*
 * Describes one notification button: its title, its position in the source JSON array and the
 * action it triggers. The JSON constructor reads "title" itself and passes the same JSON object to
 * NXPNotificationActionInfo, which reads the action, urls and actionType keys. When parceled, name
 * and index are written first and the action info follows as a nested Parcelable. Reading restores
 * them in that same order.
 */
package kr.co.callalin.npaccount.gcm.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import org.jetbrains.annotations.NotNull;

public class NXPNotificationButtonInfo implements Parcelable {

    public String name;
    public int index;
    public NXPNotificationActionInfo actionInfo;

    public int describeContents() {
        return 0;
    }

    public NXPNotificationButtonInfo(JsonObject buttonJson, int idx) {
        this.name = NXJsonUtil.getStringFromJsonObject(buttonJson,"title");
        // idx is the element's position in the raw "buttons" array, so non-object entries skipped
        // by the caller leave gaps, for example indices 0 and 2.
        this.index = idx;
        this.actionInfo = new NXPNotificationActionInfo(buttonJson);
    }

    @NotNull
    @Override
    public String toString() {
        return "NXPNotificationButtonInfo{" +
                "name='" + name + '\'' +
                "index='" + index + '\'' +
                ", actionInfo=" + actionInfo +
                '}';
    }

    /**
     * parcelable
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(index);
        dest.writeParcelable(actionInfo, flags);
    }

    protected NXPNotificationButtonInfo(Parcel in) {
        this.name = in.readString();
        this.index = in.readInt();
        // If the nested action cannot be read, the button keeps its name and index but gets a
        // NotDefined action with an empty URL, so the whole unparcel does not fail.
        try {
            this.actionInfo = in.readParcelable(NXPNotificationActionInfo.class.getClassLoader());
        }
        catch (Exception e) {
            ToyLog.e("Exception from create from parcel. exception : " + e);
            this.actionInfo = new NXPNotificationActionInfo(NXPNotificationActionInfo.Action.NotDefined);
        }
    }

    public static final Creator<NXPNotificationButtonInfo> CREATOR = new Creator<NXPNotificationButtonInfo>() {
        @Override
        public NXPNotificationButtonInfo createFromParcel(Parcel in) {
            return new NXPNotificationButtonInfo(in);
        }

        @Override
        public NXPNotificationButtonInfo[] newArray(int size) {
            return new NXPNotificationButtonInfo[size];
        }
    };
}
