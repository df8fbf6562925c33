/*
 * Factory used by LibraryInfoImpl.component(); each create call builds a new user-agent publisher
 * from the given container.
 */
package app.libraries;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class VersionComponentFactory implements ComponentFactory
{

    public VersionComponentFactory()
    {
    }

    @Override
    public final Object create(ComponentContainer componentcontainer)
    {
        return LibraryInfoImpl.createInstance(componentcontainer);
    }
}
