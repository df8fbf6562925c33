/*
 * Builds component registrations that add a LibraryVersion to the container's set of versions. The
 * version is either a fixed name and version or a name whose version is read from the Context when
 * the component is created. The Context variant declares Context as a required dependency, which
 * lets buildVersion fetch it from the container.
 */
package app.libraries;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class ContextLibraryRegistrar {

    public static LibraryVersion resolve(String name, VersionExtractor extractor, ComponentContainer container) {
        return buildVersion(name, extractor, container);
    }

    /** Creates a {@link Component} that returns constant library name and version. */
    public static Component<?> createVersionComponent(String name, String version) {
        return Component.intoSet(LibraryVersion.create(name, version), LibraryVersion.class);
    }

    public static Component<?> createContextVersionComponent(String name, VersionExtractor<Context> extractor) {
        return Component.intoSetBuilder(LibraryVersion.class)
                .add(Dependency.required(Context.class))
                .factory(new ContextLibraryComponentFactory(name, extractor))
                .build();
    }

    public static LibraryVersion buildVersion(String name, VersionExtractor extractor,
                                              ComponentContainer container) {
        Context appContext = container.get(Context.class);
        // The extractor's result goes to LibraryVersion.create, which throws NullPointerException
        // if it is null.
        String version = extractor.extract(appContext);
        return LibraryVersion.create(name, version);
    }

    /**
     * Reads a version string from a dependency; buildVersion passes it the Context.
     */
    public interface VersionExtractor<T> {
        String extract(T context);
    }
}
