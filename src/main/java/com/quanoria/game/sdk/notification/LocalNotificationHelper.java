/*
 * Schedules local notifications with AlarmManager and shows them when the alarm broadcast arrives.
 * addNotification takes a JSON string with id, timestamp in seconds, repeat, title, subtitle and
 * body, and cancels any alarm already set for that id. It then sets a one-shot or repeating alarm
 * whose intent carries those fields and saves the JSON under its id in the preferences file named
 * ALARM_ACTION. The same class is the receiver: an ALARM_ACTION broadcast builds and posts the
 * notification, and the boot broadcast replays every saved JSON through addNotification because
 * alarms do not survive a restart. The id doubles as the PendingIntent request code and the
 * notification id, so it must parse as an int.
 */
package com.quanoria.game.sdk.notification;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.quanoria.game.AppActivity;
import com.quanoria.game.R;
import com.quanoria.game.sdk.bridge.SDKTools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

public class LocalNotificationHelper extends BroadcastReceiver {
    /**
     * A fixed channel id used both when creating the channel and when building every notification,
     * so all notifications share one channel.
     */
    public static final String CHANNEL_ID = "1";
    public static final String CHANNEL_NAME = "GAME";
    public static final String CHANNEL_DESC = "Game Notifications";

    private static final String TAG = "LocalNotification";

    //Intent 参数的Key
    public static final String INTENT_ID = "INTENT_ID";
    public static final String INTENT_TIMESTAMP = "INTENT_TIMESTAMP";
    public static final String INTENT_REPEAT = "INTENT_REPEAT";
    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_SUBTITLE = "INTENT_SUBTITLE";
    public static final String INTENT_BODY = "INTENT_BODY";


    //用于设置定时提醒
    public static final String ALARM_ACTION = "com.quanoria.ALARM_ACTION";

    //开机启动
    public static final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";

