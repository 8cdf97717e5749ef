/*
 * Robolectric tests for PermissionHelper's checks, requests, dialogs and settings openers, and for
 * the startup flow in MainActivity. Notifications are toggled through the notification manager
 * shadow, while exact alarms, granted permissions and SDK_INT are changed inside individual tests.
 * The helpers show a dialog and click one of its buttons, read the latest dialog's message, and
 * take the next started activity while checking its action and its NEW_TASK flag.
 */
package app.permission;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.provider.Settings.*;
import static app.permission.PermissionHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;

import org.artsplanet.android.catminimemo.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

// Each test starts on SDK 35 with notifications on and exact alarms refused.
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This shadow switches notifications on and off, and isNotificationEnabled reports whatever it
     * was last set to.
     */
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
    /**
     * A plain activity hosts the requests and dialogs in every test that does not launch
     * MainActivity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void startAsksForNotificationsAndShowsTheDialogTheStateCallsFor() {
        notifications.setNotificationsEnabled(false);
        // With notifications off, MainActivity's startup request is recorded with request code
        // 100, and dialog 1 shows the notification message.
        assertEquals(100, shadowOf(Robolectric.setupActivity(MainActivity.class)).getLastRequestedPermission().requestCode);
        assertEquals(app.getString(R.string.request_notification), message());
        notifications.setNotificationsEnabled(true);
        // A second launch with notifications on but exact alarms still refused shows dialog 2
        // instead.
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(app.getString(R.string.request_alarm_schedule), message());
    }

    @Test
    public void checksFollowTheSettingsAndAskOnlyWhileNotGranted() {
        assertTrue(isNotificationEnabled(app));
        notifications.setNotificationsEnabled(false);
        assertFalse(isNotificationEnabled(app));
        assertFalse(isExactAlarmAllowed(activity));
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertTrue(isExactAlarmAllowed(activity));
        // While the permission is granted, a request records nothing; after it is denied, the
        // request names POST_NOTIFICATIONS.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        requestNotificationPermission(activity);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(app).denyPermissions(POST_NOTIFICATIONS);
        requestNotificationPermission(activity);
        assertEquals(POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void androidBefore12AllowsExactAlarmsAndBefore13IsNotAsked() {
        notifications.setNotificationsEnabled(false);
        // Setting SDK_INT to API 30 makes exact alarms allowed and skips the notification request,
        // even though notifications are off.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        assertTrue(isExactAlarmAllowed(activity));
        requestNotificationPermission(activity);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void dialogIsRecordedAndItsButtonsOpenTheMatchingSettingsAndCloseIt() {
        // Close only dismisses the dialog, so no activity is started.
        click(1, R.id.ButtonClose);
        assertNull(shadowOf(app).getNextStartedActivity());
        click(1, R.id.ButtonRequestPermission);
        assertEquals(app.getPackageName(), started(ACTION_APP_NOTIFICATION_SETTINGS).getStringExtra(EXTRA_APP_PACKAGE));
        click(2, R.id.ButtonRequestPermission);
        started(ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        // get(2) reads the third AnalyticsTracker log entry, which must record the
        // request_permission event.
        assertEquals("dialog request_permission", ShadowLog.getLogsForTag("AnalyticsTracker").get(2).msg);
    }

    @Test
    public void settingsOpenersFallBackToAppDetailsWhoseFailureIsOnlyLogged() {
        // With activity checking on and no resolvable target, the app details opener starts
        // nothing and the failure is only logged.
        shadowOf(app).checkActivities(true);
        openAppDetailsSettings(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent details = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.getPackageName()));
        // Only app details resolves, so both openers fall back to it and start two details intents
        // in order.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(details, new ResolveInfo());
        openNotificationSettings(app);
        openExactAlarmSettings(app);
        started(ACTION_APPLICATION_DETAILS_SETTINGS);
        started(ACTION_APPLICATION_DETAILS_SETTINGS);
    }

    private String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextMessage)).getText().toString();
    }

    private void click(int type, int button) {
        showPermissionDialog(activity, type);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // Each button is expected to dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    private Intent started(String action) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        // The flags must equal NEW_TASK exactly, because the openers are also called here with the
        // application context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        return intent;
    }
}
