/*
 * Checks whether the package named by LG_PACKAGE is present, in one of two ways. One scans the
 * list of installed applications; the other looks the package up directly and compares its
 * versionCode with MIN_LG_VERSION.
 */
package app.cards;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class LgWorldChecks {
	public static final String LG_PACKAGE = "com.lge.lgworld";
    public static final int MIN_LG_VERSION = 2020;

	public static boolean hasLgWorldInstalled(final Context context) {
		final PackageManager pm = context.getPackageManager();
		final List<ApplicationInfo> pkgList = pm
				.getInstalledApplications(0);
		boolean installed = false;
		for (int i = 0; i < pkgList.size(); i++) {
			if (LG_PACKAGE.equals(pkgList.get(i).packageName)) {
				installed = true;
				break;
			}
		}
		return installed;
	}
	/**
	 * Any exception, including NameNotFoundException for a missing package, leaves the result
	 * false. A versionCode of 2020 or more gives true.
	 */
	public static boolean isLgWorldVersionSupported(final Context context) {
		final PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			final PackageInfo pi = pm.getPackageInfo(LG_PACKAGE, 0);
			if (pi == null) {
				throw new PackageManager.NameNotFoundException();
			}
			if (pi.versionCode >= MIN_LG_VERSION) {
				installed = true;
			}

		} catch (Exception e) {
		}
		return installed;
	}
}
