/*
 * Checks the TouchMonitor singleton under Robolectric. An activity outside the app gets an
 * invisible TouchInterceptLayout over its decor view that records touches. AppActivity gets no
 * overlay; instead its views are hooked so touches are recorded ahead of their own listeners.
 * Monitoring starts before each test and overlays are cleared after it, because the monitor is
 * shared across tests. A recorded touch can be read through getTouchState only after the monitor's
 * TaskExecutor has run its queued work.
 */
package com.ironsource.adqualitysdk.sdk.touch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.quanoria.game.AppActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TouchMonitorTest {

    /** An activity of other code than the app's: the policy blocks it. */
    public static class AdActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new Button(this));
        }
    }

    /**
     * The same instance serves every test, which is why monitoring is started and overlays cleared
     * around each one.
     */
    private final TouchMonitor monitor = TouchMonitor.getInstance();

    @Before
    public void startMonitoring() {
        monitor.startMonitoring();
    }

    @After
    public void clearOverlays() {
        monitor.clearOverlays();
    }

    /** Sends a touch to the view and waits until the monitor has recorded what it got. */
    private TouchState touch(View view, int action, long time, int x, int y) throws InterruptedException {
        // The assertions expect the recorded eventTs to be one more than the time passed here; for
        // example, 100 is recorded as 101.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
        CountDownLatch done = new CountDownLatch(1);
        // A no-op task is queued and awaited; this relies on TaskExecutor running tasks in order,
        // so the recording queued by the touch has finished when the latch opens.
        TaskExecutor.execute(new EventBase() {
            public void run() {
                done.countDown();
            }
        });
        done.await(5, TimeUnit.SECONDS);
        return monitor.getTouchState();
    }

    private static View overlayOf(Activity activity) {
        // Idling the main looper first lets an overlay that was posted during the activity's setup
        // be added before the lookup.
        shadowOf(getMainLooper()).idle();
        return activity.getWindow().getDecorView().findViewById(160766228);
    }

    @Test
    public void blockedActivityGetsTheOverlayThatRecordsTouches() throws InterruptedException {
        Activity ad = Robolectric.setupActivity(AdActivity.class);
        assertTrue(overlayOf(ad) instanceof TouchInterceptLayout);
        // Alpha 0 keeps the overlay invisible while it still receives touches.
        assertEquals(0f, overlayOf(ad).getAlpha(), 0f);

        TouchState state = touch(ad.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 100, 10, 20);
        assertEquals(List.of(10, 20, 101L), List.of(state.x, state.y, state.eventTs));
    }

    @Test
    public void monitoredActivityGetsItsViewsHookedBeforeTheirOwnListeners() throws InterruptedException {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
        List<Integer> ownListener = new ArrayList<>();
        Cocos2dxGLSurfaceView game = Cocos2dxGLSurfaceView.getInstance();
        // The game view's own listener is installed after create but before start, resume and
        // visible, so it is already in place when the monitor hooks the activity's views.
        game.setOnTouchListener((v, event) -> ownListener.add(event.getAction()));
        controller.start().resume().visible();
        assertNull(overlayOf(controller.get()));

        TouchState down = touch(game, MotionEvent.ACTION_DOWN, 300, 5, 6);
        TouchState up = touch(game, MotionEvent.ACTION_UP, 400, 7, 8);
        // The move comes after the up, yet getTouchState below still equals the up state, so a
        // move does not replace the recorded state.
        touch(game, MotionEvent.ACTION_MOVE, 450, 9, 9);
        assertEquals(List.of(5, 6, 301L), List.of(down.x, down.y, down.eventTs));
        // prevTapTs on the up event holds the down's recorded time (301), which ties the up to the
        // down that came before it.
        assertEquals(List.of(7, 8, 401L, 301L), List.of(up.x, up.y, up.eventTs, up.prevTapTs));
        assertEquals(up, monitor.getTouchState());
        // The view's own listener still sees all three actions in order, so the hook passes every
        // event on.
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE), ownListener);
    }

    @Test
    public void clearOverlaysRemovesTheOverlaysAndStopsWatching() {
        Activity ad = Robolectric.setupActivity(AdActivity.class);
        assertTrue(overlayOf(ad) instanceof TouchInterceptLayout);

        monitor.clearOverlays();
        // After clearOverlays, an existing activity loses its overlay and a newly created one does
        // not get one.
        assertNull(overlayOf(ad));
        assertNull(overlayOf(Robolectric.setupActivity(AdActivity.class)));
    }
}
