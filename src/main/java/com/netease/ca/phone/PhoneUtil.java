/*
 * Static helpers that read the OS release and, through TelephonyManager, the device ID, logging
 * both, plus a private SDK parser the static initializer runs when the class loads.
 */
package com.netease.ca.phone;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.netease.ca.log.Logger;

public final class PhoneUtil {

    static {
        PhoneUtil.getSdkVersion();
    }

    /**
     * 获取系统版本
     */
    public static String getOsVersion() {
        String osVersion = Build.VERSION.RELEASE;
        Logger.error("PhoneUtil", osVersion);
        return osVersion;

    }

    /**
     * 获取Imie号码
     */
    public static String getDeviceId(Context mContext) {
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        Logger.error("PhoneUtil", deviceId);

        return deviceId;
    }

    /**
     * 获取SDK版本，解析失败时返回5
     */
    private static int getSdkVersion() {
        // Build.VERSION.SDK is a string; one that does not parse gives 5.
        try {
            return Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            return 5;
        }
    }

}
