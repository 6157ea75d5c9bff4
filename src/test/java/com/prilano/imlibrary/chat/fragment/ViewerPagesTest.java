package com.prilano.imlibrary.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.protobuf.ByteString;
import com.mivolia.gammashell.core.ChatApiPeer;
import com.mivolia.gammashell.core.GammaCore;
import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.api.GMSdkApi;
import com.prilano.imlibrary.chat.api.GMSdkApiTest;
import com.prilano.imlibrary.chat.base.CameraConstants;
import com.prilano.imlibrary.chat.base.WalletThread;
import com.prilano.imlibrary.chat.utils.Util;
import com.prilano.imlibrary.chat.view.IMVideoView;
import com.prilano.imlibrary.chat.view.MyMediaController;
import com.prilano.imlibrary.chat.view.photo.PhotoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.config.ImClient;
import windim.Windim;

/** The picture and video pages and the message menu, tried in the chat page that GMSdkApi.createSession opens. */
@RunWith(RobolectricTestRunner.class)
public class ViewerPagesTest {
    private final ChatPageTest chat = new ChatPageTest();
    private final List<String> heard = new ArrayList<>();
    private final MediaPlayer player = new MediaPlayer();

    @Before
    public void start() throws InterruptedException {
        chat.start();
        GammaCore.getInstance().appCreateSession(ImClient.buildUserWithName("bob", "Bob"), false);
    }

    @After
    public void end() {
        chat.end();
    }

    private String picture(String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        File file = new File(chat.game.activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** A video file that the device's decoder knows: 65 s of width x height. */
    private String video(int width, int height) throws IOException {
        File file = new File(chat.game.activity.getCacheDir(), "clip.mp4");
        new FileOutputStream(file).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", width);
            ReflectionHelpers.setField(shadow, "videoHeight", height);
        });
        return file.getPath();
    }

    /** Bob sends a picture or a video, its media downloaded to path (and cover). */
    private void bobSends(Windim.MessageType type, String path, String cover) {
        ChatApiPeer.post("bob", Windim.Session.getDefaultInstance(), Windim.AppMessage.newBuilder()
                .setServerMessage(Windim.Message.newBuilder().setType(type)).setMediaLocalPath(path).setVideoCoverLocalPath(cover).build());
    }

