/*
 * Answers network questions from system services: whether an active network is connected, whether
 * the connection seems usable, and a coarse 2G/3G class of the mobile network type.
 * isConnectionReasonable combines the mock-location setting with getNetworkClass.
 */
package com.galteren.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetworkHelper 
{
    /**
     * Holds the last result of verifyConnection and is overwritten on each call.
     */
    private static boolean isConnected=false;
    public static boolean verifyConnection(Context context)
    {
        ConnectivityManager connectivitymanager=(ConnectivityManager) 
            context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo=connectivitymanager.getActiveNetworkInfo();
        // No active network yields false; otherwise the network must be both available and
        // connected.
        isConnected=(networkinfo!=null 
            && networkinfo.isAvailable() && networkinfo.isConnected());
        Log.v("Network state : ",""+isConnected);
        return isConnected;
    }
    
    public static boolean isConnectionReasonable(Context context)
    {
    	boolean isReasonable = false;
        int tryMockLocation = 0;
        try
        {
            // If the setting cannot be read the value stays 0, which counts as mock locations off.
            tryMockLocation = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        }
        catch (Exception e) { }
        
        // Mock locations on, or a 2G class, make the connection unreasonable; anything else is
        // reasonable, including "Unknown". E.g. EDGE maps to 2G and gives false, while LTE is not
        // listed, maps to Unknown and gives true.
        if (tryMockLocation == 1)
        	isReasonable = false;
        else if (getNetworkClass(context).equals("2G"))
        	isReasonable = false;
        else
        	isReasonable = true;
        
        return isReasonable;
    }
    
    public static String getNetworkClass(Context context)
    {
    	TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only the type constants listed below are classified; any other value falls to the
        // default.
        int networkType = telephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "3G";
            default:
                return "Unknown";
        }
    }
}
