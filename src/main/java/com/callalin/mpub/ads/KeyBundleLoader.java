package com.callalin.mpub.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Load Key Bundle File and get keys.
 */
class KeyBundleLoader {

    /**
     * NXAds Key Bundle Name.
     */
    private static final String NXADS_KEY_BUNDLE_LOCATION_NAME = "AndroidKeyBundle";

    /**
     * NXAds SharedPreference Name.
     */
    private static final String NXADS_SHARED_PREFERENCE_NAME = "NXADS";

    /**
     * Instance
     */
    private static KeyBundleLoader defaultInstance = null;

    /**
     * Parsed key bundle
     */
    private static JSONObject jsonObj;   // JSON read

    //////////////////////////////////////////
    /////// Constructor And Instance
    //////////////////////////////////////////

    private KeyBundleLoader(Activity activity) {
        boolean result = loadKeyBundle(activity);
        if (!result) {
            NXLog.e("Fail to Load KEy Bundle File!! Please Add key bundle file in Assets DIr// or Please Use right Keybundle file.");
        }
    }

    /**
     * KeyBundleLoader instance for load Key bundle file only one.
     *
     * @param activity Client Activity
     * @return KeyBundleLoader instance
     */
    static synchronized KeyBundleLoader getDefaultInstance(Activity activity) {
        if (defaultInstance == null) {
            defaultInstance = new KeyBundleLoader(activity);
        }
        return defaultInstance;
    }

    //////////////////////////////////////////
    /////// JSON Parsing
    //////////////////////////////////////////

    /**
     * Load Json KeyBundle File For NXAds Parsing.
     *
     * @param activity Client Activity
     * @return true if the key bundle was loaded
     */
    private boolean loadKeyBundle(Activity activity) {
        try {
            String jsonString = loadJsonAsset(activity);
            jsonObj = new JSONObject(jsonString);

            if (jsonObj != null) {
                Log.i("NXAds", String.format("NXAds SDK Version : %s\nNXAds KeyBundle Information - Name: %s, version: %s, date: %s",
                        "40", getEventIdForTrackEvent("INFO", "NAME"), getEventIdForTrackEvent("INFO", "VERSION"), getEventIdForTrackEvent("INFO", "DATE")));
                NXLog.d(jsonObj.toString(2));
                return true;
            }
        } catch (Exception ex) {
            NXLog.e(String.format("Error when keyBundle file loading. (%s)", "loadKeyBundle"));
        }
        return false;
    }

    /**
     * Load Json File for Nexon ADS KeyBundle parising.
     *
     * @param activity Client Activity
     * @return jsonString for creating JSON object
     */
    private String loadJsonAsset(Activity activity) {
        String json;
        try {
            InputStream is = activity.getAssets().open(NXADS_KEY_BUNDLE_LOCATION_NAME);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            json = new String(buffer, "UTF-8");
            is.close();
        } catch (IOException ex) {
            json = null;
            NXLog.e(String.format("(%s) file is not found.", NXADS_KEY_BUNDLE_LOCATION_NAME));
        }
        return json;
    }


    //////////////////////////////////////////
    /////// decryption
    //////////////////////////////////////////

