/*
 * Opens app-store and sharing screens for script. gotoRateThisApp opens this package's store
 * listing. intentShare opens the system share chooser for plain text. rateThisApp runs the Play
 * In-App Review flow and reports a numeric status to script through rateThisAppCallback.
 */
package com.quanoria.game.sdk.bridge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.quanoria.game.AppActivity;
import com.quanoria.game.sdk.service.SDKClass;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKShare extends SDKClass{
    private static final String TAG = "SDKShare";

    public static void gotoRateThisApp(String params) {
        JSONObject arg = SDKTools.jsonStringToObject(params);
        String title = arg.optString("title");

        // Opens the store listing for this package. With no app for market URIs, the listing's web
        // page opens instead, and with no browser either only a log line is written.
        Uri uri = Uri.parse("market://details?id=" + sActivity.getPackageName());

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // The flag is needed to start the activity in a new task. The intent is reused by the web
        // fallback below, so the flag carries over.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            sActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Same intent object with new data, so the web fallback keeps ACTION_VIEW and the
            // flag.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + sActivity.getPackageName()));
            if (intent.resolveActivity(sActivity.getPackageManager()) != null) {
                sActivity.startActivity(intent);
            } else {
                Log.d(TAG, "no app can open the store page");
            }
        }
    }

    public static void intentShare(String params){
        JSONObject arg = SDKTools.jsonStringToObject(params);
        String title = arg.optString("title");
        String text = arg.optString("text");

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        // A missing title comes back from optString as "", which falls back to "Share To".
        if (title.isEmpty()) {
            title = "Share To";
        }

        Intent chooser = Intent.createChooser(shareIntent, title);

        if (chooser.resolveActivity(sActivity.getPackageManager()) != null) {
            sActivity.startActivity(chooser);
        } else {
            // Handle the case where no app is available to resolve the intent
            Log.d(TAG, "没有找到可以处理分享的应用");
        }
    }

    /**
     * Status is -1 when requesting ReviewInfo fails, 0 when the review flow finishes, and 1 when
     * the flow task fails. Status 0 only means the flow completed; the Play API does not say
     * whether a review was left.
     */
    public static void rateThisApp(String params) {

        // Shared by both callbacks. Each path puts status once, then sends it.
        JSONObject clb = new JSONObject();

        ReviewManager manager = ReviewManagerFactory.create(sActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(sActivity, reviewInfo);
                flow.addOnCompleteListener(flowTask -> {
                    try {
                        if (flowTask.isSuccessful()) {
                            clb.put("status", 0);
                        }else{
                            clb.put("status", 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SDKTools.evalFuncWithObject("xx.sdkShare.rateThisAppCallback", clb);
                });
            } else {
                try {
                    clb.put("status", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SDKTools.evalFuncWithObject("xx.sdkShare.rateThisAppCallback", clb);
            }
        });

    }

    /**
     * Stores the activity and does nothing else.
     */
    @Override
    public void init(Context context){
        Log.d(TAG,"SDKShare:");
        sActivity = (AppActivity) context;
    }
}
