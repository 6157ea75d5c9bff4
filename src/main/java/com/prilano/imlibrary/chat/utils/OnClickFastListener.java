/*
 * A click listener that passes clicks to onFastClick but drops repeat clicks on the same view id
 * within the interval, which is 1000 ms by default. A click on a different id always passes and
 * resets the timer.
 */
package com.prilano.imlibrary.chat.utils;

import android.view.View;

import java.util.Calendar;

public abstract class OnClickFastListener implements View.OnClickListener {
    private int id = -1;
    private long lastClickTime = 0;
    private int interval = 1000;//默认1秒

    public OnClickFastListener() {
    }

    /**
     * 自定义间隔
     */
    public OnClickFastListener(int interval) {
        this.interval = interval;
    }

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        int vId = v.getId();
        if (id != vId) {//此次点击和上次点击的不是一个视图，立即响应
            id = vId;
            lastClickTime = currentTime;
            onFastClick(v);
        } else {//此次点击和上次点击视图为相同视图
            // Strictly greater: with interval 1000 and the last pass at t=0, a click at t=800 or
            // t=1000 is dropped and the timer stays at 0, so a click at t=1001 passes.
            if ((currentTime - lastClickTime) > interval) {//短时间内按钮多次触发处理
                lastClickTime = currentTime;
                onFastClick(v);
            }
        }
    }

    /**
     * 多次点击事件的响应
     */
    public abstract void onFastClick(View v);
}
