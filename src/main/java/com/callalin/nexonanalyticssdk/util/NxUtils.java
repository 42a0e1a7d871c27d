/*
 * Static helpers for an analytics SDK. They cover JSON through one shared Gson instance, NDJSON
 * output, UTC date text built with shared formatters, device id and local IPv4 lookup,
 * null-or-empty checks, and turning strings into maps, lists or numbers. Most failures are logged
 * through NxLogcat and returned as null, 0 or the unparsed input instead of being thrown. Each
 * date method resets its formatter to UTC before use, so results never depend on the device time
 * zone.
 */
package com.callalin.nexonanalyticssdk.util;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Analytics SDK Utils
 */
public class NxUtils
{
    /**
     * Writes a literal Z instead of a real offset, which is only accurate because
     * convertToTimeString forces its formatter to UTC.
     */
    private static final String NX_LOG_TIME_RFC3339_PATTERN      = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String NX_LOG_TIME_DEFAULT_PATTERN      = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String NX_LOG_DATE_PATTERN              = "yyyy-MM-dd";
    /**
     * One formatter instance per pattern is shared by every caller; Locale.US keeps month and
     * digit text independent of the device language.
     */
    private static SimpleDateFormat dateSimpleFormat             = new SimpleDateFormat(NX_LOG_DATE_PATTERN, Locale.US);
    private static SimpleDateFormat dateDefaultFormat            = new SimpleDateFormat(NX_LOG_TIME_DEFAULT_PATTERN, Locale.US);
    private static SimpleDateFormat dateRFC3339Format            = new SimpleDateFormat(NX_LOG_TIME_RFC3339_PATTERN, Locale.US);
    /**
     * Shared by every JSON method here: HTML characters stay unescaped, null map values are
     * written as null instead of being dropped, and parsing to Map.class goes through the
     * registered NxMapDeserializer.
     */
    public static  Gson             gson                         = new GsonBuilder()
            .disableHtmlEscaping()
            .registerTypeAdapter(Map.class, new NxMapDeserializer())
            .serializeNulls()
            .create();

    /**
     * Close
     *
     * @param stream
     */
    public static void close(Closeable stream)
    {
        // A null stream is a no-op.
        if (stream == null) {
            return;
        }

        // A failure to close is logged and swallowed, so callers never have to handle IOException.
        try {
            stream.close();
        } catch (IOException ex) {
            NxLogcat.e("close : " + ex.getMessage());
        }
    }

    /**
     * Writes each map as one JSON line, joined by newlines; a null list gives null and an empty
     * list gives an empty string.
     */
    public static String convertJsonToNdjson(List<Map<String, Object>> jsonData)
    {
        if (jsonData == null) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();

        // count is 1-based, so no newline follows the last element: three maps give two newlines
        // and no trailing one.
        int count = 1;
        for (Map<String, Object> chunkData : jsonData) {
            stringBuilder.append(gson.toJson(chunkData));

            if (count < jsonData.size()) {
                stringBuilder.append("\n");
            }

            count++;
        }

        return stringBuilder.toString();
    }

    /**
     * Generate UUID
     *
     * @return String
     */
    public static String generateUUID()
    {
        // Random (version 4) UUID in uppercase, e.g. 36 characters with hyphens.
        return UUID.randomUUID()
                .toString()
                .toUpperCase();
    }

    /**
     * Check isNull
     *
     * @param object
     * @return boolean
     */
    public static boolean isNull(Object object)
    {
        return object == null;
    }