    private <T extends Fragment> T shown(Class<T> type) {
        for (Fragment f : chat.game.activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private View row(int position) {
        return chat.laidOutList().findViewHolderForAdapterPosition(position).itemView;
    }

    private View popupItem(int id) {
        return shadowOf(chat.game.activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private View platformView(View root, String name) {
        return root.findViewById(Resources.getSystem().getIdentifier(name, "id", "android"));
    }

    /** Answers the pending permission request, as the device does: through the activity's dispatch, which ends it. */
    private void answerAsked(boolean granted) {
        ShadowActivity.PermissionsRequest asked = shadowOf(chat.game.activity).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        if (granted) shadowOf(chat.game.activity.getApplication()).grantPermissions(asked.requestedPermissions);
        else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        ReflectionHelpers.callInstanceMethod(Activity.class, chat.game.activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(Intent.class, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results)));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            GMSdkApiTest.settle();
        }
    }

    private void awaitToast(int text) throws InterruptedException {
        String expected = chat.game.activity.getString(text);
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private int savedInGallery() {
        String[] files = new File(CameraConstants.cameraDir).list();
        return files == null ? 0 : files.length;
    }

    private void drag(View view, float... ys) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time += 20, action, 100, ys[i], 0));
        }
    }

    private ViewPager tapPicture(int position) throws InterruptedException {
        row(position).findViewById(R.id.miv_FromPic).performClick();
        GMSdkApiTest.settle();
        return shown(ShowBigPicFragment.class).getView().findViewById(R.id.viewPager);
    }

    @Test
    public void aTappedPictureOpensItsPageWhichSwipesSavesAndClosesOnDraggingDown() throws Exception {
        String first = picture("first.png");
        bobSends(Windim.MessageType.IMAGE, first, "");
        bobSends(Windim.MessageType.IMAGE, picture("second.png"), "");
        chat.open("Bob", "bob");
        ViewPager pager = tapPicture(1);
        assertEquals(1, pager.getCurrentItem());
        // The rows' rounded, sized pictures leave the app's other picture loads as they are.
        assertFalse(Glide.with(chat.game.activity.getApplicationContext()).load(first).isTransformationSet());
        pager.beginFakeDrag();
        pager.fakeDragBy(700);
        pager.endFakeDrag();
        chat.laidOutList();
        GMSdkApiTest.settle();
        assertEquals(0, pager.getCurrentItem());
        PhotoView photo = pager.findViewWithTag(0).findViewById(R.id.pv_image);
        assertEquals(first, shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getCreatedFromPath());

        int saved = savedInGallery();
        photo.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        photo.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        answerAsked(true);
        awaitToast(R.string.chat_PictureSave);
        assertEquals(saved + 1, savedInGallery());
        // Saved, the page hides its download button; the next page shows it again.
        View page = shown(ShowBigPicFragment.class).getView();
        assertEquals(View.INVISIBLE, page.findViewById(R.id.ll_down).getVisibility());
        pager.setCurrentItem(1, false);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_down).getVisibility());

        drag(page.findViewById(R.id.photo_container), 100, 130, 160, 160);
        GMSdkApiTest.settle();
        assertNotNull(shown(ShowBigPicFragment.class));
        drag(page.findViewById(R.id.photo_container), 100, 150, 1000, 1000);
        GMSdkApiTest.settle();
        assertNull(shown(ShowBigPicFragment.class));
        assertFalse(chat.page().isHidden());
    }

    @Test
    public void picturesThatFailToLoadAreLeftOutOfThePageAndItsCount() throws Exception {
        String missing = new File(chat.game.activity.getCacheDir(), "gone.png").getPath();
        bobSends(Windim.MessageType.IMAGE, picture("first.png"), "");
        ChatApiPeer.post("bob", Windim.Session.getDefaultInstance(), Windim.MessageType.TEXT, ByteString.copyFromUtf8("look"));
        bobSends(Windim.MessageType.IMAGE, missing, "");
        bobSends(Windim.MessageType.IMAGE, picture("second.png"), "");
        chat.open("Bob", "bob");
        await(() -> chat.page().adapter.missingImagePaths.contains(missing));

        ViewPager pager = tapPicture(3);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void leavingThePictureWhileItIsSavedStillTellsThatItWas() throws Exception {
        bobSends(Windim.MessageType.IMAGE, picture("first.png"), "");
        chat.open("Bob", "bob");
        shadowOf(chat.game.activity.getApplication()).grantPermissions(Util.getStorageCompare());
        tapPicture(0);
        shown(ShowBigPicFragment.class).getView().findViewById(R.id.ll_down).performClick();
        // Saved on the IO thread; its answer waits for the main thread, which goes back first.
        WalletThread.postTask(WalletThread.ID.IO, () -> { }).get(5, TimeUnit.SECONDS);
        chat.game.activity.getSupportFragmentManager().popBackStackImmediate();
        GMSdkApiTest.settle();
        assertNull(shown(ShowBigPicFragment.class));
        assertEquals(chat.game.activity.getString(R.string.chat_PictureSave), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoRowsWhoseFileIsMissingOrHasNoPictureShowAndLetTheirPlayerGo() throws Exception {
        String gone = new File(chat.game.activity.getCacheDir(), "gone.mp4").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("not downloaded"));
        File sound = new File(chat.game.activity.getCacheDir(), "sound.mp4");
        new FileOutputStream(sound).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((made, shadow) -> players.add(shadow));
        bobSends(Windim.MessageType.VIDEO, gone, picture("cover1.png"));
        bobSends(Windim.MessageType.VIDEO, sound.getPath(), picture("cover2.png"));
        chat.open("Bob", "bob");

        assertEquals(2, chat.laidOutList().getChildCount());
        assertFalse(players.isEmpty());
        for (ShadowMediaPlayer shadow : players) assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }

    /** Bob's video, tapped in the chat and prepared by the device's player, which takes the page's controller. */
    private IMVideoView playBobsVideo(String clip) throws Exception {
        GMSdkApi.setMediaPlayObserver(new GMSdkApi.MediaPlayerObserver() {
            @Override public void onStart() { heard.add("start"); }
            @Override public void onStop() { heard.add("stop"); }
        }, chat.game.answer("media"));
        bobSends(Windim.MessageType.VIDEO, clip, picture("cover.png"));
        chat.open("Bob", "bob");
        row(0).findViewById(R.id.iv_pic_other_side).performClick();
        GMSdkApiTest.settle();
        IMVideoView video = shown(VideoPlayFragment.class).getView().findViewById(R.id.videoView);
        MyMediaController controller = (MyMediaController) video.getTag();
        controller.setMediaPlayer(video);
        controller.setAnchorView((View) video.getParent());
        shadowOf(video).setDuration(65000);
        player.setDataSource(clip);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        GMSdkApiTest.settle();
        return video;
    }

    @Test
    public void aTappedVideoPlaysWithItsCoverAndControllerPausesAndClosesAndTheGameHearsIt() throws Exception {
        String clip = video(1280, 720);
        IMVideoView video = playBobsVideo(clip);
        assertEquals(clip, shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(List.of("start", "start"), heard);
        assertEquals(ConstraintLayout.LayoutParams.UNSET, ((ConstraintLayout.LayoutParams) video.getLayoutParams()).leftToLeft);

        MyMediaController controller = (MyMediaController) video.getTag();
        drag(video, 100, 100);
        assertTrue(controller.isShowing());
        assertEquals("01:05", ((TextView) platformView(controller, "time")).getText().toString());
        platformView(controller, "pause").performClick();
        GMSdkApiTest.settle();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        assertEquals("stop", heard.get(2));

        // Played to its end, it shows its cover, and play starts it again.
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        View page = shown(VideoPlayFragment.class).getView();
        ImageView cover = page.findViewById(R.id.iv_cover);
        chat.laidOutList();
        cover.getViewTreeObserver().dispatchOnPreDraw();
        await(() -> cover.getDrawable() != null);
        page.findViewById(R.id.iv_play).performClick();
        GMSdkApiTest.settle();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(View.GONE, page.findViewById(R.id.fl_cover).getVisibility());

        heard.clear();
        controller.getChildAt(controller.getChildCount() - 1).performClick();
        GMSdkApiTest.settle();
        assertNull(shown(VideoPlayFragment.class));
        assertEquals(Set.of("stop"), new HashSet<>(heard));
    }

    @Test
    public void aPortraitVideoIsCentredAndOnlyControlsShownAgainHideByThemselves() throws Exception {
        IMVideoView video = playBobsVideo(video(720, 1280));
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, ((ConstraintLayout.LayoutParams) video.getLayoutParams()).leftToLeft);

        MyMediaController controller = (MyMediaController) video.getTag();
        drag(video, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(controller.isShowing());
        drag(video, 100, 100);
        assertFalse(controller.isShowing());
        drag(video, 100, 100);
        assertTrue(controller.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(controller.isShowing());
    }

    @Test
    public void aLongPressedMessageIsCopiedReportedOrDownloaded() throws Exception {
        ChatApiPeer.post("bob", Windim.Session.getDefaultInstance(), Windim.MessageType.TEXT, ByteString.copyFromUtf8("hi Alice"));
        bobSends(Windim.MessageType.IMAGE, picture("first.png"), "");
        bobSends(Windim.MessageType.VIDEO, video(1280, 720), picture("cover.png"));
        chat.open("Bob", "bob");

        row(0).findViewById(R.id.ll_other_side_content).performLongClick();
        popupItem(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.game.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi Alice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(chat.game.activity.getString(R.string.list_CopySucceeded), ShadowToast.getTextOfLatestToast());
        row(0).findViewById(R.id.ll_other_side_content).performLongClick();
        popupItem(R.id.tv_report).performClick();
        awaitToast(R.string.chat_Reported);

        int saved = savedInGallery();
        row(1).findViewById(R.id.miv_FromPic).performLongClick();
        assertEquals(chat.game.activity.getString(R.string.chat_Download), ((TextView) popupItem(R.id.tv_copy)).getText().toString());
        popupItem(R.id.tv_copy).performClick();
        answerAsked(true);
        awaitToast(R.string.chat_SavedToAlbum);
        row(2).findViewById(R.id.iv_pic_other_side).performLongClick();
        popupItem(R.id.tv_copy).performClick();
        awaitToast(R.string.chat_VideoSavedSuccess);
        assertEquals(saved + 2, savedInGallery());
    }

    @Test
    public void refusedOrCutShortStorageRequestsSaveNothingAndARefusalToExplainOpensTheSettingsDialog() throws Exception {
        bobSends(Windim.MessageType.IMAGE, picture("first.png"), "");
        chat.open("Bob", "bob");
        int saved = savedInGallery();
        for (int i = 0; i < 2; i++) {
            // The second asks while the first is pending: the device cuts it short.
            row(0).findViewById(R.id.miv_FromPic).performLongClick();
            popupItem(R.id.tv_copy).performClick();
        }
        answerAsked(false);
        GMSdkApiTest.settle();
        assertNull(ShadowDialog.getLatestDialog());

        for (String permission : Util.getStorageCompare()) shadowOf(chat.game.activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        row(0).findViewById(R.id.miv_FromPic).performLongClick();
        popupItem(R.id.tv_copy).performClick();
        answerAsked(false);
        GMSdkApiTest.settle();
        assertEquals(chat.game.activity.getString(R.string.chat_PictureAuthorize),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message)).getText().toString());
        Thread.sleep(100);
        GMSdkApiTest.settle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(saved, savedInGallery());
    }

    @Test
    public void aMessageThatFailedToSendShowsItsMarkAndIsSentAgainOnConfirming() throws Exception {
        chat.open("Bob", "bob");
        GammaCore.getInstance().appNetworkChanged(false);
        chat.page().keyboard.getEtChat().setText("hello");
        chat.page().keyboard.getBtnSend().performClick();
        GMSdkApiTest.settle();
        View mark = row(0).findViewById(R.id.iv_send);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(Windim.AppMessage.Status.SEND_FAILED, chat.page().messages.get(0).appMessage.getStatus());

        GammaCore.getInstance().appNetworkChanged(true);
        mark.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        GMSdkApiTest.settle();
        assertEquals(1, chat.page().messages.size());
        Windim.AppMessage sent = chat.page().messages.get(0).appMessage;
        assertEquals(Windim.AppMessage.Status.SENT, sent.getStatus());
        assertTrue(sent.getServerMessage().getMessageId() > 0);
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.iv_send).getVisibility());
    }
}
