package app.libraries;

import kotlin.KotlinVersion;

/** Provides the runtime version string, or null when the runtime classes are missing. */
public final class RuntimeVersionProvider {

  /**
   * Only a missing class maps to null. Any other error from toString propagates.
   */
  public static String getRuntimeVersion() {
    try {
      return KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError ex) {
      return null;
    }
  }
}
