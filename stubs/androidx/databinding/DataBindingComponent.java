/* Stand-in for androidx.databinding:databinding-runtime (not served): the component that would hand instance binding adapters to bindings; this project's adapters are all static. */
package androidx.databinding;

public interface DataBindingComponent {
}
