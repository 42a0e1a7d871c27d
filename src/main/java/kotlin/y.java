/*
 * Two static factories that return a Lazy by forwarding the initializer to z; b also passes the
 * chosen LazyThreadSafetyMode through unchanged.
 */
package kotlin;

import kotlin.jvm.u.a_2;

import org.jetbrains.annotations.NotNull;

@Metadata(bv = {1, 0, 3}, d1 = {"kotlin/z", "kotlin/a0"}, d2 = {}, k = 4, mv = {1, 5, 1})
public final class y extends a0 {
    private y() {
    }

    @NotNull
    public static <T> Lazy<T> c(@NotNull a_2<? extends T> initializer) {
        return z.c(initializer);
    }

    @NotNull
    public static <T> Lazy<T> b(@NotNull LazyThreadSafetyMode mode, @NotNull a_2<? extends T> initializer) {
        return z.b(mode, initializer);
    }
}
