/*
 * Robolectric tests for SDKNotification's local notifications, which are scheduled with
 * AlarmManager, remembered by id in the shared preferences named by
 * LocalNotificationHelper.ALARM_ACTION, and posted through NotificationManager when the alarm's
 * broadcast arrives. launch builds a fresh activity and the alarm and notification shadows; notice
 * builds the JSON that addLocalNotification takes, kept reads the remembered ids and fire delivers
 * the next alarm. Further tests cover the enabled check, the Play services repair and the path of
 * the FCM token to the script.
 */
package com.quanoria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quanoria.game.sdk.bridge.SDKDevice;
import com.quanoria.game.sdk.bridge.SDKNotification;
import com.quanoria.game.sdk.notification.LocalNotificationHelper;
import com.quanoria.game.sdk.notification.MyFirebaseMessagingService;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SDKNotificationTest {

    /**
     * Epoch seconds one hour ahead, fixed once for the class; the JSON timestamp is in seconds
     * while AlarmManager counts milliseconds, so a timestamp of 5,000 must give a trigger at
     * 5,000,000.
     */
    private static final long IN_AN_HOUR = System.currentTimeMillis() / 1000 + 3600;

    private AppActivity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void launch() {
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        activity = Robolectric.setupActivity(AppActivity.class);
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        notifications = shadowOf(activity.getSystemService(NotificationManager.class));
    }

    /**
     * The field roles, as the first test shows: title becomes the notification's title, body its
     * text and subtitle its sub-text, while repeat picks the alarm's interval.
     */
    private static String notice(String id, String repeat, String title) throws Exception {
        return new JSONObject().put("id", id).put("timestamp", IN_AN_HOUR).put("repeat", repeat)
                .put("title", title).put("subtitle", "Daily gift").put("body", "Come back").toString();
    }

    /**
     * Mode 0 is MODE_PRIVATE; the keys are the ids SDKNotification keeps so that it can schedule
     * them again later.
     */
    private Set<String> kept() {
        return activity.getSharedPreferences(LocalNotificationHelper.ALARM_ACTION, 0).getAll().keySet();
    }

    /**
     * Fires the earliest alarm, then idles the main looper so the broadcast is handled and the
     * notification posted before the first one is read.
     */
    private Notification fire() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        return notifications.getAllNotifications().get(0);
    }

    @Test
    public void localNotificationIsScheduledAndShowsWhenItFires() throws Exception {
        SDKNotification.addLocalNotification(notice("7", "daily", "Energy is full"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(IN_AN_HOUR * 1000, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(Set.of("7"), kept());

        Notification shown = fire();
        assertEquals(List.of("Energy is full", "Come back", "Daily gift"), List.of(
                shown.extras.getString(Notification.EXTRA_TITLE), shown.extras.getString(Notification.EXTRA_TEXT),
                shown.extras.getString(Notification.EXTRA_SUB_TEXT)));
        assertEquals(AppActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // After firing, the next alarm lies one interval after the first trigger, and tapping the
        // notification opens AppActivity.
        assertEquals(IN_AN_HOUR * 1000 + AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void addingAnIdAgainShowsTheNewText() throws Exception {
        SDKNotification.addLocalNotification(notice("3", "", "Old"));
        SDKNotification.addLocalNotification(notice("3", "weekly", "New"));
        // The second add replaces the first instead of adding an alarm, and its weekly repeat and
        // new title win.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms.peekNextScheduledAlarm().getIntervalMs());
        assertEquals("New", fire().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void monthlyAndYearlyNotificationsComeBackAMonthAndAYearLater() throws Exception {
        SDKNotification.addLocalNotification(notice("4", "monthly", "Monthly pass"));
        long month = alarms.peekNextScheduledAlarm().getIntervalMs();
        // The bounds accept any month length from 28 to 31 days, with an hour of margin either
        // way, so the check holds in whichever month it runs and across a clock change.
        assertTrue(month + "", month >= 28 * AlarmManager.INTERVAL_DAY - AlarmManager.INTERVAL_HOUR
                && month <= 31 * AlarmManager.INTERVAL_DAY + AlarmManager.INTERVAL_HOUR);
        // The same id again, so the monthly alarm is replaced and the next alarm found is the
        // yearly one, 365 or 366 days long.
        SDKNotification.addLocalNotification(notice("4", "yearly", "Anniversary"));
        long year = alarms.peekNextScheduledAlarm().getIntervalMs();
        assertTrue(year + "", year >= 365 * AlarmManager.INTERVAL_DAY - AlarmManager.INTERVAL_HOUR
                && year <= 366 * AlarmManager.INTERVAL_DAY + AlarmManager.INTERVAL_HOUR);
    }

    @Test
    public void cancelledNotificationsGoAndKeptOnesComeBackAfterAReboot() throws Exception {
        for (String id : new String[] {"1", "2", "3"}) SDKNotification.addLocalNotification(notice(id, "", "Hi"));
        // Cancelling one id removes both its alarm and its kept entry, and the other two stay.
        SDKNotification.cancelLocalNotification("{\"id\":\"2\"}");
        assertEquals(Set.of("1", "3"), kept());
        assertEquals(2, alarms.getScheduledAlarms().size());

        AlarmManager alarmManager = activity.getSystemService(AlarmManager.class);
        // Every alarm is cancelled by hand, as after a reboot; the boot broadcast then schedules
        // one again for each kept id and leaves the kept set as it was.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarmManager.cancel(alarm.operation);
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(Set.of("1", "3"), kept());

        // Cancelling all clears the alarms and the kept ids alike.
        SDKNotification.cancelAllLocalNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(kept().isEmpty());
    }

    @Test
    public void notificationsAreEnabledAsTheSystemSays() {
        notifications.setNotificationsEnabled(true);
        // The answer follows the enabled state set on the NotificationManager's shadow, both ways.
        assertTrue(SDKNotification.isLocalNotificationEnabled());
        notifications.setNotificationsEnabled(false);
        assertFalse(SDKNotification.isLocalNotificationEnabled());
    }

    @Test
    public void checkGooglePlayServicesStartsTheRepairWhenTheyAreMissing() throws Exception {
        // The check runs from the GL view's queue, and the dialog is only seen after that queue
        // and then the main looper are drained.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(SDKNotification::checkGooglePlayServices);
        AppActivityTest.drainGLThread();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pushTokenIsKeptAndReachesTheScriptOnceDeviceInfoRan() throws Exception {
        // The token field is static, so it is reset first; a fetch that finishes here leaves it
        // empty.
        ReflectionHelpers.setStaticField(SDKNotification.class, "fcmToken", "");
        Task<String> fetch = FirebaseMessaging.getInstance().getToken();
        while (!fetch.isComplete()) Thread.sleep(10);
        // The loop above waits for the fetch; idling the main looper then lets listeners queued
        // there run before the token is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", SDKNotification.getFcmToken());

        // With sIsGetDeviceInfo false, a new token is only stored; once getDeviceInfo has run, the
        // next token is also sent to the script, so only token-2's call appears.
        ReflectionHelpers.setStaticField(SDKDevice.class, "sIsGetDeviceInfo", false);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-1");
        assertEquals("token-1", SDKNotification.getFcmToken());
        SDKDevice.getDeviceInfo();
        service.onNewToken("token-2");
        AppActivityTest.drainGLThread();
        assertEquals(List.of("xx.sdkNotification.onGetFcmToken('{\"fcmToken\":\"token-2\"}')"),
                Cocos2dxJavascriptJavaBridge.evaluated);
    }
}
