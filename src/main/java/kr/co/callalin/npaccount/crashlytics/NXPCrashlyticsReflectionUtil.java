/*
 * Reflection helpers that load a class by name and call a public method on an instance or
 * statically; both invoke paths go through invokeMethod.
 */
package kr.co.callalin.npaccount.crashlytics;

import androidx.annotation.NonNull;

public class NXPCrashlyticsReflectionUtil {
    /**
     * Returns null instead of throwing when the class is absent, so callers can test for null.
     */
    static Class forName(@NonNull String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    static Object invokeInstanceMethod(@NonNull Object instance, @NonNull String methodName, Class[] parameterTypes, Object... parameters) throws Exception {
        return invokeMethod(instance.getClass(), methodName, instance, parameterTypes, parameters);
    }

    static Object invokeStaticMethod(@NonNull String className, @NonNull String methodName, Class[] parameterTypes, Object... parameters) throws Exception {
        return invokeMethod(Class.forName(className), methodName, null, parameterTypes, parameters);
    }

    private static Object invokeMethod(@NonNull Class<?> classObject, @NonNull String methodName, Object instance, Class[] parameterTypes, Object... parameters) throws Exception {
        // getMethod finds only public methods, inherited ones included; a null instance makes it a
        // static call.
        return classObject.getMethod(methodName, parameterTypes).invoke(instance, parameters);
    }
}
