package android.databinding;

/**
 * Stands for the component interface the data-binding compiler generates. No layout uses an
 * instance binding adapter, so it declares no getters; DataBindingUtil only passes it through to
 * the bindings.
 */
public interface DataBindingComponent {
}
