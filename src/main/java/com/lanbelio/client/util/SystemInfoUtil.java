/*
 * Answers questions about the device: fields of Build, a device id, the Wi-Fi MAC, the active
 * network and free storage. The two network checks share activeNetwork, which asks the
 * ConnectivityManager through the application instance, and getNetWork sorts its answer into the
 * three NETWORK_ constants.
 */
package com.lanbelio.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.lanbelio.client.MainApplication;

import java.io.File;

/**
 * Device facts: brand, model, system version, network state, free storage.
 */
public class SystemInfoUtil {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    /** No phone id is read (it needs a privileged permission): the device uuid stands for it. */
    public static String getPhoneImei(Context context) {
        return new DeviceUuidFactory(context).getDeviceUuid().toString();
    }

    public static String getWifiMac(Context context) {
        try {
            // Every failure path yields an empty string: no WifiManager, no connection info, a
            // null MAC, or a RuntimeException from the system call.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no ConnectivityManager or no active network; both callers treat that
        // as no connection.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** NETWORK_NONE, NETWORK_WIFI or NETWORK_MOBILE. */
    public static int getNetWork() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi counts as NETWORK_MOBILE, an Ethernet link for
        // example.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    /** Free bytes on the external storage, else on the data folder. */
    public static long getExternalStorageFree() {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        try {
            StatFs stat = new StatFs(dir.getPath());
            // Free bytes are available blocks times block size; for example, 1,000,000 blocks of
            // 4096 bytes give 4,096,000,000 bytes.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (RuntimeException e) {
            // If StatFs fails, the usable-space figure of the same folder is returned instead.
            return dir.getUsableSpace();
        }
    }
}
