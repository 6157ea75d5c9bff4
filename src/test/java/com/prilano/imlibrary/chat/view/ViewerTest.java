package com.prilano.imlibrary.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.base.RecordProgressListener;
import com.prilano.imlibrary.chat.view.photo.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import picmenu.PicMenuDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    @Test
    public void picMenuSavesOrCancelsAndCloses() {
        PicMenuDialog menu = new PicMenuDialog(activity, () -> heard.add("save"));
        menu.show();
        menu.findViewById(R.id.tv_cancel).performClick();
        assertFalse(menu.isShowing());
        menu.show();
        menu.findViewById(R.id.tv_save).performClick();
        assertFalse(menu.isShowing());
        assertEquals(List.of("save"), heard);
    }

    private void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    @Test
    public void aTapOnThePictureClicksItAndADragDownClosesTheContainer() {
        PhotoViewContainer container = new PhotoViewContainer(activity);
        PhotoView photo = new PhotoView(activity);
        photo.setOnClickListener(v -> heard.add("click"));
        container.addView(photo);
        container.setOnDragChangeListener(new RecordProgressListener() {
            public void onUpdate(int state, float left, float dragged) {
                heard.add(String.format("drag %.2f", dragged));
            }

            public void onFinish() {
                heard.add("finish");
            }
        });
        activity.setContentView(container);
        shadowOf(Looper.getMainLooper()).idle();
        float tenth = container.getHeight() / 10f;
        touch(container, MotionEvent.ACTION_DOWN, 100);
        touch(container, MotionEvent.ACTION_UP, 100);
        shadowOf(Looper.getMainLooper()).idle();
        touch(container, MotionEvent.ACTION_DOWN, 100);
        touch(container, MotionEvent.ACTION_MOVE, 100 + tenth / 2);
        touch(container, MotionEvent.ACTION_MOVE, 100 + tenth);
        touch(container, MotionEvent.ACTION_UP, 100 + tenth);
        touch(container, MotionEvent.ACTION_DOWN, 100);
        touch(container, MotionEvent.ACTION_MOVE, 100 + tenth / 2);
        touch(container, MotionEvent.ACTION_MOVE, 100 + 3 * tenth);
        touch(container, MotionEvent.ACTION_UP, 100 + 3 * tenth);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("click", "drag 0.10", "drag 0.00", "drag 0.30", "finish"), heard);
    }
}