    /**
     * Get a device machine id using android_id
     *
     * @param context
     * @return String
     */
    public static String loadMachineId(Context context)
    {
        // Reads the platform ANDROID_ID through the context's content resolver and uppercases it.
        return Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID)
                .toUpperCase();
    }

    /**
     * Get a device ipv4 address
     *
     * @return String
     */
    public static String getLocalIpV4Address()
    {
        try {
            // Walks interfaces and their addresses in the order the system enumerates them, and
            // returns the first match.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr      = addr.getHostAddress();
                        // IPv6 text always contains colons, so a colon-free host address is taken
                        // as IPv4.
                        boolean isIPv4    = sAddr.indexOf(':') < 0;
                        if (isIPv4) {
                            return sAddr;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during enumeration is logged and falls through to the null result.
            NxLogcat.e("loadLocalIpV4Address : " + e.getMessage());
        }

        // Null means no non-loopback IPv4 address was found or the lookup failed.
        return null;
    }

    /**
     * Check isNullOrEmpty
     *
     * @param value
     * @return boolean
     */
    public static boolean isNullOrEmpty(String value)
    {
        if (value == null) {
            return true;
        } else {
            return value.isEmpty();
        }
    }

    /**
     * Check isNullOrEmpty
     *
     * @param map
     * @return boolean
     */
    public static boolean isNullOrEmpty(Map<?, ?> map)
    {
        if (map == null) {
            return true;
        } else {
            return map.isEmpty();
        }
    }

    /**
     * Check isNullOrEmpty
     *
     * @param array
     * @return boolean
     */
    public static boolean isNullOrEmpty(Object[] array)
    {
        if (array == null) {
            return true;
        } else {
            return array.length == 0;
        }
    }

    /**
     * Check isNullOrEmpty
     *
     * @param c
     * @return boolean
     */
    public static boolean isNullOrEmpty(Collection<?> c)
    {
        if (c == null) {
            return true;
        } else {
            return c.isEmpty();
        }
    }

    /**
     * Check isBetween
     *
     * @param value
     * @param min
     * @param max
     * @return boolean
     */
    public static boolean isBetween(char value, char min, char max)
    {
        // Both bounds are inclusive: isBetween('9', '0', '9') is true.
        return (min <= value) && (value <= max);
    }

    public static String convertToSimpleDateString(long unixTime)
    {
        String utcStr = null;
        try {
            // The zone is reset on the shared formatter on every call; the long is formatted as
            // milliseconds since the epoch, so 0 gives "1970-01-01".
            dateSimpleFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            utcStr = dateSimpleFormat.format(unixTime);
        } catch (IllegalArgumentException e) {
            NxLogcat.e("convertToSimpleDateString : " + e.getMessage());
        }
        return utcStr;
    }

    public static String convertToTimeString(long unixTime)
    {
        String utcStr = null;
        try {
            // 0 formats as "1970-01-01T00:00:00.000Z"; an illegal argument is logged and yields
            // null.
            dateRFC3339Format.setTimeZone(TimeZone.getTimeZone("UTC"));
            utcStr = dateRFC3339Format.format(unixTime);
        } catch (IllegalArgumentException e) {
            NxLogcat.e("convertToTimeString : " + e.getMessage());
        }
        return utcStr;
    }

    public static long convertToUnixTime(String currentTime)
    {
        Date date = null;
        try {
            // Input must match "yyyy-MM-dd HH:mm:ss.SSS" and is read as UTC: "1970-01-01
            // 00:00:01.000" gives 1000.
            dateDefaultFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = dateDefaultFormat.parse(currentTime);
        } catch (ParseException e) {
            NxLogcat.e("convertToUnixTime : " + e.getMessage());
        }
        // A parse failure returns 0, which cannot be told apart from the epoch itself.
        return date != null ? date.getTime() : 0L;
    }

    public static String convertMapToString(Map<String, Object> json)
    {
        if (json == null) {
            return null;
        }

        String result = null;

        // Serialization runs under the class lock; a null map returns null before the lock is
        // taken.
        synchronized (NxUtils.class) {
            result = gson.toJson(json);
        }

        return result;
    }

    public static Map<String, Object> fromJson(String json)
    {
        // Gson returns null for null or empty input; a malformed string throws JsonSyntaxException
        // to the caller.
        return gson.fromJson(json, Map.class);
    }

    public static List<Map<String, Object>> fromListJson(String json)
    {
        // The anonymous TypeToken subclass keeps the generic element type at runtime so Gson can
        // build a list of string-keyed maps.
        return gson.fromJson(
                json,
                new TypeToken<List<Map<String, Object>>>()
                {
                }.getType());
    }

    /**
     * Parse json string to List
     *
     * @param jsonStr
     * @return List<?>
     */
    public static List<?> parseToList(String jsonStr) throws JsonSyntaxException
    {
        // Raw ArrayList target, so elements use Gson's default object mapping.
        return gson.fromJson(jsonStr, ArrayList.class);
    }

    /**
     * Parse json string to Map
     *
     * @param jsonStr
     * @return Map
     */
    public static Map parseToMap(String jsonStr) throws JsonSyntaxException
    {
        return gson.fromJson(jsonStr, Map.class);
    }

    /**
     * Parse primitive string to Object
     *
     * @param value
     * @return Object
     */
    public static Object parseToPrimitiveValue(String value)
    {
        // The input must be non-empty, since charAt(0) throws on an empty string; anything not
        // starting with a digit is returned unchanged as a String, so "-3" stays text.
        Object primitiveObj = value;
        char c              = value.charAt(0);

        try {
            if (NxUtils.isBetween(c, '0', '9')) {
                // Integers come back as Long: "42" gives 42L.
                return Long.parseLong(value);
            }
        } catch (NumberFormatException e) {
            // Ignore Exception
        }

        try {
            if (NxUtils.isBetween(c, '0', '9')) {
                // Reached only when the Long parse failed: "4.5" gives 4.5, "1e3" gives 1000.0,
                // and "9999999999999999999" overflows long and becomes 1.0E19. "12abc" fails both
                // parses and stays a String.
                primitiveObj = Double.parseDouble(value);
            }
        } catch (NumberFormatException e) {
            // Ignore Exception
        }

        return primitiveObj;
    }

    /**
     * Parse multi collection of json string to Object
     *
     * @param jsonStr
     * @return Object
     */
    public static Object parseToMultiCollection(String jsonStr)
    {
        // Dispatches on the first character, so the input must be non-empty; leading whitespace
        // sends JSON text to the primitive branch.
        Object multiCollection = jsonStr;
        char c                 = jsonStr.charAt(0);

        try {
            switch (c) {
                case '{':
                    multiCollection = NxUtils.parseToMap(jsonStr);
                    break;
                case '[':
                    multiCollection = NxUtils.parseToList(jsonStr);
                    break;
                default:
                    multiCollection = NxUtils.parseToPrimitiveValue(jsonStr);
                    break;
            }
        } catch (JsonSyntaxException ex) {
            // On malformed JSON the original string is returned, so callers may get a String where
            // a Map or List was expected.
            NxLogcat.e("Can't parse jsonStr : " + jsonStr + ", JsonSyntaxException : " + ex.getMessage());
        }

        return multiCollection;
    }
}
