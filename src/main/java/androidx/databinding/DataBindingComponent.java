package androidx.databinding;

/**
 * The app's binding component. Android's build writes this interface into each app that uses data
 * binding, with a getter for each binding adapter class; this app has none.
 */
public interface DataBindingComponent {
}
