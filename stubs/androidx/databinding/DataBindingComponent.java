// Stand-in for the interface the data-binding compiler generates for an app (no such compiler runs
// in this Maven build); the app declares no binding adapters, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
