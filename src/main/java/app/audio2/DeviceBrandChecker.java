package app.audio2;

import android.os.Build;

public class DeviceBrandChecker {

	/**
	 * Check if device is from Nokia or HMD
	 *
	 * @return true if Nokia or HMD, false otherwise
	 */
	public static boolean isNokiaOrHmd() {
		String brand = Build.BRAND;
		String manufacturer = Build.MANUFACTURER.toUpperCase();
		return brand.equalsIgnoreCase("NOKIA") || manufacturer.startsWith("HMD GLOBAL");
	}
}
