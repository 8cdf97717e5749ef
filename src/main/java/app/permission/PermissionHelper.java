/*
 * Checks whether notifications and exact alarms are allowed and helps the user grant them, either
 * through the Android 13 runtime prompt or by opening a system settings screen. Each settings
 * opener starts an intent with FLAG_ACTIVITY_NEW_TASK and, if that throws, falls back to the app
 * details screen, which only logs its own failure. showPermissionDialog ties these together: its
 * type value picks both the message and the settings screen its confirm button opens. All methods
 * are static and keep no state.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import org.artsplanet.android.catminimemo.R;
import org.artsplanet.android.catminimemo.common.AlarmUtils;
import org.artsplanet.android.catminimemo.common.AnalyticsTracker;
import org.artsplanet.android.catminimemo.common.PermissionDialog;

public class PermissionHelper {
    // Notificationが許可されているか
    public static boolean isNotificationEnabled(final Context context){
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    // 正確なアラームスケジュールが許可されているか
    public static boolean isExactAlarmAllowed(final Activity activity){
        // The AlarmManager comes from the application context, and the yes/no decision is left to
        // AlarmUtils.
        AlarmManager alarmManager = (AlarmManager)activity.getApplication().getSystemService(Context.ALARM_SERVICE);
        return AlarmUtils.canScheduleExactAlarms(alarmManager);
    }

    // 通知設定を開く
    public static void openNotificationSettings(final Context context){
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", "org.artsplanet.android.catminimemo");
            // The dialog passes an application context, which cannot start an activity without
            // NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            // Any exception, such as no activity handling this action on a device, falls back to
            // the general app details screen.
            openAppDetailsSettings(context);
        }
    }

    // 正確なアラームスケジュールの設定を開く
    public static void openExactAlarmSettings(final Context context){
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            // Same fallback as for notification settings when the exact-alarm screen cannot be
            // opened.
            openAppDetailsSettings(context);
        }
    }

    // アプリの詳細設定を開く
    public static void openAppDetailsSettings(final Context context){
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            // This is the last fallback, so a failure here is only printed and the user sees
            // nothing.
            e.printStackTrace();
        }
    }

    // Android13以降のPOST_NOTIFICATIONSの許可を求める
    public static void requestNotificationPermission(final Activity activity){
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions return
        // without prompting.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)return;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives later in the activity's onRequestPermissionsResult with request
            // code 100; this call does not wait for it.
            ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.POST_NOTIFICATIONS },100);
        }
    }

    // 許可を取るダイアログ表示
    public static void showPermissionDialog(final Activity activity, final int type){
        View viewRequest = LayoutInflater.from(activity).inflate(R.layout.dialog_request_permission,null);
        final PermissionDialog dialog = new PermissionDialog(activity);
        dialog.setContent(viewRequest);

        TextView textMessage = viewRequest.findViewById(R.id.TextMessage);

        //許可の種類によってメッセージを変更する
        if(type == 1)textMessage.setText(R.string.request_notification);
        else if(type == 2)textMessage.setText(R.string.request_alarm_schedule);

        //閉じるボタンのリスナ
        viewRequest.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        //許可を求めるボタン押下時のリスナ
        viewRequest.findViewById(R.id.ButtonRequestPermission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type == 1) {// 通知の許可設定を開く
                    openNotificationSettings(activity.getApplicationContext());
                }
                else if(type == 2) {// アラームスケジュールの許可設定を開く
                    openExactAlarmSettings(activity.getApplicationContext());
                }
                // The dialog closes as soon as settings open, so callers must recheck
                // isNotificationEnabled or isExactAlarmAllowed afterwards.
                dialog.cancel();
            }
        });

        // 表示
        dialog.show();
        // Logged on every display, whatever the type.
        AnalyticsTracker.getInstance().trackEvent("dialog", "request_permission");
    }
}
