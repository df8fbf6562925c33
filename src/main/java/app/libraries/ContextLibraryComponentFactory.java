/*
 * Factory that, when the container builds the registered component, resolves a LibraryVersion by
 * passing the container's Context to the stored extractor under the stored name.
 */
package app.libraries;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class ContextLibraryComponentFactory implements ComponentFactory {
    public final String name;
    public final ContextLibraryRegistrar.VersionExtractor extractor;

    public ContextLibraryComponentFactory(String name, ContextLibraryRegistrar.VersionExtractor extractor) {
        this.name = name;
        this.extractor = extractor;
    }

    @Override
    public final Object create(ComponentContainer container) {
        return ContextLibraryRegistrar.resolve(name, extractor, container);
    }
}