    public static void addNotification(Context context, String infoString) {
        Log.d(TAG, "addNotification:" + infoString);
        JSONObject jsonInfo = SDKTools.jsonStringToObject(infoString);
        // The opt getters return empty strings, or 0 for timestamp, when a key is missing, so an
        // absent id ends in the early return below.
        String id = jsonInfo.optString("id");
        long timestamp = jsonInfo.optLong("timestamp");
        String repeat = jsonInfo.optString("repeat");
        String title = jsonInfo.optString("title");
        String subtitle = jsonInfo.optString("subtitle");
        String body = jsonInfo.optString("body");

        //先根据ID取消
        if(id.equals("")){
            Log.e(TAG, "addNotification id is null");
            return;
        } else{
            // Removes any alarm and saved JSON for this id before scheduling it again, so
            // re-adding an id replaces it rather than adding a second alarm.
            cancelNotification(context, infoString);
        }

        //添加
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // PendingIntent matching ignores extras, so the action, target class and request code
        // alone identify the alarm; cancelAlarm rebuilds an intent with exactly these to find it.
        Intent intent = new Intent(context, LocalNotificationHelper.class);
        intent.setAction(ALARM_ACTION); //设置action，避免重复

        Calendar nowCalendar = Calendar.getInstance(); //获取当前时间
        Calendar notifyCalendar = Calendar.getInstance();
        // timestamp is in seconds since the epoch; for example 90 becomes 90000 ms.
        notifyCalendar.setTimeInMillis(timestamp * 1000); //本地时区
        Log.d(TAG, "nowCalendar:" + nowCalendar.getTime());
        Log.d(TAG, "notifyCalendar:" + notifyCalendar.getTime());
        boolean isRepeat = false;   //是否重复
        // Repeat interval in milliseconds; it stays 0 for one-shot alarms.
        long intervals = 0 ;  //setRepeat 的时间间隔

        long mills = notifyCalendar.getTimeInMillis();
        boolean canCreate = true;

        //确定重复的间隔时间
        switch (repeat) {
            case "weekly" :
                isRepeat = true;
                // 7 * 86,400,000 = 604,800,000 ms.
                intervals = AlarmManager.INTERVAL_DAY * 7;
                break;
            case "daily" :
                isRepeat = true;
                intervals = AlarmManager.INTERVAL_DAY;
                break;
            case "monthly":   //下个月的时间
                isRepeat = true;
                // Works on a copy of now, so nowCalendar keeps the current time for the
                // subtraction below.
                Calendar calendar = (Calendar) nowCalendar.clone();
                int month = calendar.get(Calendar.MONTH);
                int nextMonth = month + 1;
                // December has no next month index, so the month wraps to January and the year is
                // bumped.
                if (nextMonth > Calendar.DECEMBER) {
                    nextMonth = Calendar.JANUARY;
                    calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
                }
                calendar.set(Calendar.MONTH, nextMonth);
                // Computed once, from now and not from the notification time, and setRepeating
                // reuses it for every repeat; e.g. now on the 15th of a 31-day month gives 31 *
                // INTERVAL_DAY. If the day does not exist next month, the lenient Calendar rolls
                // forward, so day 31 into a 30-day month lands on day 1 of the month after, still
                // 31 days.
                intervals = calendar.getTimeInMillis() - nowCalendar.getTimeInMillis();
                break;
            case "yearly":     //次年的时间
                isRepeat = true;
                Calendar calendarYear = Calendar.getInstance();
                calendarYear.setTimeInMillis(nowCalendar.getTimeInMillis());
                calendarYear.set(Calendar.YEAR, calendarYear.get(Calendar.YEAR) + 1);
                // Also fixed at scheduling time: 365 days normally, or 366 when the coming year
                // span includes a leap day.
                intervals = calendarYear.getTimeInMillis() - nowCalendar.getTimeInMillis();
                break;
            // Any repeat value other than the four above, including an empty one, is scheduled
            // once and only if its time has not passed; repeating entries are scheduled even when
            // their first time is already past.
            default:
                if (mills < (nowCalendar.getTimeInMillis())) {
                    canCreate = false;
                    Log.e(TAG, "通知时间小于当前时间，不创建" );
                }
        }

        if (!canCreate) {   //时间小于当前时间的，不创建
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(INTENT_ID, id);
        bundle.putLong(INTENT_TIMESTAMP, timestamp);
        bundle.putString(INTENT_REPEAT, repeat);
        bundle.putString(INTENT_TITLE, title);
        bundle.putString(INTENT_SUBTITLE, subtitle);
        bundle.putString(INTENT_BODY, body);
        intent.putExtras(bundle);

        // A non-numeric id has already thrown NumberFormatException in cancelAlarm above; the same
        // parse in cancelAlarm and showNotification keeps the request code identical everywhere.
        int reqCode = Integer.parseInt(id);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // alarm fires with the newest title and body.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (isRepeat) {    //重复
            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, mills, intervals, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, mills, pendingIntent);
        }

