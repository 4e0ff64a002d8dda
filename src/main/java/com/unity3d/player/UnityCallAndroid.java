/*
 * Exposes static, independent device and app queries. They are built on Android system services,
 * Build constants, and the Utils and DeviceUtils helpers. The only shared state is the cached
 * Vibrator. Several methods return null or an empty string instead of throwing when a lookup
 * fails.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;

import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class UnityCallAndroid {

    /**
     * This is fetched on the first DoVibrator call and reused on every later call.
     */
    private static Vibrator vibrator = null;

    public static void DoVibrator(int time){
        if (vibrator == null) {
            vibrator = (Vibrator) Utils.getApp().getSystemService(Context.VIBRATOR_SERVICE);
        }
        // time is passed as the vibration length in milliseconds.
        vibrator.vibrate(time);
    }

    public static String GetNetwork() {
        if(Utils.getApp() != null){
            ConnectivityManager connectivityManager = (ConnectivityManager) Utils.getApp()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // Having no active network and having one that is not connected both map to
            // "notReachable".
            if (activeNetInfo == null || !activeNetInfo.isConnected()) {
                return "notReachable";
            }

            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
        }

        // Reached when the app is unavailable or when the connected network is neither Wi-Fi nor
        // mobile.
        return "";
    }

    public static String GetState() {
        // This uses the JVM default locale, whereas GetCountry reads the locale from the app's
        // resource configuration, so the two can differ.
        return Locale.getDefault().getCountry();
    }

    //获取版本号
    public static int GetAndroidVersion(){
        return Build.VERSION.SDK_INT;
    }

    public static String GetDeviceId(){
        return DeviceUtils.getUniqueDeviceId();
    }

    public static String GetAppName(){
        try {
            PackageManager packageManager = Utils.getApp().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(Utils.getApp().getPackageName(), 0);
            // If the label is plain text rather than a resource, labelRes is 0 and getString
            // throws, so the method returns null through the catch.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return Utils.getApp().getResources().getString(labelRes);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static String GetPhoneBrand(){
        return Build.BRAND;
    }

    public static String GetPhoneModel(){
        return Build.MODEL;
    }

    public static String GetBuildVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String GetDeviceManu(){
        return Build.MANUFACTURER;
    }

    public static int GetWidth(){
        return Utils.getApp().getResources().getDisplayMetrics().widthPixels;
    }

    public static int GetHeight(){
        return Utils.getApp().getResources().getDisplayMetrics().heightPixels;
    }

    public static String GetProvider(){
        String provider = null;
        try{
            TelephonyManager tm = (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
            if(tm!=null){
                provider = tm.getNetworkOperatorName();
            }
        }catch(Exception e){
            LogUtils.e(e.getMessage());
        }
        // Null when the telephony service is missing or the lookup throws.
        return provider;
    }

    public static String GetCountry(){
        return Utils.getApp().getResources().getConfiguration().locale.getCountry();
    }

    public static String GetLanguage(){
        return Utils.getApp().getResources().getConfiguration().locale.getLanguage();
    }

    public static boolean IsTablet(){
        return DeviceUtils.isTablet();
    }

    public static boolean IsEmulator(){
        return DeviceUtils.isEmulator();
    }

    public static boolean IsDeviceRooted(){
        return DeviceUtils.isDeviceRooted();
    }

    public static String GetDeviceBoard(){
        // Returns the ABI list in Arrays.toString form, for example "[arm64-v8a, armeabi-v7a]".
        return Arrays.toString(Build.SUPPORTED_ABIS);
    }

    public static String GetMacAddress(){
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, compared ignoring case, is used, and the first
                // match decides the result.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return null;
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon, so bytes 0x0A and
                    // 0x1B give "0A:1B:".
                    mac.append(String.format("%02X:",b));
                }

                if (mac.length() > 0) {
                    // This drops the trailing colon, turning "0A:1B:" into "0A:1B". An empty
                    // address is left empty.
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Null when no wlan0 interface exists or when the enumeration throws.
        return null;
    }
}
