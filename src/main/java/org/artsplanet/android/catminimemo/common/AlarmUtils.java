/*
 * Answers whether exact alarms can be scheduled, deferring to the given AlarmManager only from API
 * 31 (S) onward.
 */
package org.artsplanet.android.catminimemo.common;

import android.app.AlarmManager;
import android.os.Build;

public class AlarmUtils {
    // Android 12未満は許可不要
    public static boolean canScheduleExactAlarms(final AlarmManager alarmManager){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S)return true;
        return alarmManager.canScheduleExactAlarms();
    }
}
