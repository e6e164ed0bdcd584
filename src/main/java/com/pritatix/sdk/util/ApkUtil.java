/*
 * Asks the PackageManager about packages: this app's version name, or whether another package is
 * installed. A missing package gives an empty string or false instead of an exception.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean hasInstallApp(Context context, String packageName) {
        try {
            // Only whether this lookup throws matters; the PackageInfo it returns is discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
