/*
 * Shows a short toast centered on screen, built from a custom layout holding the message. Each
 * call cancels the previous toast kept in a static field before it makes a new one, so at most one
 * is showing. The int overload looks up a string resource and passes the text on.
 */
package com.prilano.imlibrary.chat.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prilano.imlibrary.R;

public class NoticeUtils {

    private static Toast toast;


    public static void showToast(Context context, int resId) {
        showToast(context,context.getString(resId));
    }

    public static void showToast(Context context, String msg) {
        // The kept toast holds the app, not the screen that showed it.
        context = context.getApplicationContext();
        if (toast != null) {
            toast.cancel();
        }
        // makeText builds a default toast whose view is then replaced by the inflated layout.
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View view = getView(context, msg);
        toast.setView(view);
        toast.show();
    }

    private static View getView(Context context, String msg) {
        // With a null parent, the layout's root keeps none of its layout_ attributes.
        View view = LayoutInflater.from(context).inflate(R.layout.gamma_sdk_toast_layout,null);
        TextView tvContent = view.findViewById(R.id.tv_content);
        tvContent.setText(msg);
        return view;
    }
}