    private BigInteger decrypt(BigInteger cipherText, BigInteger pow, BigInteger mod) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        BigInteger plainText = cipherText.modPow(pow, mod);
        return plainText;
    }

    // XOR of the two strings, char by char, up to the shorter length
    private String getRivestKey(String key, String message) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < key.length() && i < message.length(); i++) {
            builder.append((char) (key.charAt(i) ^ message.charAt(i)));
        }
        return builder.toString();
    }

    private String getDecodedKey(String code) {
        byte[] data = Base64.decode(code, 0);
        String text = new String(data);

        byte[] xorData = text.getBytes();
        for (int i = 0; i < xorData.length; i++) {
            xorData[i] = (byte) (xorData[i] & 0xff ^ 0x55);
        }
        String decodedText = new String(xorData);
        byte[] base64Data = Base64.decode(decodedText, 0);
        return new String(base64Data);
    }

    //////////////////////////////////////////
    /////// getKey Method
    //////////////////////////////////////////

    Map getJsonKeyMap() {
        Map<String, Object> map = null;

        if (jsonObj != null) {
            try {
                map = toMap(jsonObj);
            } catch (JSONException e) {
                NXLog.e("JSONException");
            }
        }

        return map;
    }


    /**
     * Get a value from a section of the Key Bundle.
     *
     * @param name Key Name
     * @param type Section Name
     * @return key
     */
    String getEventIdForTrackEvent(String type, String name) {

        String eventId;

        try {
            if (jsonObj != null) {
                if (jsonObj.has(type)) {
                    JSONObject jsonObject = jsonObj.getJSONObject(type);
                    if (type.equals("REPEAT")) {
                        eventId = (jsonObject.has(name)) ? jsonObject.getString(name) : "false";
                    } else {
                        if (jsonObject.has(name)) {
                            eventId = jsonObject.getString(name);
                        } else if (name.equals("OPEN")) {
                            eventId = null;
                        } else {
                            eventId = null;
                            NXLog.e(String.format("Error when getting (%s) from (%s) jsonObject.", name, type));
                        }
                    }
                } else {
                    eventId = null;
                    NXLog.e(String.format("Error when loading (%s) jsonObject.", type));
                }
            } else {
                eventId = null;
                NXLog.e("Error because keyBundle jsonObject is null.");
            }
        } catch (Exception ex) {
            eventId = null;
            NXLog.e(Log.getStackTraceString(ex));
        }

        return eventId;
    }

    String getCIDForTrackEvent() {
        String eventId;

        try {
            if (jsonObj != null) {
                String type = "ADWORDS";
                String name = "CID";
                if (jsonObj.has(type)) {
                    JSONObject jsonObject = jsonObj.getJSONObject(type);
                    if (jsonObject.has(name)) {
                        eventId = jsonObject.getString(name);
                    } else {
                        eventId = null;
                        NXLog.e(String.format("Error when getting (%s) from (%s) jsonObject.", name, type));
                    }
                } else {
                    eventId = null;
                    NXLog.e(String.format("Error when loading (%s) jsonObject.", type));
                }
            } else {
                eventId = null;
                NXLog.e("Error because keyBundle jsonObject is null.");
            }
        } catch (Exception ex) {
            eventId = null;
            NXLog.e(Log.getStackTraceString(ex));
        }

        return eventId;
    }

    /**
     * Get Adjust Secret Key.
     *
     * @return secretId List
     */
    List<Long> getAppInfo() {
        List<Long> secretIdList;
        try {
            String type = "ADJUST";
            String name = "APPS_0";
            if (jsonObj != null && jsonObj.has(type)) {
                secretIdList = new ArrayList<>();
                JSONObject jsonObject = jsonObj.getJSONObject(type);

                String rivestKey = getRivestKey(getDecodedKey(""), getDecodedKey(""));
                BigInteger pow = new BigInteger(rivestKey);
                String rivestMod = getRivestKey(getDecodedKey(""), getDecodedKey(""));
                BigInteger mod = new BigInteger(rivestMod);

                if (jsonObject.has(name)) {
                    secretIdList.add(Long.parseLong(jsonObject.getString(name)));
                    // Adjust secretId 생성
                    secretIdList.add(decryptJsonObjectToSecret(jsonObject, "APPS_1", pow, mod));
                    secretIdList.add(decryptJsonObjectToSecret(jsonObject, "APPS_2", pow, mod));
                    secretIdList.add(decryptJsonObjectToSecret(jsonObject, "APPS_3", pow, mod));
                    secretIdList.add(decryptJsonObjectToSecret(jsonObject, "APPS_4", pow, mod));
                } else {
                    secretIdList = null;
                }
            } else {
                secretIdList = null;
            }
        } catch (Exception ex) {
            secretIdList = null;
            NXLog.e(Log.getStackTraceString(ex));

        }
        return secretIdList;
    }

    ///////////////////////
    // Extract
    ///////////////////////

    /**
     * check is runnable event
     *
     * @param context
     * @param eventId eventId
     * @param name    history record name
     * @return result
     */
    boolean checkEventRunable(Context context, String eventId, String name) {
        boolean isRunnable;
        Boolean ignoreDuplicateCheck = Boolean.valueOf(getEventIdForTrackEvent("REPEAT", eventId));
        if (ignoreDuplicateCheck) {
            isRunnable = true;
        } else if (checkDuplication(context, String.format("%s(%s)", name, eventId))) {
            NXLog.w(String.format("%s event is not allowed duplication.",
                    String.format("%s(%s)", name, eventId)));
            isRunnable = false;
        } else {
            writeDuplication(context, String.format("%s(%s)", name, eventId));
            isRunnable = true;
        }
        return isRunnable;
    }


    ///////////////////////
    // checkDuplication
    ///////////////////////

    private boolean checkDuplication(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(
                NXADS_SHARED_PREFERENCE_NAME, 0);
        return settings.getBoolean(key, false);
    }

    private void writeDuplication(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(
                NXADS_SHARED_PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, true);
        editor.commit();
    }


    ///////////////////////
    // decryptJsonObjectToSecret
    ///////////////////////

    private Long decryptJsonObjectToSecret(JSONObject jsonObject, String key, BigInteger pow, BigInteger mod) {
        Long secretKey;
        try {
            if (jsonObject.has(key)) {
                BigInteger decryptKey = decrypt(new BigInteger(jsonObject.getString(key)), pow, mod);
                String finalDecryptKeyToLong = new String(decryptKey.toByteArray());
                secretKey = Long.parseLong(finalDecryptKeyToLong);
            } else {
                secretKey = 0L;
            }
        } catch (JSONException e) {
            secretKey = 0L;
            NXLog.e(Log.getStackTraceString(e));
        } catch (NumberFormatException e) {
            secretKey = 0L;
            NXLog.e("Adjust Secret key is INVALID. please check the AndroidKeyBundle file.");
        }
        return secretKey;
    }


    boolean isUseAdjust() {
        return Boolean.valueOf(getEventIdForTrackEvent("USEFLAG", "USEADJUST"));
    }

    boolean isUseFacebook() {
        return Boolean.valueOf(getEventIdForTrackEvent("USEFLAG", "USEFACEBOOK"));
    }

    boolean isUseTnk() {
        return Boolean.valueOf(getEventIdForTrackEvent("USEFLAG", "USETNK"));
    }

    boolean isUseAdwords() {
        return Boolean.valueOf(getEventIdForTrackEvent("USEFLAG", "USEADWORDS"));
    }


    boolean isSDKUse(String sdk) {
        return Boolean.valueOf(getEventIdForTrackEvent("USEFLAG", sdk));
    }

    private static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator keysItr = jsonObject.keys();
        while (keysItr.hasNext()) {
            String key = (String) keysItr.next();
            Object value = fromJson(jsonObject.get(key));
            map.put(key, value);
        }
        return map;
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else {
            return json;
        }
    }

}