        //保存
        SharedPreferences sharedPreferences = context.getSharedPreferences(ALARM_ACTION,Context.MODE_PRIVATE);
        SharedPreferences.Editor preEditor = sharedPreferences.edit();
        // The raw JSON is stored rather than the parsed fields, so restoreNotifications can feed
        // it straight back into addNotification.
        preEditor.putString(id, infoString);
        preEditor.apply();

    }

    //取消单个设置的定时数值
    public static void cancelAlarm(Context context, String id){
        // Rebuilds the same action, class and request code as addNotification. With
        // FLAG_NO_CREATE, getBroadcast returns null instead of creating a PendingIntent when none
        // matches, and then nothing is cancelled.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, LocalNotificationHelper.class);
        intent.setAction(ALARM_ACTION); //设置action，避免重复
        int reqCode = Integer.parseInt(id);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reqCode, intent, PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_IMMUTABLE);
        if(pendingIntent != null && alarmManager != null){
            alarmManager.cancel(pendingIntent); //取消alarm
            Log.d(TAG, "cancelAlarm:id:"+id);
        }
    }

    public static void cancelAllNotifications(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ALARM_ACTION,Context.MODE_PRIVATE);
        Map<String, ?> map = sharedPreferences.getAll();
        // Every saved id is cancelled before the whole file is cleared; an alarm whose id is not
        // in the file is left alone.
        for (String key : map.keySet()) {
            cancelAlarm(context, key);
        }
        //清空
        SharedPreferences.Editor preEditor = sharedPreferences.edit();
        preEditor.clear();
        preEditor.apply();
    }

    public static void cancelNotification(Context context, String notificationInfo) {
        //取消预约的通知
        JSONObject jsonInfo = SDKTools.jsonStringToObject(notificationInfo);
        String id = jsonInfo.optString("id");

        // Cancels the alarm and drops the saved entry, but a notification already shown stays in
        // the status bar.
        cancelAlarm(context, id);

        //清空
        SharedPreferences sharedPreferences = context.getSharedPreferences(ALARM_ACTION,Context.MODE_PRIVATE);
        SharedPreferences.Editor preEditor = sharedPreferences.edit();
        preEditor.remove(id);
        preEditor.apply();

    }

    /**
     * Any failure here counts as disabled.
     */
    private static boolean isEnabledV19(Context context) {
        String CHECK_OP_NO_THROW = "checkOpNoThrow";
        String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass;
        try {
            // Through reflection, reads the static OP_POST_NOTIFICATION field and calls
            // checkOpNoThrow with it, the app's uid and the package; the result counts as enabled
            // only when it equals MODE_ALLOWED.
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // The argument to get is ignored because the field is static.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        boolean enabled = notificationManagerCompat.areNotificationsEnabled();
        // API 26 and above take NotificationManagerCompat's answer; older versions use isEnabledV19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return enabled;
        } else {
            return isEnabledV19(context);
        }
    }


    //逐个恢复通知
    public static void restoreNotifications(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(ALARM_ACTION,Context.MODE_PRIVATE);
        Map<String, ?> map = sharedPreferences.getAll();

        // Each entry goes through addNotification, which cancels and re-saves it; a one-shot entry
        // whose time has passed is removed by that cancel and not saved again.
        for (String key : map.keySet() ) {
            String infoString = sharedPreferences.getString(key, "");
            addNotification(context, infoString);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive:" + action);
        // Any action other than these two is ignored.
        if (ALARM_ACTION.equals(action)) {
            showNotification(context, intent);
        } else if (BOOT_ACTION.equals(action)) {
            restoreNotifications(context);
        }
    }

    public void showNotification(Context context, Intent intent) {
        // Extras come from the intent built in addNotification; getExtras is null for an intent
        // without them, and a missing id makes parseInt throw.
        Bundle bundle = intent.getExtras();
        String id = bundle.getString(INTENT_ID);
        long timestamp = bundle.getLong(INTENT_TIMESTAMP);
        String repeat = bundle.getString(INTENT_REPEAT);
        String title = bundle.getString(INTENT_TITLE);
        String subtitle = bundle.getString(INTENT_SUBTITLE);
        String body = bundle.getString(INTENT_BODY);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intentOpen = new Intent(context, AppActivity.class);
        // SINGLE_TOP keeps a new activity instance from being created when the game is already on
        // top.
        intentOpen.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int reqCode = Integer.parseInt(id);
        // The per-id request code keeps the content intents of different notifications apart.
        PendingIntent pi = PendingIntent.getActivity(context, reqCode, intentOpen, PendingIntent.FLAG_IMMUTABLE);

        //8.0新特性创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建通道
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);

            channel.enableLights(true); //是否开启指示灯
            channel.setLightColor(Color.GREEN); //指示灯颜色
            channel.setShowBadge(false); //是否在久按桌面图标时显示此渠道的通知
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setDescription(CHANNEL_DESC);
            channel.enableVibration(true); //设置是否有默认震动
            //关联通知渠道
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // This runs on every show, but the channel id is always CHANNEL_ID, so the same
            // channel is reused.
            if (notificationManager != null) {
                //在notificationmanager中创建该通知渠道
                notificationManager.createNotificationChannel(channel);
            }
        }

        //创建通知
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(body) //收到信息后状态栏显示的文字信息
                .setContentTitle(title) //展示的标题
                .setContentText(body)
                .setSubText(subtitle)
                .setContentIntent(pi)
                .build();
        //设置通知与用户交互
        notification.flags |= Notification.FLAG_AUTO_CANCEL;  //支持单击后取消通知
        // Because the id is also the notification id, a later alarm for the same id, such as each
        // repeat, replaces the earlier notification instead of adding another.
        nm.notify(reqCode, notification);

    }
}
