/*
 * Hosts keyed function panels above a fixed bar in a vertical stack, and sizes itself to show
 * either the bar alone or a panel plus the bar. Panels are stored by int key in a SparseArray.
 * toggleFunc decides whether to raise or close the soft keyboard before showFunc makes one panel
 * visible, records its key, resizes through updateLayoutHeight and notifies the change listener.
 * setShowView and at least one addFuncView must run before any height method, because contentView
 * and showView are read without checks. A current key of Integer.MIN_VALUE means no panel is
 * selected.
 */
package com.prilano.imlibrary.emojikeyboard.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prilano.imlibrary.chat.utils.Util;

import utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能控制器
 */
public class FuncLayout extends LinearLayout {

    /**
     * Set to 174 dp in pixels by the constructor; it is the panel part of the expanded height.
     */
    protected int defaultHeight;
    /**
     * Only the first view registered for a key is kept.
     */
    private final SparseArray<View> funcViews;
    private final List<OnHeightChangeListener> heightListeners;
    /**
     * Same sentinel as the initial currentFuncKey, which isNoFuncSelected and reset rely on.
     */
    public final int noFuncKey = Integer.MIN_VALUE;
    private int currentFuncKey = Integer.MIN_VALUE;
    /**
     * Set by toggleFunc when it asks for the keyboard and cleared only by clearKeyboardShowing.
     */
    private boolean keyboardShowing;
    /**
     * Height used when the layout is expanded but the last-added panel is hidden or the key is not
     * 1.
     */
    protected int baseHeight = 0;
    /**
     * Always the most recently added panel, so the height rule looks at that panel only.
     */
    private View contentView; // 功能内容View
    private View showView; // 固定显示的View

    public interface OnFuncChangeListener {
        void onFuncChanged(int type);
    }

    private OnFuncChangeListener funcChangeListener;

