/*
 * Stand-in for the game engine that hosts the JNI bridges (npaccount/jnisupport): loads the engine
 * stand-in library (stubs/native/engine) and binds a bridge class's static native callbacks to it,
 * so that what a bridge hands to the engine can be read back: the last call as
 * "shape|pointer|number|text|text", each call in order, and the number of calls.
 */
package standin.engine;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class EngineHost {
    private static boolean loaded;

    private EngineHost() {
    }

    /** Loads the engine library and binds every static native method of the bridge classes. */
    public static synchronized void attach(Class<?>... bridges) {
        if (!loaded) {
            System.loadLibrary("engine");
            loaded = true;
        }
        for (Class<?> bridge : bridges) {
            for (Method method : bridge.getDeclaredMethods()) {
                int modifiers = method.getModifiers();
                if (Modifier.isNative(modifiers) && Modifier.isStatic(modifiers)) {
                    bind(bridge, method.getName(), signature(method));
                }
            }
        }
    }

    private static String signature(Method method) {
        StringBuilder sb = new StringBuilder("(");
        for (Class<?> type : method.getParameterTypes()) {
            sb.append(descriptor(type));
        }
        return sb.append(')').append(descriptor(method.getReturnType())).toString();
    }

    private static String descriptor(Class<?> type) {
        if (type == void.class) return "V";
        if (type == long.class) return "J";
        if (type == int.class) return "I";
        if (type == boolean.class) return "Z";
        return "L" + type.getName().replace('.', '/') + ";";
    }

    private static native boolean bind(Class<?> bridge, String name, String signature);

    public static native int callCount();

    public static native String lastCall();

    /** The call with the index (0 the first, up to callCount - 1; the first 256 are kept), else null. */
    public static native String call(int index);
}
