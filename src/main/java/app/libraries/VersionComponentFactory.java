package app.libraries;

import app.components.ComponentCreator;
import app.components.ComponentLookup;

/**
 * Stateless bridge from the component container to LibraryInfoImpl.createInstance.
 */
public final class VersionComponentFactory implements ComponentCreator
{

    public VersionComponentFactory()
    {
    }

    @Override
    public final Object create(ComponentLookup componentcontainer)
    {
        return LibraryInfoImpl.createInstance(componentcontainer);
    }
}
