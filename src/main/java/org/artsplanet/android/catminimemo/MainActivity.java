/*
 * On creation, requests the notification permission, then shows permission dialog 1 when
 * notifications are disabled, or dialog 2 when only exact alarms are refused.
 */
package org.artsplanet.android.catminimemo;

import android.app.Activity;
import android.os.Bundle;

import static app.permission.PermissionHelper.*;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestNotificationPermission(this);
        if(!isNotificationEnabled(this))showPermissionDialog(this, 1);
        else if(!isExactAlarmAllowed(this))showPermissionDialog(this, 2);
    }
}
