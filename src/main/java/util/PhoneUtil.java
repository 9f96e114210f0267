/*
 * Reads the device ID, subscriber ID and Wi-Fi MAC address from Android system services. Each
 * getter catches every exception, such as a missing permission, and valueOf turns a null answer
 * into an empty string, so a getter's result is never null.
 */
package util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 设备信息，取不到时为空字符串
 */
public class PhoneUtil {
    public static String getIMEi(Context context) {
        try {
            return valueOf(getTelephonyManager(context).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMSI(Context context) {
        try {
            return valueOf(getTelephonyManager(context).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMAC(Context context) {
        try {
            // Taken from the application context rather than the given one, as Android advises for
            // WifiManager.
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            return valueOf(wifiMgr.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
