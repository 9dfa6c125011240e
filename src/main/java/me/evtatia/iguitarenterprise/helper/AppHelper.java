/*
 * Picks per-build branding by comparing the running package name with three fixed package names,
 * each check reading the name from the application instance. Since the names differ, at most one
 * check matches, and packages matching none fall back to defaults.
 */
package me.evtatia.iguitarenterprise.helper;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;

public class AppHelper {

    /**
     * 判断是否是儿童版
     */
    public static final boolean isChildrenMusician() {
        return "com.elvitro.children".equals(EvtaTiaEnterpriseApplication.getInstance().getPackageName());
    }

    /**
     * 判断是否是zjan版
     */
    public static final boolean isZJAN() {
        return "com.elvitro.zjan".equals(EvtaTiaEnterpriseApplication.getInstance().getPackageName());
    }

    /**
     * 水果盒子
     */
    public static final boolean isFruitBox() {
        return "com.elvitro.fruitbox".equals(EvtaTiaEnterpriseApplication.getInstance().getPackageName());
    }

    /**
     * 是否需要离线机构码
     */
    public static final boolean needOrganizationCodeOffLine() {
        // Offline organization codes exist only for these two builds; getOrganizationCode returns
        // an empty string for every other package.
        return isZJAN() || isFruitBox();
    }

    /**
     * 离线机构码
     */
    public static final String getOrganizationCode() {
        if (isZJAN()) return "999999";
        if (isFruitBox()) return "111111";
        return "";
    }

    public static final String getAppName() {
        int appNameResId;
        // Unmatched packages get the generic app name, whereas the logo, launcher icon and cache
        // root fall back to the children resources.
        if (isZJAN()) appNameResId = R.string.app_name_zjan;
        else if (isFruitBox()) appNameResId = R.string.app_name_fruit_box;
        else if (isChildrenMusician()) appNameResId = R.string.app_name_children;
        else appNameResId = R.string.app_name;

        return EvtaTiaEnterpriseApplication.getInstance().getResources().getString(appNameResId);
    }

    /*
    logo
     */
    public static final int getLogoIcon() {
        if (isZJAN()) return R.mipmap.icon_logo_ukelele;
        if (isFruitBox()) return R.mipmap.icon_logo_fruit_box;
        return R.mipmap.icon_logo_children;
    }

    /*
    APP icon
     */
    public static final int getAppIcon() {
        if (isZJAN()) return R.mipmap.ic_launcher_zjan;
        if (isFruitBox()) return R.mipmap.ic_launcher_fruit_box;
        return R.mipmap.ic_launcher_children;
    }

    /*
    分享
     */
    public static final String getShareHerf() {
        // Returns the same share address for every build.
        if (isZJAN()) ;
        return "http://musicapp.example";
    }

    /*
    缓存文件根目录
     */
    public static final String getCachFileRoot() {
        // Root directory name for cached files, chosen per build.
        if (isZJAN()) return "evtatia_zjan";
        if (isFruitBox()) return "evtatia_fruit_box";
        return "evtatia_children";
    }

}
