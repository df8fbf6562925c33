/*
 * Publishes a user-agent string of name/version tokens separated by spaces. The component from
 * component() depends on the full set of LibraryVersion entries, and its factory calls
 * createInstance, which builds an instance from that set and the VersionRegistry singleton. The
 * set is formatted once, at construction, while registry versions are formatted on each
 * getUserAgent call and appended.
 */
package app.libraries;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.UserAgentPublisher;

public class LibraryInfoImpl implements UserAgentPublisher {
    public final String baseInfo;
    public final VersionRegistry versionRegistry;

    public LibraryInfoImpl(Set<LibraryVersion> libraryVersionsBase, VersionRegistry versionRegistry) {
        this.baseInfo = formatBaseLibs(libraryVersionsBase);
        this.versionRegistry = versionRegistry;
    }

    public static UserAgentPublisher createInstance(ComponentContainer container) {
        return create(container);
    }

    public static Component<UserAgentPublisher> component() {
        return Component.builder(UserAgentPublisher.class).add(Dependency.setOf(LibraryVersion.class)).factory(
                new VersionComponentFactory()).build();
    }

    public static UserAgentPublisher create(ComponentContainer container) {
        return new LibraryInfoImpl(container.setOf(LibraryVersion.class), VersionRegistry.getInstance());
    }

    /**
     * A set holding a/1 and b/2 gives "a/1 b/2", in the set's iteration order; an empty set gives
     * an empty string.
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
    public String getUserAgent() {
        // With no registered versions, only the base string is returned, so no trailing space is
        // added.
        if (versionRegistry.getVersions().isEmpty()) {
            return baseInfo;
        }
        String info = formatBaseLibs(versionRegistry.getVersions());
        return baseInfo + " " + info;
    }
}
