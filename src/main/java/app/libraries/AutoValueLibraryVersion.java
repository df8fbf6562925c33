/*
 * Immutable name and version pair, the concrete type returned by LibraryVersion.create. Both
 * values are null-checked at construction, so equals, hashCode and toString use them without
 * checks. Equality accepts any LibraryVersion with the same name and version, not only this class.
 */
package app.libraries;

public final class AutoValueLibraryVersion extends LibraryVersion {
  public final String libraryName;
  public final String version;

  public AutoValueLibraryVersion(String libraryName, String version) {
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    } else {
      this.libraryName = libraryName;
      if (version == null) {
        throw new NullPointerException("Null version");
      } else {
        this.version = version;
      }
    }
  }

  @Override
  public String libraryName() {
    return this.libraryName;
  }

  @Override
  public String version() {
    return this.version;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof LibraryVersion) {
      LibraryVersion other = (LibraryVersion)o;
      return this.libraryName.equals(other.libraryName()) && this.version.equals(other.version());
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Each field is mixed in by multiplying by 1000003 and then XOR-ing its hash, so equal pairs
    // hash alike and swapping name and version usually changes the hash.
    int h = 1;
    h *= 1000003;
    h ^= this.libraryName.hashCode();
    h *= 1000003;
    h ^= this.version.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
  }
}
