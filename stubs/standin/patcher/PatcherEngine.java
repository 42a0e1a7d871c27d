/*
 * Stand-in for the game engine's view of its patcher library (stubs/native/patcher, libpatcher,
 * which NXPatcher loads and whose JNI functions are JavaNXPatcher's native callbacks): reads back
 * what the engine got, each call as "name(argument, ...)" in the order it came.
 */
package standin.patcher;

import java.util.ArrayList;
import java.util.List;

public final class PatcherEngine {
    static {
        // the library NXPatcher loads (the same one, where it already has)
        System.loadLibrary("patcher");
    }

    private PatcherEngine() {
    }

    public static native int callCount();

    /** The call with the index (0 the first, up to callCount - 1; the first 1024 are kept), else null. */
    public static native String call(int index);

    /** The calls from the index on. */
    public static List<String> since(int from) {
        List<String> got = new ArrayList<>();
        for (int i = from, n = callCount(); i < n; i++) {
            got.add(call(i));
        }
        return got;
    }
}
