/*
 * Lays out children stacked 100 px apart and draws them sheared sideways, with clipping to the
 * view bounds.
 */
package com.prilano.imlibrary.emojikeyboard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SkewedViewGroup extends ViewGroup {

    private Matrix skewMatrix;

    public SkewedViewGroup(Context context) {
        super(context);
        initMatrix();
    }

    public SkewedViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMatrix();
    }

    public SkewedViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMatrix();
    }

    private void initMatrix() {
        skewMatrix = new Matrix();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int saveCount = canvas.getSaveCount();
        canvas.save();
        skewMatrix.reset();
        // Skew about the point (0, measured height): x becomes x - 0.2 × (y - height). The bottom
        // edge stays fixed and the top edge shifts right; with a height of 500 the top moves 100
        // px.
        skewMatrix.postSkew(-0.2f, 0f, 0, getMeasuredHeight());
        canvas.concat(skewMatrix);
        // The clip is applied after concat, so it is a sheared parallelogram rather than an
        // upright rectangle.
        canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.INTERSECT);
        super.dispatchDraw(canvas);
        // Restores the count saved before save(), undoing both the skew and the clip.
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 子View依次向下错开100像素排列
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Offsets depend only on the index, so children taller than 100 px overlap the next
            // one.
            int top = i * 100;
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalHeight = 0;
        // Width starts at 1.2 × the given size, for example 1000 gives 1200, and grows if a child
        // is wider. Height is the sum of the children's heights.
        int maxWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 1.2);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            totalHeight += child.getMeasuredHeight();
        }
        setMeasuredDimension(maxWidth, totalHeight);
    }
}
