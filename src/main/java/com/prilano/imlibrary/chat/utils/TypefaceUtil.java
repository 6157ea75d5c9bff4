/*
 * Loads the "simhei.ttf" font from assets once into a process-wide singleton and applies it to the
 * text views passed in.
 */
package com.prilano.imlibrary.chat.utils;

import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TypefaceUtil {

    private static TypefaceUtil typefaceUtil;
    private Typeface nanumGothic;

    public void setNanumGothic(EditText... editText) {
        for (EditText et : editText)
            et.setTypeface(nanumGothic);
    }

    public void setNanumGothic(TextView... txt) {
        for (TextView tv : txt)
            tv.setTypeface(nanumGothic);
    }

    private TypefaceUtil(AppCompatActivity baseActivity) {
        nanumGothic = Typeface.createFromAsset(baseActivity.getAssets(), "simhei.ttf");
    }

    /**
     * The first activity passed in supplies the assets. Later calls return the same instance and
     * ignore their argument.
     */
    public static TypefaceUtil getInstance(AppCompatActivity baseActivity) {
        if (typefaceUtil == null) {
            synchronized (TypefaceUtil.class) {
                if (typefaceUtil == null) {
                    typefaceUtil = new TypefaceUtil(baseActivity);
                    // Returns the instance just built, the same value the final return would give.
                    return typefaceUtil;
                }
            }
        }
        return typefaceUtil;
    }


}
