/*
 * Reads this app's package name and version name, along with values from the application meta-data
 * declared in the manifest. Each named getter for the game ID, key, base URL, version and channel
 * is a thin wrapper over getMetaString or getMetaInt, which both load the meta-data bundle and
 * read one key. A missing string key gives null and a missing int key gives 0, and a failed
 * package lookup is printed and yields null or 0.
 */
package com.example.qi.wan.game.xy_365_base.uitl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoUtil {
    //AndroidManifest中配置取值方法
    public static String getPackageName(Context context){
        PackageInfo packageInfo;
        try {
            // Flags of 0 ask for only the basic PackageInfo, which is enough for the package name.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return packageInfo.packageName;
    }

    public static String getGameId(Context context) {
       return getMetaString(context, "GameID");
    }

    public static String getGameKey(Context context) {
        return getMetaString(context,"GameKey");
    }

    public static String getLineAppId(Context context) {
        // The value is read as an int and then turned into text, so an absent key yields "0"
        // rather than null.
        return getMetaInt(context,"LineAppId")+"";
    }

    public static String getBaseUrl(Context context) {
        return getMetaString(context, "BaseUrl");
    }

    public static String getVersionName(Context context){
        PackageInfo packageInfo;
        // The version is looked up under the package name returned by getPackageName.
        String packageName = getPackageName(context);
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return packageInfo.versionName;
    }

    public static String getSevenPlayGameVersion(Context context) {
        return getMetaString(context, "SEVEN_PLAY_GAME_VERSION");
    }

    public static String getSevenPlayChannel(Context context) {
        return getMetaString(context, "SEVEN_PLAY_CHANNEL");
    }

    public static int getMetaInt(Context context, String key) {
        int code = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA makes the returned ApplicationInfo carry the manifest meta-data
            // bundle, which is otherwise left unfilled.
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // 这里的KEY要与AndroidManifest中配置的一致
            code = applicationInfo.metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * A Bundle returns null from getString when the stored value is not a string, so numeric
     * manifest values must be read through getMetaInt instead.
     */
    public static String getMetaString(Context context, String key) {
        String code = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // 这里的KEY要与AndroidManifest中配置的一致
            code = applicationInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }
}
