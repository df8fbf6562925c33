/*
 * Abstract name and version pair; create returns the null-checked AutoValueLibraryVersion.
 */
package app.libraries;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class LibraryVersion
{
    public static LibraryVersion create(String libraryName, String version)
    {
        return new AutoValueLibraryVersion(libraryName, version);
    }

    public abstract String libraryName();

    public abstract String version();
}
