/*
 * Static set helpers that only forward: k, m, q, r and u pass their arguments to d1, while f hands
 * its single element to c1. The private constructor blocks instances, and m alone promises a
 * HashSet rather than a plain Set.
 */
package kotlin.collections;

import java.util.HashSet;
import java.util.Set;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

@Metadata(bv = {1, 0, 3}, d1 = {"kotlin/collections/c1", "kotlin/collections/d1", "kotlin/collections/e1"}, d2 = {}, k = 4, mv = {1, 5, 1})
public final class b1 extends e1 {
    private b1() {
    }

    @NotNull
    public static <T> Set<T> k() {
        return d1.k();
    }

    @NotNull
    public static <T> HashSet<T> m(@NotNull T... elements) {
        return d1.m(elements);
    }

    @NotNull
    public static <T> Set<T> q(@NotNull T... elements) {
        return d1.q(elements);
    }

    @NotNull
    public static <T> Set<T> f(T element) {
        return c1.f(element);
    }

    @NotNull
    public static <T> Set<T> r(@NotNull Set<? extends T> set) {
        return d1.r(set);
    }

    @NotNull
    public static <T> Set<T> u(@NotNull T... elements) {
        return d1.u(elements);
    }
}
