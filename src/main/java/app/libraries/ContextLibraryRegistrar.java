package app.libraries;

import android.content.Context;

import app.components.ComponentDependency;
import app.components.ComponentLookup;
import app.components.ComponentSpec;

public class ContextLibraryRegistrar {

    public static LibraryVersion resolve(String name, VersionExtractor extractor, ComponentLookup container) {
        return buildVersion(name, extractor, container);
    }

    /** Creates a {@link ComponentSpec} that returns constant library name and version. */
    public static ComponentSpec<?> createVersionComponent(String name, String version) {
        return ComponentSpec.constant(LibraryVersion.create(name, version), LibraryVersion.class);
    }

    /**
     * Contributes one entry to the LibraryVersion set. Context is declared as required because
     * buildVersion reads it from the container.
     */
    public static ComponentSpec<?> createContextVersionComponent(String name, VersionExtractor<Context> extractor) {
        return ComponentSpec.setBuilder(LibraryVersion.class)
                .dependsOn(ComponentDependency.required(Context.class))
                .factory(new ContextLibraryComponentFactory(name, extractor))
                .build();
    }

    /**
     * The extractor must return a non-null string. A null version makes LibraryVersion.create
     * throw NullPointerException.
     */
    public static LibraryVersion buildVersion(String name, VersionExtractor extractor,
                                              ComponentLookup container) {
        Context appContext = container.get(Context.class);
        String version = extractor.extract(appContext);
        return LibraryVersion.create(name, version);
    }

    public interface VersionExtractor<T> {
        String extract(T context);
    }
}
