/*
 * On each get, asks the wrapped ContextSupplier for a Context and wraps it in a new
 * PackageContext; a non-Context result fails the cast.
 */
package splitinstall;

import android.content.Context;

import common.ContextSupplier;

public final class PackageContextProvider implements ContextSupplier {
    public final ContextSupplier contextProvider;

    public PackageContextProvider(ContextSupplier contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        Context context = (Context) contextProvider.get();
        return new PackageContext(context);
    }
}
