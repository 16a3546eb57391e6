package androidx.databinding;

/**
 * The component that bindings are given. The layouts use no binding adapters that need one, so
 * it has no members.
 */
public interface DataBindingComponent {
}
