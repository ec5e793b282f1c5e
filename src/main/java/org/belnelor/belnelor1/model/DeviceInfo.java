/*
 * Collects the device model, Android ID, app name, app version name and code, and GPS and cellular
 * capability when constructed. Static helpers keep version markers in the default
 * SharedPreferences. The "app_version" string is compared exactly by
 * savedAppVersionEqualsCurrentAppVersion. The integer previous version code is only ever raised,
 * by shouldCallGetChildAccounts. The remaining helpers read telephony type and Build.MODEL
 * directly.
 */
package org.belnelor.belnelor1.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.util.Utils;

public class DeviceInfo {

    private static final String KEY_PREVIOUS_APP_VERSION_CODE = "previous_version_code";
    // If the saved version code is at most this, getChildAccounts should be called
    private static final int VERSION_CODE_FOR_GET_CHILD_ACCOUNTS = 80;
    public String deviceName = Build.MODEL;
    public String deviceId;
    public String appName;
    public String appVersion;
    public int appVersionCode;
    public boolean hasGps;
    public boolean hasCell;

    /**
     * Build.MODEL values compared case-insensitively in isSixMonthFreeDevice.
     */
    private static final String[] SIX_MONTH_FREE_DEVICES = {"C14100"};

    public DeviceInfo(Context context) {
        this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // App name is from resource
        this.appName = context.getResources().getString(R.string.app_name);

        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        this.appVersion = (packageInfo == null ? "" : packageInfo.versionName);
        // If the package info cannot be read, the version name becomes "" and the code falls back
        // to VERSION_CODE_FOR_GET_CHILD_ACCOUNTS. That fallback is never newer than a missing
        // saved code, so shouldCallGetChildAccounts stores nothing for it.
        this.appVersionCode = (packageInfo == null ? VERSION_CODE_FOR_GET_CHILD_ACCOUNTS : packageInfo.versionCode);

        this.hasGps = Utils.deviceHasGps(context);
        this.hasCell = isCellPhone(context);
    }

    /*
     * True if the app on this device supports text message tracking; currently never.
     */
    public static boolean canTrackSms() {
        return false;
    }

    public static void saveAppVersionToPrefs(Context context, DeviceInfo deviceInfo) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("app_version", deviceInfo.appVersion);
        // commit writes synchronously, so the value is on disk before this method returns.
        edit.commit();
    }

    public static String getStoredAppVersionFromPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("app_version", "");
    }

    public static boolean savedAppVersionEqualsCurrentAppVersion(Context context, DeviceInfo deviceInfo) {
        String serializedVersion = getStoredAppVersionFromPrefs(context);
        // A missing stored value reads as "", so this is false on first run unless the current
        // version name is also "".
        return deviceInfo.appVersion.contentEquals(serializedVersion);
    }

    /**
     * Note this is different from savedAppVersionEqualsCurrentAppVersion.
     * <p/>
     * Checks the saved previous version code and stores the current one if it is newer.
     *
     * @return true if the saved previous version code is at most VERSION_CODE_FOR_GET_CHILD_ACCOUNTS
     */
    public static boolean shouldCallGetChildAccounts(Context context, DeviceInfo deviceInfo) {
        // A missing saved version code counts as VERSION_CODE_FOR_GET_CHILD_ACCOUNTS
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int previousVersionCode = prefs.getInt(KEY_PREVIOUS_APP_VERSION_CODE, VERSION_CODE_FOR_GET_CHILD_ACCOUNTS);

        boolean ret;
        // For example, with nothing saved, the previous code reads as 80, so this returns true. If
        // the app's code is 95, then 95 is saved, and the next call reads 95 and returns false.
        if (previousVersionCode <= VERSION_CODE_FOR_GET_CHILD_ACCOUNTS) {
            ret = true;
        } else {
            ret = false;
        }

        // Update pref version code only if newer version is higher
        if (deviceInfo.appVersionCode > previousVersionCode) {
            saveAppVersionCodeToPrefs(context, deviceInfo);
        }
        return ret;
    }

    private static void saveAppVersionCodeToPrefs(Context context, DeviceInfo deviceInfo) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt(KEY_PREVIOUS_APP_VERSION_CODE, deviceInfo.appVersionCode);
        edit.commit();
    }

    public static boolean isCellPhone(Context context) {
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE means the device has no telephony radio, so any other type counts as a
        // cell phone.
        return telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static boolean isSixMonthFreeDevice() {
        String model = Build.MODEL;
        for (String freeModel : SIX_MONTH_FREE_DEVICES) {
            if (freeModel.equalsIgnoreCase(model)) {
                return true;
            }
        }
        return false;
    }
}
