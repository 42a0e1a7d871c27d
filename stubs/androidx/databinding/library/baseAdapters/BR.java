/* Stand-in for androidx.databinding:adapters (not served): the ids of the base adapters library; it declares none but _all. */
package androidx.databinding.library.baseAdapters;

public class BR {
    public static final int _all = 0;
}
