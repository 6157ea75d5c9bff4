/*
 * Logging helper: every d, e, i, v and w overload funnels into log(), which writes to Logcat only
 * while isDebug is true and chooses the Log call from the requested level and the MYLOG_TYPE
 * filter. generateCrashInfo renders a Throwable as text. writeToSDcard writes a timestamped report
 * with app and device details into the app's internal files directory. The static PATH is shared
 * state that writeToSDcard repoints on each call.
 */
package com.prilano.imlibrary.chat.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日志工具类
 * <p>
 * d,e,i,v,w分别是debug,error,info,verbose,warn方面，使用Log.d,Log.e等方法
 */
public class LogUtils {

    public static final String TAG = "cc-chat";
    /**
     * The chained assignment sets isDebug to true and gives MYLOG_WRITE_TO_FILE that same value;
     * the declaration below then sets isDebug to true again.
     */
    public static Boolean MYLOG_WRITE_TO_FILE = isDebug = true;
    /**
     * 是否输出日志
     */
    public static Boolean isDebug = true;

    /**
     * 日志输出级别，默认v
     */
    private static char MYLOG_TYPE = 'v';
    /**
     * sd卡中日志文件的最多保存天数
     */
    private static int SDCARD_LOG_FILE_SAVE_DAYS = 3;
    /**
     * 本类输出的日志文件名称
     */
    public static String MYLOGFILENAME = "Push_Log.txt";
    private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd");
    private static final String FILE_NAME = "chatLog";

    private static final String FILE_NAME_SUFEIX = ".txt";

    /**
     * Starts under external storage, but writeToSDcard replaces it with an internal path before
     * writing, and that value stays for later readers.
     */
    private static String PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + FILE_NAME;

    public static void d(String tag, Object text) {
        // The Object overloads call toString(), so a null text throws NullPointerException here
        // instead of being logged.
        log(tag, text.toString(), 'd');
    }

    public static void e(String tag, Object text) {
        log(tag, text.toString(), 'e');
    }

    public static void i(String tag, Object text) {
        log(tag, text.toString(), 'i');
    }

    public static void v(String tag, Object text) {
        log(tag, text.toString(), 'v');
    }

    public static void w(String tag, Object text) {
        log(tag, text.toString(), 'w');
    }


    public static void d(String tag, String text) {
        log(tag, text, 'd');
    }

    public static void e(String tag, String text) {
        log(tag, text, 'e');
    }

    public static void i(String tag, String text) {
        log(tag, text, 'i');
    }

    public static void v(String tag, String text) {
        log(tag, text, 'v');
    }

    public static void w(String tag, String text) {
        log(tag, text, 'w');
    }

    public static String generateCrashInfo(Throwable e) {
        // A null Throwable yields an empty string rather than an exception.
        if (e == null) {
            return "";
        }
        StringBuilder detail = new StringBuilder();
        detail.append(e.getClass().getName()).append(": ").append(e.getLocalizedMessage()).append("\n");
        for (StackTraceElement element : e.getStackTrace()) {
            // Each stack frame becomes one tab-indented line, such as "at:
            // com.x.Foo.bar(Foo.java:42)".
            detail.append("\tat: ")
                    .append(element.getClassName())
                    .append(".")
                    .append(element.getMethodName())
                    .append("(")
                    .append(element.getFileName())
                    .append(":")
                    .append(element.getLineNumber())
                    .append(")").append("\n");
        }
        return detail.toString();
    }

    /**
     * 获取日志文件保留的截止日期，即当前日期减去SDCARD_LOG_FILE_SAVE_DAYS天
     */
    private static Date getDateBefore() {
        Date nowtime = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(nowtime);
        // Calendar is lenient by default, so a DATE below 1 is accepted: on the 2nd, the value -1
        // rolls back into the previous month.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - SDCARD_LOG_FILE_SAVE_DAYS);
        return now.getTime();
    }

    /**
     * 根据不同的级别调用不同的log函数
     *
     * @param level 可选值 'i','d','w','e','v'
     */
    public static void log(String tag, String text, char level) {

        // isDebug is the master switch; when it is false nothing reaches Logcat, whatever the
        // level.
        if (isDebug) {

            // 如果是error 就使用error显示
            if ('e' == level && ('e' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                Log.e(tag, text);
            } else if ('w' == level && ('w' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                Log.w(tag, text);
            } else if ('d' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                Log.d(tag, text);
            } else if('i' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)){
                Log.i(tag, text);
            }
            else {
                Log.v(tag, text);
            }
        }
    }

    public static void writeToSDcard(Context context, String response) throws PackageManager.NameNotFoundException, IOException {
        // Each call repoints the shared PATH to the internal files directory plus /chat, creating
        // the folder only when it is missing.
        PATH = context.getFilesDir().getPath() + "/chat";
        File file = new File(PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        File log = null;


        long timeMillis = System.currentTimeMillis();
        Date curDate = new Date(timeMillis);

        // The timestamp is part of the file name, so two reports within the same second share one
        // file, and FileWriter truncates the earlier one.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = formatter.format(curDate);
        log = new File(PATH + File.separator + FILE_NAME + time + FILE_NAME_SUFEIX);
        PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(log)));
        Log.e("错误日志文件路径", "" + log.getAbsolutePath());
        printWriter.println(time);
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        // NameNotFoundException from this lookup, like any IOException from the writer, propagates
        // to the caller.
        packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        printWriter.println("App Version:" + packageInfo.versionName + "_" + packageInfo.versionCode);
        printWriter.println("OS version:" + android.os.Build.VERSION.RELEASE + "_" + android.os.Build.VERSION.SDK_INT);
        printWriter.println("Vendor:" + android.os.Build.MANUFACTURER);
        printWriter.println("Model:" + android.os.Build.MODEL);
        printWriter.println("CPU ABI:" + Build.CPU_ABI);
        printWriter.println("response" + " : " + response);
        // close() flushes the buffered lines to the file.
        printWriter.close();

    }
}
