package com.tallevan.sehatkahani.utils;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * A power save helper class to help in checking Power save mode of the mobile device.
 */
public class PowerSaveHelper {
    /**
     * Returns true if power save mode is on otherwise false.
     * @param context The context of the caller activity.
     * @return Returns true if power save mode is on otherwise false.
     */
    public static boolean isPowerSaveModeOn(Context context) {
        // Power save mode can only be read from API 21, so older devices and any failure report
        // false.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return powerManager.isPowerSaveMode();
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
