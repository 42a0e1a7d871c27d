/*
 * Static entry points behind a private constructor, each passing its generic arguments unchanged
 * to b_2 or c_2 and returning that result: g and q go to b_2, and O goes to c_2. The class adds no
 * logic of its own.
 */
package kotlin.a2;

import java.util.Comparator;

import kotlin.Metadata;
import kotlin.SinceKotlin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = {1, 0, 3}, d1 = {"kotlin/a2/b", "kotlin/a2/c", "kotlin/a2/d"}, d2 = {}, k = 4, mv = {1, 5, 1})
public final class a_2 extends d_2 {
    private a_2() {
    }

    public static <T extends Comparable<?>> int g(@Nullable T a, @Nullable T b) {
        return b_2.g(a, b);
    }

    @NotNull
    public static <T extends Comparable<? super T>> Comparator<T> q() {
        return b_2.q();
    }

    @SinceKotlin(version = "1.1")
    @NotNull
    public static <T extends Comparable<? super T>> T O(@NotNull T a, @NotNull T b) {
        return c_2.O(a, b);
    }
}
