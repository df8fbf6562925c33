package app.libraries;

import app.runtime.RuntimeVersion;

/** Provides the runtime version string, or null when the runtime classes are missing. */
public final class RuntimeVersionProvider {

  /**
   * Only a missing class maps to null. Any other error from toString propagates.
   */
  public static String getRuntimeVersion() {
    try {
      return RuntimeVersion.CURRENT.toString();
    } catch (NoClassDefFoundError ex) {
      return null;
    }
  }
}
