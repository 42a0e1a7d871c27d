package com.callalin.core.requestpostman.result;

import com.callalin.core.util.NXJsonUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the models the servers answer with: their public fields as a map (nested models and
 * lists of them become maps and lists too), and as JSON in toString.
 */
public class NXClassInfo {

    /**
     * Walks from the runtime class up to Object, but not Object itself, so inherited public fields
     * are included. When a subclass and a superclass have fields with the same name, the subclass
     * field wins because the first name seen is kept.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Skips static fields, non-public fields and compiler-generated ones such as an
                // inner class's reference to its outer instance.
                if (Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers) || field.isSynthetic()
                        || map.containsKey(field.getName())) {
                    continue;
                }
                try {
                    map.put(field.getName(), toMapValue(field.get(this)));
                } catch (IllegalAccessException e) {
                    // public fields are always readable
                }
            }
        }
        return map;
    }

    /**
     * Nested models become maps and any Collection becomes a list, recursively. Maps, arrays and
     * other values are returned as they are.
     */
    private static Object toMapValue(Object value) {
        if (value instanceof NXClassInfo) {
            return ((NXClassInfo) value).toMap();
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toMapValue(item));
            }
            return list;
        }
        return value;
    }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
