/*
 * Returns the SIM's ISO country code in upper case, so "us" becomes "US", read from the
 * TelephonyManager through the application context.
 */
package net.mileren.chaino.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import net.mileren.chaino.ChainoApp;

public class SimUtils {

    public static String getSimCountryCode() {
        TelephonyManager telephonyManager = (TelephonyManager) ChainoApp.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceCountryCode = telephonyManager.getSimCountryIso();
        return deviceCountryCode.toUpperCase();
    }
}
