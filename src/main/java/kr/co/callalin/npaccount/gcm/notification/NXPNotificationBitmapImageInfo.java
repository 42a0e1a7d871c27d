/*
 * Holds one image URL for a notification's large picture and carries it across a Parcel as a
 * single string. The message class builds it from the extension's "thumbnail" field, or from an
 * empty string when reading it from a parcel fails.
 */
package kr.co.callalin.npaccount.gcm.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class NXPNotificationBitmapImageInfo implements Parcelable {

    public String imgUrl;

    public int describeContents() {
        return 0;
    }

    public NXPNotificationBitmapImageInfo(String url) {
        this.imgUrl = url;
    }

    @Override
    public String toString() {
        return "NXPNotificationBitmapImageInfo{" +
                "imgUrl='" + imgUrl + '\'' +
                '}';
    }

    /**
     * parcelable
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only field written, so the Parcel constructor reads exactly one string back.
        dest.writeString(imgUrl);
    }

    protected NXPNotificationBitmapImageInfo(Parcel in) {
        this.imgUrl = in.readString();
    }

    public static final Creator<NXPNotificationBitmapImageInfo> CREATOR = new Creator<NXPNotificationBitmapImageInfo>() {
        @Override
        public NXPNotificationBitmapImageInfo createFromParcel(Parcel in) {
            return new NXPNotificationBitmapImageInfo(in);
        }

        @Override
        public NXPNotificationBitmapImageInfo[] newArray(int size) {
            return new NXPNotificationBitmapImageInfo[size];
        }
    };
}
