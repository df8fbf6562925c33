package app.libraries;

import app.components.ComponentCreator;
import app.components.ComponentLookup;

/**
 * Defers version extraction until the container builds the component. At that point the required
 * Context can be looked up.
 */
public final class ContextLibraryComponentFactory implements ComponentCreator {
    public final String name;
    public final ContextLibraryRegistrar.VersionExtractor extractor;

    public ContextLibraryComponentFactory(String name, ContextLibraryRegistrar.VersionExtractor extractor) {
        this.name = name;
        this.extractor = extractor;
    }

    @Override
    public final Object create(ComponentLookup container) {
        return ContextLibraryRegistrar.resolve(name, extractor, container);
    }
}
