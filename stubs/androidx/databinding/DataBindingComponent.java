/*
 * Stand-in for the data-binding runtime's DataBindingComponent (androidx.databinding:databinding-runtime
 * is not served). The layouts here use no binding adapters, so it holds nothing.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
