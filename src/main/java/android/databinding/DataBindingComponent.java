package android.databinding;

/**
 * Generated per app: the component handed to bindings for binding adapters that are instance
 * methods. The app's adapters are all static, so it declares no getters.
 */
public interface DataBindingComponent {
}
