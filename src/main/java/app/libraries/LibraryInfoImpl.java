package app.libraries;

import java.util.Iterator;
import java.util.Set;

import app.components.ComponentDependency;
import app.components.ComponentLookup;
import app.components.ComponentSpec;

/**
 * The base string is formatted once, at construction. Registry versions are read on every call, so
 * versions registered later still appear.
 */
public class LibraryInfoImpl implements LibraryInfo {
    public final String baseInfo;
    public final VersionRegistry versionRegistry;

    public LibraryInfoImpl(Set<LibraryVersion> libraryVersionsBase, VersionRegistry versionRegistry) {
        this.baseInfo = formatBaseLibs(libraryVersionsBase);
        this.versionRegistry = versionRegistry;
    }

    public static LibraryInfo createInstance(ComponentLookup container) {
        return create(container);
    }

    public static ComponentSpec<LibraryInfo> component() {
        return ComponentSpec.builder(LibraryInfo.class).dependsOn(ComponentDependency.setOf(LibraryVersion.class)).factory(
                new VersionComponentFactory()).build();
    }

    public static LibraryInfo create(ComponentLookup container) {
        return new LibraryInfoImpl(container.getSet(LibraryVersion.class), VersionRegistry.getInstance());
    }

    /**
     * Joins the entries as "name/version" separated by single spaces, with no trailing space. For
     * example, {a/1, b/2} gives "a/1 b/2", and an empty set gives "". Order follows the set's
     * iteration order.
     */
    public static String formatBaseLibs(Set<LibraryVersion> versionsBase) {
        StringBuilder builder = new StringBuilder();
        Iterator<LibraryVersion> iterator = versionsBase.iterator();
        while (iterator.hasNext()) {
            LibraryVersion version = iterator.next();
            builder.append(version.libraryName()).append('/').append(version.version());
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    @Override
    public String getLibraryInfo() {
        // With no registry entries, baseInfo is returned alone and no separator space is added.
        if (versionRegistry.getVersions().isEmpty()) {
            return baseInfo;
        }
        String info = formatBaseLibs(versionRegistry.getVersions());
        return baseInfo + " " + info;
    }
}
