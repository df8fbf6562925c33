/*
 * Holds a Context together with its package name, read once at construction, and a shared logger
 * tagged SplitInstallInfoProvider.
 */
package splitinstall;

import android.content.Context;

import common.Logger;

public final class PackageContext {

  public static final Logger LOGGER = new Logger("SplitInstallInfoProvider");
  public final Context context;
  public final String packageName;

  public PackageContext(Context context) {
    this.context = context;
    this.packageName = context.getPackageName();
  }

}
