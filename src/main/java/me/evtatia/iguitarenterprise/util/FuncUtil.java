/*
 * Reads app-level values through the application instance: string resources and the app's own
 * version name and code. Both version getters query the PackageManager on every call and fall back
 * to "" or 0 when the lookup fails.
 */
package me.evtatia.iguitarenterprise.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;

public class FuncUtil {

    public static String getString(int resId) {
        return EvtaTiaEnterpriseApplication.getInstance().getString(resId);
    }

    /**
     * The manifest's versionName, or "" if the package cannot be read.
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * The manifest's versionCode, or 0 if the package cannot be read.
     */
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo() {
        EvtaTiaEnterpriseApplication app = EvtaTiaEnterpriseApplication.getInstance();
        try {
            // Flags 0 request only the basic package fields, which already include versionName and
            // versionCode.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
