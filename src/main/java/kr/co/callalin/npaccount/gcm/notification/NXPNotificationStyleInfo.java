/*
 * Holds the display style of a notification as one of five StyleType codes, 0 to 4. It can be
 * built from a constant or from a raw code, and it is parceled as that single int. Both the int
 * constructor and the Parcel constructor go through StyleType.of, so an unrecognized code becomes
 * Normal.
 */
package kr.co.callalin.npaccount.gcm.notification;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

public class NXPNotificationStyleInfo implements Parcelable {

    public enum StyleType {
        Normal(0),
        Image(1),
        Video(2),
        GIF(3),
        Banner(4);

        private final int type;

        StyleType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Never returns null: a code outside 0 to 4, for example 7, returns Normal.
         */
        public static StyleType of(int type) {
            for(StyleType styleType : values()) {
                if( styleType.getType() == type) {
                    return styleType;
                }
            }
           return Normal;
        }
    }
    public StyleType styleType;

    public int describeContents() {
        return 0;
    }

    public NXPNotificationStyleInfo(StyleType styleType){
        this.styleType = styleType;
    }

    public NXPNotificationStyleInfo(int typeCode){
        this.styleType = StyleType.of(typeCode);
    }

    @NotNull
    @Override
    public String toString() {
        return "NXPNotificationStyleInfo{" +
                "styleType=" + styleType +
                '}';
    }

    /**
     * parcelable
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the int code is written, and the Parcel constructor turns it back into the enum
        // through StyleType.of.
        dest.writeInt(styleType.getType());
    }

    protected NXPNotificationStyleInfo(Parcel in) {
        styleType = StyleType.of(in.readInt());
    }

    public static final Creator<NXPNotificationStyleInfo> CREATOR = new Creator<NXPNotificationStyleInfo>() {
        @Override
        public NXPNotificationStyleInfo createFromParcel(Parcel in) {
            return new NXPNotificationStyleInfo(in);
        }

        @Override
        public NXPNotificationStyleInfo[] newArray(int size) {
            return new NXPNotificationStyleInfo[size];
        }
    };
}
