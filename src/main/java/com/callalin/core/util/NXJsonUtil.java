/*
 * Converts between JSON text, Gson trees and Java objects through three lazily created Gson
 * instances, kept in volatile fields and built under a lock on the class: a compact one, a
 * pretty-printing one and a compact one that writes nulls. All three convert org.json JSONObject
 * values through the two adapters below, but only the pretty and null-writing instances use the
 * session deserializer. Every fromObject and toJsonString overload goes through the null-writing
 * instance. The string-reformatting helpers return their input unchanged when it is not a JSON
 * object.
 */
package com.callalin.core.util;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.callalin.core.session.NXToySession;
import com.callalin.core.toylog.ToyLog;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class NXJsonUtil {

    /**
     * Each field stays null until first use; volatile lets the unlocked null check in the shared
     * getters see a fully built instance.
     */
    private static volatile Gson defaultGson = null;
    private static volatile Gson prettyGson = null;
    private static volatile Gson serializeNullsGson = null;

    /**
     * Turns any Gson tree element into a JSONObject by reparsing its text with org.json; an
     * element org.json cannot read as an object, such as an array, yields an empty JSONObject
     * instead of an error.
     */
    public static class JSONObjectDeserializer implements JsonDeserializer<JSONObject> {
        @Override
        public JSONObject deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            try {
                JSONObject jsonObject = new JSONObject(jsonElement.toString());
                return jsonObject;
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    public static class JSONObjectSerializer implements JsonSerializer<JSONObject> {
        @Override
        public JsonElement serialize(JSONObject src, Type typeOfSrc, JsonSerializationContext context) {
            // Routes the object's text through an ArrayMap so the outer context writes it as an
            // ordinary JSON object under its own settings; any failure writes an empty object {}.
            try {
                String jString = src.toString();
                Type ssMapType = new TypeToken<ArrayMap<String, Object>>() {
                }.getType();
                Gson gson = new Gson();
                return context.serialize(gson.fromJson(jString, ssMapType));
            } catch (Exception ex) {
                ArrayMap<String, Object> map = new ArrayMap<String, Object>();
                return context.serialize(map);
            }
        }
    }

    /**
     * Parses sessions with a plain Gson that lacks this class's adapters. A non-empty userId is
     * used as is; otherwise a non-zero npsn is copied into userId as a string, so {"npsn":123}
     * gives userId "123", while {"userId":"","npsn":0} is parsed unchanged.
     */
    public static class NXToySessionDeSerializer implements JsonDeserializer<NXToySession> {

        @Override
        public NXToySession deserialize(JsonElement src, Type typeOfSrc, JsonDeserializationContext context)
            throws JsonParseException {
            ToyLog.dd("jsonElement:" + src);

            if (!src.isJsonObject()) {
                ToyLog.e("jsonElement is not jsonObject.  jsonElement:" + src);
                return new NXToySession();
            }
            // 혹시 npsn 키값이 있으면서 userId 가 없는경우에만 userId 에 npsn 값을 담아준다.
            JsonObject jsonObject = src.getAsJsonObject();
            JsonElement userElement = jsonObject.get("userId");
            if (userElement != null && !userElement.isJsonNull() && !userElement.getAsString().isEmpty()) {
                return (new Gson()).fromJson(src.toString(), NXToySession.class);
            }

            JsonElement npsnElement = jsonObject.get("npsn");
            if (npsnElement != null && !npsnElement.isJsonNull() && npsnElement.getAsLong() != 0) {
                // addProperty modifies the JsonObject of the element passed in, so the caller's
                // tree also gains userId.
                jsonObject.addProperty("userId", npsnElement.getAsString());
                return (new Gson()).fromJson(jsonObject.toString(), NXToySession.class);
            }
            return (new Gson()).fromJson(src.toString(), NXToySession.class);
        }
    }

    /**
     * Returns the root only when the text parses to a JSON object; arrays, primitives, JSON null
     * and malformed text are logged and yield null, so callers must check for null.
     */
    public static JsonObject fromJsonString(String str) {
        try {
            JsonElement root = JsonParser.parseString(str);

            if (!root.isJsonObject() || root.isJsonNull()) {
                ToyLog.e("Not json String or json String is null : " + str);
                return null;
            }

            return root.getAsJsonObject();

        } catch (JsonParseException e) {
            ToyLog.e("Fail Json Parsing : " + str);
        }
        return null;
    }

    /**
     * Uses the null-writing instance, so the session deserializer applies when classOfT is
     * NXToySession.
     */
    public static <T> T fromObject(String json, Class<T> classOfT) {
        return sharedSerializeNullsGson().fromJson(json, classOfT);
    }

    /**
     * JsonObject에서 int 값을 가져오는 메소드
     */
    public static int getIntFromJsonObject(JsonObject object, String name){
        // Returns -1 when the object is null, the key is absent or the value cannot be read as an
        // int, and 0 when the value is JSON null. Gson's int reading accepts numeric strings, so
        // "12" gives 12, while "x" raises JsonSyntaxException and gives -1.
        if( object != null){
            JsonElement jsonElement = object.get(name);
            if( jsonElement != null){
                try{
                    Integer value = NXJsonUtil.fromObject(jsonElement, int.class);
                    return value != null ? value : 0;
                }catch(JsonSyntaxException e){
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * JsonObject에서 String 값을 가져오는 메소드
     */
    public static String getStringFromJsonObject(JsonObject object, String name){
        // A null object or missing key gives "", and so does a value Gson cannot read as a string,
        // such as a nested object. Numbers come back as their text, while a JSON null value comes
        // back as null rather than "".
        if( object != null){
            JsonElement jsonElement = object.get(name);
            if( jsonElement != null){
                try{
                    return NXJsonUtil.fromObject(jsonElement, String.class);
                }catch(JsonSyntaxException e){
                    return "";
                }
            }
        }
        return "";
    }

    private static Gson sharedDefaultGson() {

        // The unlocked check skips the lock once the instance is built; the second check inside
        // the lock stops two threads from both creating one.
        if (defaultGson == null) {
            synchronized (NXJsonUtil.class) {
                if (defaultGson == null) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(JSONObject.class, new JSONObjectDeserializer());
                    gsonBuilder.registerTypeAdapter(JSONObject.class, new JSONObjectSerializer());
                    gsonBuilder.disableHtmlEscaping();
                    defaultGson = gsonBuilder.create();
                }
            }
        }

        return defaultGson;
    }

    private static Gson sharedPrettyGson() {

        if (prettyGson == null) {
            synchronized (NXJsonUtil.class) {
                if (prettyGson == null) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(JSONObject.class, new JSONObjectDeserializer());
                    gsonBuilder.registerTypeAdapter(JSONObject.class, new JSONObjectSerializer());
                    // Unlike the default instance, this one routes NXToySession reads through the
                    // custom deserializer.
                    gsonBuilder.registerTypeAdapter(NXToySession.class, new NXToySessionDeSerializer());
                    gsonBuilder.disableHtmlEscaping();
                    // Null fields are written as "key": null instead of being left out.
                    gsonBuilder.serializeNulls();
                    prettyGson = gsonBuilder.setPrettyPrinting().create();
                }
            }
        }

        return prettyGson;
    }

    private static Gson sharedSerializeNullsGson() {

        if (serializeNullsGson == null) {
            synchronized (NXJsonUtil.class) {
                if (serializeNullsGson == null) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(JSONObject.class, new JSONObjectDeserializer());
                    gsonBuilder.registerTypeAdapter(JSONObject.class, new JSONObjectSerializer());
                    gsonBuilder.registerTypeAdapter(NXToySession.class, new NXToySessionDeSerializer());
                    gsonBuilder.disableHtmlEscaping();
                    gsonBuilder.serializeNulls();
                    serializeNullsGson = gsonBuilder.create();
                }
            }
        }

        return serializeNullsGson;
    }

    /**
     * Writes with the compact instance, which leaves null fields out. An argument whose static
     * type is String picks the String overload below instead.
     */
    public static String toDefaultJsonString(Object object) {
        return sharedDefaultGson().toJson(object);
    }

    public static String toJsonString(Object object) {
        return sharedSerializeNullsGson().toJson(object);
    }

    public static String toPrettyPrintingJsonString(Object object) {
        return sharedPrettyGson().toJson(object);
    }

    /**
     * The Type overload serves generic targets, such as a TypeToken type for a parameterized list,
     * which a Class cannot express.
     */
    public static <T> T fromObject(String json, Type type) {
        return sharedSerializeNullsGson().fromJson(json, type);
    }

    /**
     * Reparses text and writes it compactly; input that does not parse to a JSON object, such as
     * an array or malformed text, is returned unchanged.
     */
    public static String toDefaultJsonString(String str) {

        try {
            JsonObject jsonObject = JsonParser.parseString(str).getAsJsonObject();
            return sharedDefaultGson().toJson(jsonObject);

        } catch (Exception e) {

        }

        return str;
    }

    public static String toJsonString(Object src, Type typeOfT) {
        return sharedSerializeNullsGson().toJson(src, typeOfT);
    }

    /**
     * Same as the compact form but indented and keeping nulls, so {"a":1} becomes a multi-line
     * object; non-object input comes back unchanged.
     */
    public static String toPrettyPrintingJsonString(String str) {

        try {
            JsonObject jsonObject = JsonParser.parseString(str).getAsJsonObject();
            return sharedPrettyGson().toJson(jsonObject);

        } catch (Exception e) {

        }

        return str;
    }

    /**
     * Reads straight from an existing tree without going back through text; both getters above use
     * this overload.
     */
    public static <T> T fromObject(JsonElement json, Class<T> classOfT) {
        return sharedSerializeNullsGson().fromJson(json, classOfT);
    }

    public static <T> T fromObject(JsonElement json, Type typeOfT) {
        return sharedSerializeNullsGson().fromJson(json, typeOfT);
    }
}