    public FuncLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        funcViews = new SparseArray<>();
        heightListeners = new ArrayList<>();
        defaultHeight = (int) Util.dpToPx(context, 174);
        setOrientation(VERTICAL);
    }

    /**
     * A duplicate key returns early, leaving the earlier view in place. The new view starts
     * hidden, with weight 1, so once visible it fills the space left beside the bar.
     */
    public void addFuncView(int type, View funcView) {
        if (funcViews.get(type) != null) {
            return;
        }

        funcViews.put(type, funcView);
        contentView = funcView;
        addView(funcView, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        funcView.setVisibility(GONE);
    }

    /**
     * If the key is already current, the panel stays as it is and only the keyboard is raised or
     * closed. Otherwise the keyboard may be raised and the new panel is shown. The context must be
     * an Activity for the cast.
     */
    public void toggleFunc(int key, boolean hadShowKeyboard, EditText editText) {
        if (getCurrentFuncKey() == key) {
            if (hadShowKeyboard) {
                // With a locked height the keyboard is shown for the EditText; otherwise it is
                // toggled.
                if (KeyboardUtils.isKeyboardHeightLocked((Activity) getContext())) {
                    // 如果拉起过键盘（即锁定高度），那么显示键盘
                    KeyboardUtils.showKeyboard(editText);
                } else {
                    KeyboardUtils.toggleKeyboard(getContext());
                }
                keyboardShowing = true;
            } else {
                Util.closeSoftKeybord(editText, getContext());
            }
        } else {
            if (hadShowKeyboard) {
                if (KeyboardUtils.isKeyboardHeightLocked((Activity) getContext())) {
                    // 如果拉起过键盘（即锁定高度），那么显示键盘
                    KeyboardUtils.showKeyboard(editText);
                } else {
                    KeyboardUtils.toggleKeyboard(getContext());
                }
                keyboardShowing = true;
            }
            showFunc(key);
        }
    }

    /**
     * The bar is 55 dp tall and follows any views already added in the vertical stack.
     */
    public void setShowView(View view) {
        showView = view;
        addView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, Util.dpToPxI(getContext(), 55) ));
        showView.setVisibility(VISIBLE);
    }

    public interface OnHeightChangeListener {
        void onHeightChanged(int height);

        void onHeightReset();
    }

    public void addHeightChangeListener(OnHeightChangeListener listener) {
        heightListeners.add(listener);
    }

    /**
     * Only key 1 can give the full height, and both internal callers pass 1. Example: 174 dp at
     * density 2 is 348 px; with a 110 px bar the height is 458 px. The cast needs LinearLayout
     * parameters from the parent.
     */
    public void updateLayoutHeight( boolean isKeyboardShowing, int key) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        // The bar's height is its measured height, so it is 0 before the first layout pass.
        int currentHeight = contentView.getVisibility() == VISIBLE && key == 1
                ? defaultHeight + getShowViewHeight() : baseHeight;

        if (isKeyboardShowing) {
            params.height = currentHeight;
            for ( OnHeightChangeListener heightListener : heightListeners ) {
                heightListener.onHeightChanged(params.height);
            }
        } else {
            // Collapsed means only the bar remains, and it is forced visible.
            params.height = getShowViewHeight();
            setShowViewVisibility(VISIBLE);
            for ( OnHeightChangeListener heightListener : heightListeners ) {
                heightListener.onHeightReset();
            }
        }
        setLayoutParams(params);

    }

    /**
     * 等待弹出软键盘
     */
    public boolean isWaitingKeyboard() {
        // True only while the current key is -2 and keyboardShowing has not been set.
        return currentFuncKey == -2 && !keyboardShowing;
    }

    /**
     * Hides every panel and clears the key, then collapses the layout so listeners receive
     * onHeightReset.
     */
    public void reset() {
        for (int i = 0; i < funcViews.size(); i++) {
            int key = funcViews.keyAt(i);
            View view = funcViews.get(key);
            view.setVisibility(GONE);
        }
        currentFuncKey = Integer.MIN_VALUE;
        updateLayoutHeight(false, 1);
    }

    public void setBaseHeight(int height) {
        this.baseHeight = height;
    }

    /**
     * An unknown key returns before any state changes. Visibility is updated before the height is
     * computed, because the height depends on whether the last-added panel is visible.
     */
    public void showFunc(int key) {
        View targetView = funcViews.get(key);
        if (targetView == null) {
            return;
        }
        for (int i = 0; i < funcViews.size(); i++) {
            int type = funcViews.keyAt(i);
            if (type == key) {
                funcViews.get(type).setVisibility(VISIBLE);
            } else {
                funcViews.get(type).setVisibility(GONE);
            }
        }
        this.currentFuncKey = key;
        updateLayoutHeight(true, 1);
        setShowViewVisibility(VISIBLE);
        if (funcChangeListener != null) {
            funcChangeListener.onFuncChanged(this.currentFuncKey);
        }
    }

    /**
     * Reports the rendered height of the last-added panel only.
     */
    public int getContentHeight() {
        return contentView.getHeight();
    }

    public void clearKeyboardShowing() {
        this.keyboardShowing = false;

    }

    public int getCurrentFuncKey() {
        return currentFuncKey;
    }

    public boolean isNoFuncSelected() {
        return currentFuncKey == Integer.MIN_VALUE;
    }

    public int getShowViewHeight() {
        return showView.getHeight();
    }

    /**
     * Only key -1 is cleared to the no-panel value; any other key is kept.
     */
    public void resetPendingFunc() {
        if (currentFuncKey == -1) {
            currentFuncKey = Integer.MIN_VALUE;
        }
    }

    public void setOnFuncChangeListener(OnFuncChangeListener funcChangeListener) {
        this.funcChangeListener = funcChangeListener;
    }

    public void setShowViewVisibility(int visibility) {
        // Skips setVisibility when nothing would change.
        if (showView.getVisibility() != visibility) {
            showView.setVisibility(visibility);
        }
    }
}
