/*
 * Converts a Gson JSON tree into plain Java values by recursing through read. Arrays become
 * ArrayLists, objects become HashMaps, and primitives become Boolean, String, Long or Double, so
 * callers never handle Gson types. deserialize hooks this into Gson for Map<String, Object>
 * targets.
 */
package com.callalin.nexonanalyticssdk.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NxMapDeserializer implements JsonDeserializer<Map<String, Object>> {
    public Object read(JsonElement in) {
        if (in.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            JsonArray arr = in.getAsJsonArray();
            for (JsonElement anArr : arr) {
                list.add(read(anArr));
            }
            return list;

        } else if (in.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            JsonObject obj = in.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> entitySet = obj.entrySet();

            for (Map.Entry<String, JsonElement> entry : entitySet) {
                map.put(entry.getKey(), read(entry.getValue()));
            }

            return map;

        } else if (in.isJsonPrimitive()) {
            JsonPrimitive prim = in.getAsJsonPrimitive();
            if (prim.isBoolean()) {
                return prim.getAsBoolean();
            } else if (prim.isString()) {
                return prim.getAsString();
            } else if (prim.isNumber()) {
                Number num = prim.getAsNumber();

                //Check the true data type.
                try {
                    // Integral values become a long; anything that does not parse as a long,
                    // such as 1.5, falls through to the double path.
                    return Long.parseLong(num.toString());
                } catch (NumberFormatException ignored) {
                }

                // An integer too large for a long also lands here and is kept only as a double's
                // approximation.
                return num.doubleValue();
            }

            return null;

        } else {
            // JSON null is not a primitive and lands here, so a null field becomes a null map
            // value and its key is kept.
            return null;
        }
    }

    @Override
    public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Only an object root fits the return type. An array or primitive root yields a List or
        // scalar, and the cast to Map throws ClassCastException.
        return (Map<String, Object>) this.read(json);
    }
}
