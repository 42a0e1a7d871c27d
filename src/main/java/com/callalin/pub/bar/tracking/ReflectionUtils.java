/*
 * Calls public methods and reads public fields of classes looked up by name at run time, so
 * callers can reach a class that may not be present. Every entry point ends in getFieldValue or
 * invokeMethod, and both turn any lookup, access or invocation exception into null, which looks
 * the same as a real null or void result.
 */
package com.callalin.pub.bar.tracking;

public class ReflectionUtils
{
    public static Object invokeMethodIfTargetNotNull(Object target, String className, String methodName, Class<?>[] parameterTypes, Object... values)
    {
        if(target == null)
        {
            return null;
        }

        return invokeMethod(className, methodName, target, parameterTypes, values);
    }

    public static Object getStaticFieldValue(String className, String fieldName)
    {
        return getFieldValue(className, fieldName, null);
    }

    public static Object getFieldValue(String className, String fieldName, Object object)
    {
        try
        {
            Class<?> clazz = Class.forName(className);
            return clazz.getField(fieldName).get(object);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static Object invokeMethod(String className, String methodName, Object object, Class<?>[] parameterTypes, Object... values)
    {
        try
        {
            // getMethod finds only public methods, inherited ones included, whose parameter types
            // match exactly; passing a null object is what makes the call static.
            return Class.forName(className).getMethod(methodName, parameterTypes).invoke(object, values);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes, Object... values)
    {
        return invokeMethod(className, methodName, null, parameterTypes, values);
    }
}
