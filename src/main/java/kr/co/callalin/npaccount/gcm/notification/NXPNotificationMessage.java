/*
 * Turns an incoming push payload Bundle into a notification model and carries it between
 * components as a Parcelable. The Bundle constructor first reads the top-level keys and parses the
 * "meta" JSON into metaMap, which then supplies the force flag. It takes color and icon from the
 * application config. Last, it parses the "extension" JSON for expanded text, routing fields,
 * content style, video URL type, thumbnail and an optional button list. The nested style, image
 * and button objects are Parcelable themselves, and writeToParcel and the Parcel constructor must
 * share one field order.
 */
package kr.co.callalin.npaccount.gcm.notification;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NXPNotificationMessage implements Parcelable {
    /**
     * Keys are read from the push Bundle, from the "meta" JSON (KEY_FORCE) and from the
     * "extension" JSON; changing a value changes which payload field is read.
     */
    public static final String KEY_FORCE = "force";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_NOTIFICATION_ID = "notificationID";
    public static final String KEY_PUSH_ID = "pushId";
    public static final String KEY_GOOGLE_MESSAGE_ID = "google.message_id";
    public static final String KEY_IS_LOCAL_PUSH = "isLocalPush";
    public static final String KEY_TITLE = "title";
    public static final String KEY_BODY = "body";
    public static final String KEY_META = "meta";
    public static final String KEY_CONSOLE = "console";
    public static final String KEY_EXTENSION = "extension";
    public static final String KEY_URL = "url";
    public static final String KEY_UDID = "udid";
    public static final String KEY_NPSN = "npsn";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_EXTENSION_BODY = "extensionBody";
    public static final String KEY_EXTENSION_TITLE = "extensionTitle";
    public static final String KEY_SVC_ID = "svcId";
    public static final String KEY_UTC = "utc";
    public static final String KEY_COUNTRY_CODE = "countryCode";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_NOTICETYPE = "noticeType";
    public static final String KEY_ICON_URL = "iconUrl";
    public static final String KEY_AB_GORUP = "abGroup";
    public static final String KEY_SOUND = "sound";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String KEY_VIDEO_URL_TYPE = "videoUrlType";
    public static final String KEY_THUMBNAIL = "thumbnail";
    public static final String KEY_BUTTONS = "buttons";
    public static final String KEY_PLATFORM = "platform";


    /**
     * color and iconResource come from the application config, not from the payload; noticeType
     * and platform come from the extension and stay 0 when it is absent.
     */
    public int color;
    public boolean isForce;
    public boolean isLocalPush;
    public int iconResource;
    public int noticeType;
    public int platform;

    /**
     * Filled only by the Bundle constructor from metaString and not written to the parcel, so an
     * unparceled message has an empty map while metaString is still present.
     */
    public Map<String, Object> metaMap;

    /**
     * Video URL kind read from the extension's "videoUrlType"; of maps any unknown code to Normal,
     * for example 5 gives Normal.
     */
    public enum NXPNotificationVideoUrlType {
        Youtube(0),
        Normal(1);

        private final int type;

        NXPNotificationVideoUrlType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public static NXPNotificationVideoUrlType of(int type) {
            for (NXPNotificationVideoUrlType abTestType : values()) {
                if (abTestType.getType() == type) {
                    return abTestType;
                }
            }
            return Normal;
        }
    }

    /**
     * A Bundle that contains senderNPSN sets pushSourceType to "toy"; otherwise pushSourceType
     * stays null.
     */
    private final String KEY_SENDER = "senderNPSN";
    private final String KEY_TOY = "toy";
    public String pushSourceType;

    public String body;
    public String subject;
    public String metaString;
    public String pushId;
    public String bigContentText;
    public String bigContentTitle;
    public String url;
    public String console;
    public String udid;
    public String npsn;
    public String token;
    public String svcId;
    public String utc;
    public String messageId;
    public String countryCode;
    public String timestamp;
    public String iconUrl;
    public String abGroup;
    public String sound;

    public NXPNotificationStyleInfo styleInfo;
    public NXPNotificationBitmapImageInfo bigPictureImageInfo;
    public ArrayList<NXPNotificationButtonInfo> buttonInfoList;
    public NXPNotificationVideoUrlType videoUrlType;

    public static final String EMPTY_STRING = "";
    public String originalJsonstring = "{}";

    public NXPNotificationMessage(Context context, Bundle data) {
        metaMap = new HashMap<>();

        // Boolean.parseBoolean is true only for "true" in any letter case; a missing key gives
        // null and therefore false, so a remote push is the default.
        isLocalPush = Boolean.parseBoolean(data.getString(KEY_IS_LOCAL_PUSH));
        // A non-empty bundle that carries senderNPSN sets the source to "toy".
        if (!data.isEmpty() && data.containsKey(KEY_SENDER)) {
            pushSourceType = KEY_TOY;
        }

        subject = data.getString(KEY_TITLE, EMPTY_STRING);
        // Local pushes keep their text and id under "message" and "notificationID", while remote
        // pushes use "body" and "pushId"; missing keys give empty strings.
        body = data.getString(isLocalPush ? KEY_MESSAGE : KEY_BODY, EMPTY_STRING);
        pushId = data.getString(isLocalPush ? KEY_NOTIFICATION_ID : KEY_PUSH_ID, EMPTY_STRING);
        messageId = data.getString(KEY_GOOGLE_MESSAGE_ID, EMPTY_STRING);

        metaString = data.getString(KEY_META);
        if(NXStringUtil.isNotNull(metaString)) {
            JSONObject metadata_obj;
            // Invalid meta JSON is logged and leaves metaMap empty; a single unreadable key is
            // skipped while the other keys are still copied.
            try {
                metadata_obj = new JSONObject(metaString);
                Iterator<String> keys = metadata_obj.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        Object object = metadata_obj.get(key);
                        metaMap.put(key, object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.color = getNotificationColor();
        this.iconResource = getNotificationIconResource(context);

        // Must run after the meta parsing above, because force is taken from metaMap; a missing
        // "force" key leaves isForce false.
        Boolean force = (Boolean) metaMap.get(KEY_FORCE);
        this.isForce = false;
        if(force != null) {
            isForce = force.booleanValue();
        }

        this.console = data.getString(KEY_CONSOLE, EMPTY_STRING);

        // The default style is Normal, and it is replaced only when the extension JSON is present
        // and parses.
        this.styleInfo = new NXPNotificationStyleInfo(NXPNotificationStyleInfo.StyleType.Normal);

        String extensionJson = data.getString(KEY_EXTENSION, EMPTY_STRING);
        if (NXStringUtil.isNotEmpty(extensionJson)) {
            // Escaped quotes are unescaped before parsing, so an extension sent as {\"url\":\"x\"}
            // is parsed as {"url":"x"}.
            JsonObject jsonObject = NXJsonUtil.fromJsonString(extensionJson.replace("\\\"", "\""));

            // When the extension is missing or does not parse, url, bigContentText, the button
            // list and the other extension fields keep their Java defaults: null references and 0
            // ints.
            if (jsonObject != null) {
                this.bigContentText = NXJsonUtil.getStringFromJsonObject(jsonObject,KEY_EXTENSION_BODY);
                this.bigContentTitle = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_EXTENSION_TITLE);
                this.url = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_URL);
                this.udid = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_UDID);
                this.npsn = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_NPSN);
                this.token = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_TOKEN);
                this.svcId = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_SVC_ID);
                this.utc = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_UTC);
                this.countryCode = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_COUNTRY_CODE);
                this.timestamp = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_TIMESTAMP);
                this.noticeType = NXJsonUtil.getIntFromJsonObject(jsonObject, KEY_NOTICETYPE);
                this.iconUrl = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_ICON_URL);
                this.abGroup = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_AB_GORUP);
                this.platform = NXJsonUtil.getIntFromJsonObject(jsonObject, KEY_PLATFORM);
                this.sound = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_SOUND);

                // StyleType.of never returns null, so this check always passes, and an unknown
                // contentType such as 9 sets the style to Normal.
                final int styleType = NXJsonUtil.getIntFromJsonObject(jsonObject, KEY_CONTENT_TYPE);
                if(NXPNotificationStyleInfo.StyleType.of(styleType) != null) {
                    this.styleInfo.styleType = NXPNotificationStyleInfo.StyleType.of(styleType);
                }

                int videoUrlType = NXJsonUtil.getIntFromJsonObject(jsonObject, KEY_VIDEO_URL_TYPE);
                this.videoUrlType = NXPNotificationVideoUrlType.of(videoUrlType);

                final String thumbnail = NXJsonUtil.getStringFromJsonObject(jsonObject, KEY_THUMBNAIL);
                // The image info is created whenever the extension parses, whatever value
                // thumbnail holds.
                this.bigPictureImageInfo = new NXPNotificationBitmapImageInfo(thumbnail);

                // button Info
                JsonElement tmpJsonElement = jsonObject.get(KEY_BUTTONS);
                // buttonInfoList is created only when "buttons" is a JSON array, so otherwise it
                // stays null; an array with no objects gives an empty list.
                if(tmpJsonElement != null && tmpJsonElement.isJsonArray() ) {
                    JsonArray buttons = tmpJsonElement.getAsJsonArray();
                    this.buttonInfoList = new ArrayList<>();
                    for(int idx = 0; idx < buttons.size();idx++) {
                        // Non-object entries are skipped but idx still advances, so [{...}, 5,
                        // {...}] gives buttons with indices 0 and 2.
                        if(buttons.get(idx).isJsonObject()) {
                            JsonObject buttonJson = buttons.get(idx).getAsJsonObject();
                            NXPNotificationButtonInfo buttonInfo = new NXPNotificationButtonInfo(buttonJson, idx);
                            this.buttonInfoList.add(buttonInfo);
                        }
                    }
                }

            }
        }
    }

    private int getNotificationColor() {
        return NXPApplicationConfigManager.getInstance().getNotificationColor();
    }

    private int getNotificationIconResource(Context context) {
        int iconResource = NXPApplicationConfigManager.getInstance().getNotificationIconResource();
        // A configured resource id of 0 or below falls back to the application's own icon from its
        // ApplicationInfo.
        if (iconResource <= 0) {
            return context.getApplicationInfo().icon;
        }
        return iconResource;
    }

    /**
     * parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the parcel layout: leading ints and flag bytes, then strings, then
        // video type, style, image and buttons. The Parcel constructor reads in exactly this
        // order, so moving or adding one write without the matching read shifts every later field.
        dest.writeInt(color);
        dest.writeByte((byte) (isForce ? 1 : 0));
        dest.writeByte((byte) (isLocalPush ? 1 : 0));
        dest.writeString(pushSourceType);
        dest.writeInt(iconResource);

        dest.writeString(body);
        dest.writeString(subject);
        dest.writeString(metaString);
        dest.writeString(pushId);
        dest.writeString(messageId);
        dest.writeString(bigContentText);
        dest.writeString(bigContentTitle);
        dest.writeString(url);
        dest.writeString(sound);
        dest.writeString(udid);
        dest.writeString(npsn);
        dest.writeString(token);
        dest.writeString(svcId);
        dest.writeInt(platform);
        dest.writeString(utc);
        dest.writeString(countryCode);
        dest.writeString(timestamp);
        dest.writeInt(noticeType);
        dest.writeString(iconUrl);
        dest.writeString(abGroup);
        dest.writeString(console);

        // videoUrlType goes through Java serialization, so a null value is written as null and
        // read back as null.
        dest.writeSerializable(videoUrlType);
        dest.writeParcelable(styleInfo, flags);
        dest.writeParcelable(bigPictureImageInfo, flags);
        // writeTypedList accepts a null list, and createTypedArrayList then returns null, so a
        // message without buttons still has no list after unparceling.
        dest.writeTypedList(buttonInfoList);
    }

    protected NXPNotificationMessage(Parcel in) {
        metaMap = new HashMap<>();
        this.color = in.readInt();
        this.isForce = in.readByte() != 0;
        this.isLocalPush = in.readByte() != 0;
        this.pushSourceType = in.readString();

        this.iconResource = in.readInt();
        this.body = in.readString();
        this.subject = in.readString();
        this.metaString = in.readString();
        this.pushId = in.readString();
        this.messageId = in.readString();
        this.bigContentText = in.readString();
        this.bigContentTitle = in.readString();
        this.url = in.readString();
        this.sound = in.readString();
        this.udid = in.readString();
        this.npsn = in.readString();
        this.token = in.readString();
        this.svcId = in.readString();
        this.platform = in.readInt();
        this.utc = in.readString();
        this.countryCode = in.readString();
        this.timestamp = in.readString();
        this.noticeType = in.readInt();
        this.iconUrl = in.readString();
        this.abGroup = in.readString();
        this.console = in.readString();

        this.videoUrlType = (NXPNotificationVideoUrlType) in.readSerializable();
        // Each nested object is read in its own try block. A failed read is logged and replaced by
        // a default: Normal style (code 0), an image with an empty URL, or an empty button list.
        // One bad nested object therefore does not fail the whole message.
        try {
            this.styleInfo = in.readParcelable(NXPNotificationStyleInfo.class.getClassLoader());
        }
        catch (Exception e) {
            ToyLog.e("Exception from create from parcel. exception : " + e);
            this.styleInfo = new NXPNotificationStyleInfo(0);
        }
        try {
            this.bigPictureImageInfo = in.readParcelable(NXPNotificationBitmapImageInfo.class.getClassLoader());
        }
        catch (Exception e) {
            ToyLog.e("Exception from create from parcel. exception : " + e);
            this.bigPictureImageInfo = new NXPNotificationBitmapImageInfo(NXPNotificationMessage.EMPTY_STRING);
        }
        try {
            this.buttonInfoList = in.createTypedArrayList(NXPNotificationButtonInfo.CREATOR);
        }
        catch (Exception e) {
            ToyLog.e("Exception from create from parcel. exception : " + e);
            this.buttonInfoList = new ArrayList<>();
        }
    }

    public static final Creator<NXPNotificationMessage> CREATOR = new Creator<NXPNotificationMessage>() {
        @Override
        public NXPNotificationMessage createFromParcel(Parcel in) {
            return new NXPNotificationMessage(in);
        }

        @Override
        public NXPNotificationMessage[] newArray(int size) {
            return new NXPNotificationMessage[size];
        }
    };
}
