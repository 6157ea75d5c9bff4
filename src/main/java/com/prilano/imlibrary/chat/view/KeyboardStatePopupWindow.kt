/*
 * Detects the soft keyboard opening and closing by laying a zero-width, full-height, transparent
 * PopupWindow over the activity's decor view in adjust-resize mode. When the keyboard appears, the
 * popup's visible frame shrinks. On each global layout of the popup content, computeKeyboardHeight
 * derives a height and refreshes keyboardOpen. When that height differs from the last recorded
 * one, the listener set through setSoftInputListener receives it, with 0 meaning closed. close
 * undoes the bar changes, removes the layout listener and dismisses the popup.
 */
package com.prilano.imlibrary.chat.view

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import com.prilano.imlibrary.chat.utils.LogUtils
import utils.ScreenUtils

/**
 * 键盘状态监听器(键盘弹起和关闭)
 */
class KeyboardStatePopupWindow(private val activity: FragmentActivity) :
    PopupWindow(activity), ViewTreeObserver.OnGlobalLayoutListener {

    // 键盘是否开启
    private var keyboardOpen = false

    // 软键盘监听回调
    private var softInputListener: (Int) -> Unit = {}

    // 记录键盘高度
    private val lastHeight = intArrayOf(0)

    // 最外层 Decor 试图
    private val decorView: View = activity.window.decorView

    init {
        //弹窗高度 状态栏跟虚拟按键是否隐藏 透明处理
        ScreenUtils.setTransparentBars(activity.window)
        // 绑定一个空的布局
        contentView = View(activity)
        // 设置填充父布局
        height = WindowManager.LayoutParams.MATCH_PARENT
        // 设置宽为 0
        width = 0
        // 设置为可以调节软键盘
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // 设置键盘弹出模式
        inputMethodMode = INPUT_METHOD_NEEDED
        // 给布局设置监听事件
        contentView.viewTreeObserver.addOnGlobalLayoutListener(this)
        // 将 PopupWindow 显示在 最外层 Decor 视图
        decorView.post {
            // Showing is posted because showAtLocation needs the decor view attached to a window,
            // which may not yet be the case during construction.
            showPopup(this)
        }
        // 记录没有弹出键盘之前的高度
        lastHeight[0] = computeKeyboardHeight()
    }

    /**
     * 计算键盘高度
     */
    private fun computeKeyboardHeight(): Int {
        // 屏幕可见区域
        val outRect = Rect()
        // 获取 PopupWindow 的视图 可以获取 最外层 Decor 的可见区域
        contentView.getWindowVisibleDisplayFrame(outRect)
        // 底部导航栏高度
        val navHeight = if (ScreenUtils.hasNavigationBar(activity)) ScreenUtils.getNavigationBarHeight() else 0
        // 屏幕高度 - 可见区域底部 - 导航栏高度
        val openKeyboardHeight = Math.abs(
            ScreenUtils.getScreenHeight(activity) - outRect.bottom - navHeight,
        )
        // 可见区域底部低于屏幕高度的 2/3 时视为键盘开启
        keyboardOpen = (ScreenUtils.getScreenHeight(activity).times(2).div(3)) > outRect.bottom

        // keyboardOpen and the returned height use separate thresholds. With a screen of 2000, a
        // bottom of 1500 and a navigation bar of 100, the height is 400 but keyboardOpen is false,
        // because 1333 is not greater than 1500.
        LogUtils.d("cc-chat", "屏幕高度：" + ScreenUtils.getScreenHeight(activity))
        LogUtils.d("cc-chat", "窗口可见区域 y轴坐标outRect.bottom：" + outRect.bottom)
        LogUtils.d("cc-chat", "navHeight：" + ScreenUtils.getNavigationBarHeight())
        LogUtils.d("cc-chat", "是否是刘海屏幕：" + ScreenUtils.isNotchScreen(activity))
        // Any gap no larger than the navigation bar height counts as no keyboard. For example, a
        // screen of 2000, a bottom of 1900 and a bar of 100 gives 0, so 0 is returned. A bottom of
        // 1200 gives 700, which is returned, plus the notch height on notch screens.
        if (openKeyboardHeight <= ScreenUtils.getNavigationBarHeight()) {
            LogUtils.d("cc-chat", "返回数据数据delta = 0：" )
            return 0
        }
        LogUtils.d("cc-chat", "返回数据delta：" + if (ScreenUtils.isNotchScreen(activity)) openKeyboardHeight + ScreenUtils.getNotchHeight() else openKeyboardHeight)
        // 刘海屏需加上刘海高度
        return if (ScreenUtils.isNotchScreen(activity)) openKeyboardHeight.plus(ScreenUtils.getNotchHeight()) else openKeyboardHeight
    }

    /**
     * 显示 PopupWindow
     */
    private fun showPopup(popupWindow: KeyboardStatePopupWindow) {
        // 透明背景
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        // 显示在最顶部 外层 decorView 上面
        popupWindow.showAtLocation(popupWindow.decorView, Gravity.NO_GRAVITY, 0, 0)
    }

    /**
     * 最大有效区域发生变化时回调
     */
    override fun onGlobalLayout() {
        // 计算当前键盘高度
        val height = computeKeyboardHeight()
        // Only changes are reported, so layout passes that repeat the same height never call the
        // listener. The first comparison is against the height measured in init.
        if (lastHeight[0] != height) {
            // 记录 键盘最新高度
            lastHeight[0] = height
            // 回调键盘高度
            softInputListener(height)
        }
    }

    /**
     * 添加软键盘监听回调
     */
    fun setSoftInputListener(listener: (Int) -> Unit) {
        // Only one listener is held, so each call replaces the previous one. Until this is called,
        // the default does nothing.
        this.softInputListener = listener
    }

    /**
     * This returns the value from the most recent computeKeyboardHeight run, from init or the
     * latest global layout, rather than measuring again.
     */
    fun isKeyboardOpen(): Boolean {
        return keyboardOpen
    }

    /**
     * 关闭监听回调
     */
    fun close() {
        // Restores the bars changed in init and detaches this listener before dismissing, so no
        // further height callbacks run.
        ScreenUtils.clearTransparentBars(activity.window)
        contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        this.dismiss()
    }
}
