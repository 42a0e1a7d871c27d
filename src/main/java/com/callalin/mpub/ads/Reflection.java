package com.callalin.mpub.ads;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

class Reflection {

    static Object createDefaultInstance(String clsName) {
        Class cls = forName(clsName);
        return createDefaultInstance(cls);
    }

    static Object createDefaultInstance(Class cls) {
        try {
            return cls.newInstance();
        } catch (Throwable t) {
            return null;
        }
    }

    static Object createInstance(String clsName, Class[] parameterTypes, Object... args) {
        try {
            Class cls = Class.forName(clsName);
            Constructor ctor = cls.getConstructor(parameterTypes);
            return ctor.newInstance(args);
        } catch (Throwable t) {
            return null;
        }
    }

    static Class forName(String clsName) {
        try {
            return Class.forName(clsName);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    static Object invokeInstanceMethod(Object instance, String methodName, Class[] parameterTypes, Object... args) throws Exception {
        Class cls = instance.getClass();
        return invokeMethod(cls, methodName, instance, parameterTypes, args);
    }

    static Object invokeMethod(Class cls, String methodName, Object instance, Class[] parameterTypes, Object... args) throws Exception {
        Method method = cls.getMethod(methodName, parameterTypes);
        if (method == null) {
            return null;
        }
        return method.invoke(instance, args);
    }

    static Object invokeStaticMethod(String clsName, String methodName, Class[] parameterTypes, Object... args) throws Exception {
        Class cls = Class.forName(clsName);
        return invokeMethod(cls, methodName, null, parameterTypes, args);
    }

    static Object readEnumConstants(String clsName, String constantName) throws Exception {
        Class cls = forName(clsName);
        if (cls == null) {
            return null;
        }
        return Enum.valueOf(cls, constantName);
    }

    static Object readField(String clsName, String fieldName) throws Exception {
        return readField(clsName, fieldName, null);
    }

    static Object readField(String clsName, String fieldName, Object instance) throws Exception {
        Class cls = forName(clsName);
        if (cls == null) {
            return null;
        }
        Field field = cls.getField(fieldName);
        if (field == null) {
            return null;
        }
        return field.get(instance);
    }
}
