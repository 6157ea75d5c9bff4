/*
 * Swaps Robolectric's camera, recorder and media player for shadows that give real data. The album
 * reads from an in-memory MediaStore provider that addMedia fills. Each test opens the chat with
 * Bob and taps a keyboard button. It answers the permission request through allowAsked, then polls
 * with await, which settles the core until every row has a server message id. A row whose id is
 * still 0 is pending. holdFileThread blocks WalletThread's file thread so compression stays
 * pending for as long as a test needs.
 */
package com.prilano.imlibrary.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.imlibrary.R;
import com.prilano.imlibrary.cameralibrary.JCameraView;
import com.prilano.imlibrary.chat.api.GMSdkApiTest;
import com.prilano.imlibrary.chat.base.WalletThread;
import com.prilano.imlibrary.chat.bean.LocalAppMessageBean;
import com.prilano.imlibrary.chat.bean.VideoInfoBean;
import com.prilano.imlibrary.chat.utils.Util;
import com.prilano.imlibrary.takephoto.internal.ui.MediaSelectionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.config.ImClient;
import windim.Windim;

/** Pictures and videos sent from the chat page that GMSdkApi.createSession opens with Bob, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ChatMediaTest.JpegCamera.class, ChatMediaTest.FileRecorder.class, ChatMediaTest.VideoPlayer.class})
public class ChatMediaTest {
    // 3 MiB. A video of MB3 - 1 bytes is sent as it is, while one of MB3 bytes goes through
    // compression.
    private static final int MB3 = 3 * 1024 * 1024;
    private final Application context = RuntimeEnvironment.getApplication();
    private final ChatPageTest chat = new ChatPageTest();

    /** Robolectric's camera hands over an empty picture: this one hands over a real JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Set by each test before the shutter. It is static because Robolectric creates the shadow
         * instance itself.
         */
        static byte[] jpeg;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // The callback is called at once with the test's JPEG, so the photo reaches the camera
            // view without any real capture.
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    /** Robolectric's recorder writes nothing: this one leaves a 5000-byte video with a 64 x 48 first frame. */
    @Implements(MediaRecorder.class)
    public static class FileRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                // 5000 is the length that the camera test reads back from the sent video.
                out.write(new byte[5000]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // The frame at time 1 serves as the cover; the camera test checks its width of 64.
            ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
    }

    /** Robolectric's player knows no file and no picture size: this one plays each as 4 s of 640 x 480. */
    @Implements(MediaPlayer.class)
    public static class VideoPlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected int getVideoWidth() {
            // Every video reports 640 x 480; the 4000 ms length comes from the media info provider
            // set up in the @Before method.
            return 640;
        }

        @Implementation
        @Override
        protected int getVideoHeight() {
            return 480;
        }
    }

    /** The device's MediaStore files table, for the album to list and the chat to read. */
    public static class MediaStoreProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that disappears with the provider.
            db = SQLiteDatabase.create(null);
            // These columns are the MediaStore fields that the album queries and the chat reads.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, bucket_id TEXT, bucket_display_name TEXT,"
                    + " mime_type TEXT, _size INTEGER, duration INTEGER, date_modified INTEGER, _data TEXT, _display_name TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // .../images/media/ID and .../video/media/ID name one row.
            if (uri.getLastPathSegment().matches("\\d+")) {
                // An id lookup ignores the caller's selection and sort order.
                return db.query("files", projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
            }
            return db.query("files", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The row's _data column gives the real file path, which is opened read-only.
            try (Cursor row = query(uri, new String[]{"_data"}, null, null, null)) {
                row.moveToFirst();
                return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update do nothing and getType gives null; only queries and
            // openFile are served.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void openTheChatWithBob() throws InterruptedException {
        // Every player reports 4000 ms, the same value that addMedia stores in the duration column
        // for videos.
        ShadowMediaPlayer.setMediaInfoProvider(video -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        chat.start();
        chat.open("Bob", "bob");
    }

    @After
    public void end() {
        chat.end();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Ten-second cap. Each pass settles the core and sleeps 5 ms so background threads can
        // progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            GMSdkApiTest.settle();
            Thread.sleep(5);
        }
    }

    private static byte[] jpeg(int width, int height, int quality) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Seed 1 makes every run produce the same picture, and random pixels keep the JPEG large;
        // the 2000 x 1500 one must reach 3 MB.
        Random random = new Random(1);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Full alpha with random RGB.
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private File file(String name, byte[] data) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private static int[] size(String picture) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is decoded, giving the size without loading a bitmap.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture, bounds);
        return new int[]{bounds.outWidth, bounds.outHeight};
    }

    /** Answers the page's permission request as a user who allows it; gives the permissions asked. */
    private List<String> allowAsked() throws InterruptedException {
        // The page's permission request shows up as an activity started for a result, whose intent
        // names the permissions asked.
        Intent asked = shadowOf(chat.game.activity).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The permissions are granted first, then the result is delivered; the all-zero array
        // means PERMISSION_GRANTED for each name.
        shadowOf(context).grantPermissions(names);
        shadowOf(chat.game.activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
        GMSdkApiTest.settle();
        return List.of(names);
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // Returns the first fragment of the type, or null; tests use null to tell that a page has
        // closed.
        for (Fragment f : chat.game.activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private List<LocalAppMessageBean> rows() {
        return chat.page().messages;
    }

    private boolean allSent(int count) {
        // A row counts as sent once the server has given it an id above 0; pending rows still
        // carry 0.
        return rows().size() == count && rows().stream().allMatch(row -> row.appMessage.getServerMessage().getMessageId() > 0);
    }

    private static void touch(View view, int action) {
        // A touch at (10, 10) with times of 0 and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    private static void confirm(JCameraView camera) {
        for (int i = 0; i < camera.mCaptureLayout.getChildCount(); i++) {
            View child = camera.mCaptureLayout.getChildAt(i);
            // The capture layout's confirm button is found by its "Send" text.
            if (child instanceof TextView && ((TextView) child).getText().toString().equals("Send")) child.performClick();
        }
    }

    @Test
    public void cameraButtonAsksForPermissionsAndSendsTheTakenPhotoAndTheRecordedVideo() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        // The back camera's sensor is set at 90 degrees, so the 40 x 30 photo is saved turned,
        // with a width of 30.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        JpegCamera.jpeg = jpeg(40, 30, 90);
        chat.page().keyboard.getmBtnTakePicture().performClick();
        // The first request comes from the chat page and asks for stored media.
        assertTrue(allowAsked().contains(Manifest.permission.READ_MEDIA_IMAGES));
        // The camera page asks for the camera and the microphone.
        assertTrue(allowAsked().containsAll(List.of(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)));
        JCameraView camera = shown(CameraFragment.class).getView().findViewById(R.id.jcameraView);
        touch(camera.mCaptureLayout.captureButton, MotionEvent.ACTION_DOWN);
        touch(camera.mCaptureLayout.captureButton, MotionEvent.ACTION_UP);
        confirm(camera);
        await(() -> allSent(1));
        // The camera page closes once the photo is sent.
        assertNull(shown(CameraFragment.class));
        Windim.AppMessage photo = rows().get(0).appMessage;
        assertEquals(Windim.MessageType.IMAGE, photo.getServerMessage().getType());
        assertEquals(30, size(photo.getMediaLocalPath())[0]); // upright: the camera's sensor lies at 90 degrees

        // A long press records.
        chat.page().keyboard.getmBtnTakePicture().performClick();
        GMSdkApiTest.settle();
        camera = shown(CameraFragment.class).getView().findViewById(R.id.jcameraView);
        touch(camera.mCaptureLayout.captureButton, MotionEvent.ACTION_DOWN);
        // Advancing the main looper by 500 ms fires the long press that starts recording, and the
        // real sleep gives the recording a wall-clock length above 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(300);
        touch(camera.mCaptureLayout.captureButton, MotionEvent.ACTION_UP);
        confirm(camera);
        await(() -> allSent(2));
        Windim.AppMessage video = rows().get(1).appMessage;
        assertEquals(Windim.MessageType.VIDEO, video.getServerMessage().getType());
        assertEquals(5000, new File(video.getMediaLocalPath()).length());
        assertEquals(64, size(video.getVideoCoverLocalPath())[0]);
        // The video's length is kept in voiceDuration and has to reflect how long the button was
        // held.
        long length = video.getMediaFileInfo().getVoiceDuration();
        assertTrue(String.valueOf(length), length >= 300 && length < 10_000);
        // The adapter caches video info by cover path, and the rotation of 90 follows the camera's
        // orientation.
        assertEquals(90f, ((VideoInfoBean) chat.page().adapter.videoInfoCache.get(video.getVideoCoverLocalPath())).rotation, 0f);
    }

    @Test
    public void withStorageAllowedTheCameraButtonAsksForTheCameraAndMicrophoneBeforeTheCameraOpens() throws Exception {
        // With storage already allowed, only the camera page's own request remains.
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        chat.page().keyboard.getmBtnTakePicture().performClick();
        GMSdkApiTest.settle();
        // The camera page doesn't open until its permissions are granted.
        assertNull(shown(CameraFragment.class));
        assertTrue(allowAsked().containsAll(List.of(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)));
        assertNotNull(shown(CameraFragment.class));
    }

    /** Adds count files of the bucket to the device's MediaStore, newest last; a video gets a first frame. */
    private void addMedia(MediaStoreProvider store, String bucket, String mime, byte[] data, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Ids run 1, 2, 3 in insertion order because no row is deleted; date_modified equals
            // the id, so later rows are newer.
            long id = store.db.compileStatement("SELECT count(*) FROM files").simpleQueryForLong() + 1;
            // The name is the id plus the mime subtype, so the third image/jpeg row becomes
            // "3.jpeg".
            String name = id + "." + mime.substring(mime.indexOf('/') + 1);
            ContentValues row = new ContentValues();
            row.put("_id", id);
            row.put("bucket_id", bucket);
            row.put("bucket_display_name", bucket);
            row.put("mime_type", mime);
            row.put("_size", data.length);
            // Videos get 4000 ms, which matches the player.
            row.put("duration", mime.startsWith("video/") ? 4000 : 0);
            row.put("date_modified", id);
            row.put("_data", file(name, data).getPath());
            row.put("_display_name", name);
            store.db.insert("files", null, row);
            // The chat reads the video from its copy of the picked file.
            ShadowMediaMetadataRetriever.addFrame(new File(context.getCacheDir(), "picked/" + name).getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
    }

    /** Opens the album from the chat page's album button, allowing what it asks. */
    private MediaSelectionFragment openAlbum(int listed) throws InterruptedException {
        chat.page().keyboard.getmBtnAlbum().performClick();
        // The album's request must include reading videos.
        assertTrue(allowAsked().contains(Manifest.permission.READ_MEDIA_VIDEO));
        MediaSelectionFragment grid = (MediaSelectionFragment) chat.game.activity.getSupportFragmentManager()
                .findFragmentById(R.id.gamma_sdk_fragment_fragment);
        // The grid fills after the page shows, so the helper waits for the expected item count.
        await(() -> grid.getView() != null && ((RecyclerView) grid.getView()).getAdapter().getItemCount() == listed);
        return grid;
    }

    /** The check of the grid's item, bound afresh. */
    private static TextView check(MediaSelectionFragment grid, int position) {
        RecyclerView view = (RecyclerView) grid.getView();
        // Binding a fresh holder reads an item's check whether or not that item is laid out.
        RecyclerView.ViewHolder holder = view.getAdapter().createViewHolder(view, 0);
        view.getAdapter().bindViewHolder(holder, position);
        return holder.itemView.findViewById(R.id.check_view);
    }

    /** Holds WalletThread's file thread, where compression runs, until the latch is counted down. */
    private static CountDownLatch holdFileThread() {
        CountDownLatch held = new CountDownLatch(1);
        // This task occupies the file thread until the latch is counted down or 20 s pass, so any
        // work posted after it has to wait.
        WalletThread.postTask(WalletThread.ID.FILE, () -> {
            try {
                held.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the exception cleared.
                Thread.currentThread().interrupt();
            }
        });
        return held;
    }

    /** Taps the checks of the grid's items in order, as the user does. */
    private static void pick(MediaSelectionFragment grid, int... positions) {
        for (int position : positions) {
            check(grid, position).performClick();
        }
    }

    private void apply() {
        shown(MatisseFragment.class).getView().findViewById(R.id.button_apply).performClick();
    }

    @Test
    public void albumButtonListsTheDevicesMediaByAlbumAndSendsEachOfUpToNinePicked() throws Exception {
        // Registers the provider under the "media" authority that MediaStore URIs use.
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        addMedia(store, "Camera", "image/jpeg", jpeg(40, 30, 80), 9);
        addMedia(store, "Camera", "video/mp4", new byte[1000], 1);
        addMedia(store, "Screenshots", "image/png", jpeg(20, 20, 80), 2);
        // The PDF is not listed, so the album shows 9 + 1 + 2 = 12 items.
        addMedia(store, "Documents", "application/pdf", new byte[900], 1);
        MediaSelectionFragment grid = openAlbum(12);

        // The album list: all media first, then each album, newest first.
        MatisseFragment album = shown(MatisseFragment.class);
        album.getView().findViewById(R.id.selected_album).performClick();
        ListView albums = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            listed.add(((TextView) albums.getAdapter().getView(i, null, albums).findViewById(android.R.id.text1)).getText().toString());
        }
        // Camera holds 10 items, the 9 pictures and the video, and Screenshots holds 2.
        // Screenshots comes first because its files were added later and so are newer.
        assertEquals(List.of("All photos and videos (12)", "Screenshots (2)", "Camera (10)"), listed);
        // Position 2 of the album list is Camera.
        albums.performItemClick(null, 2, 0);
        await(() -> ((RecyclerView) grid.getView()).getAdapter().getItemCount() == 10);

        // Nine at most; a dropped one frees its place and the later ones move up.
        pick(grid, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        // The tenth tap is refused with a toast, and item 9 stays unchecked.
        assertEquals("You can pick up to 9", ShadowToast.getTextOfLatestToast());
        assertEquals("", check(grid, 9).getText().toString());
        // Dropping item 1 moves each later pick up one place, so item 2 shows "2"; item 9 then
        // takes the free ninth place.
        pick(grid, 1, 9);
        assertEquals("2", check(grid, 2).getText().toString());
        assertEquals("9", check(grid, 9).getText().toString());
        apply();
        await(() -> allSent(9));
        assertNull(shown(MatisseFragment.class));
        // The newest first: the video, then eight pictures.
        assertEquals(Windim.MessageType.VIDEO, rows().get(0).appMessage.getServerMessage().getType());
        // Grid item 0 is the newest row, id 10, the video, and it is sent first with 4000 ms.
        assertEquals(4000, rows().get(0).appMessage.getMediaFileInfo().getVoiceDuration());
        assertTrue(rows().stream().skip(1).allMatch(row -> row.appMessage.getServerMessage().getType() == Windim.MessageType.IMAGE));
    }

    @Test
    public void picturesAndVideosFrom3MbOnAreCompressedBeforeSendingWhileTheirRowsShowPending() throws Exception {
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // One byte under 3 MB is sent as it is, while exactly 3 MB is compressed.
        addMedia(store, "Camera", "video/mp4", new byte[MB3 - 1], 1);
        addMedia(store, "Camera", "video/mp4", new byte[MB3], 1);
        File turned = file("turned.jpg", jpeg(2000, 1500, 100));
        ExifInterface exif = new ExifInterface(turned.getPath());
        // Tags the 2000 x 1500 picture as turned 90 degrees.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        addMedia(store, "Camera", "image/jpeg", Files.readAllBytes(turned.toPath()), 1);
        pick(openAlbum(3), 0, 1, 2);
        apply();
        // Rows appear at once with id 0 and stay pending while compression runs.
        assertEquals(3, rows().size());
        assertTrue(rows().stream().allMatch(row -> row.appMessage.getServerMessage().getMessageId() == 0));
        await(() -> allSent(3));

        String imageDir = ImClient.getInstance().imageDir;
        String picture = rows().get(0).appMessage.getMediaLocalPath();
        assertEquals(imageDir, new File(picture).getParent());
        // 2000 x 1500 halved is 1000 x 750, and turning it by its EXIF makes it 750 wide and 1000
        // high.
        assertEquals(750, size(picture)[0]); // halved and turned upright by its EXIF
        assertEquals(1000, size(picture)[1]);
        File compressed = new File(rows().get(1).appMessage.getMediaLocalPath());
        // The 3 MB video is compressed into the "phoenix" folder; its length stays MB3 here.
        assertEquals(new File(imageDir, "phoenix"), compressed.getParentFile());
        assertEquals(MB3, compressed.length());
        // The smaller video, the oldest with id 1, is copied into imageDir under its own name.
        assertEquals(new File(imageDir, "1.mp4").getPath(), rows().get(2).appMessage.getMediaLocalPath());
    }

    @Test
    public void aVideoStillCompressingWhenThePageClosesShowsPendingWhenTheChatOpensAgain() throws Exception {
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        addMedia(store, "Camera", "video/mp4", new byte[MB3], 1);
        // A picture sent with it, once the page is gone, changes none of the rows of the page opened again.
        addMedia(store, "Camera", "image/jpeg", jpeg(40, 30, 80), 1);
        pick(openAlbum(2), 0, 1);
        // Blocking the file thread keeps the video's compression pending while the page closes and
        // opens again.
        CountDownLatch compressing = holdFileThread();
        try {
            apply();
            chat.page().getView().findViewById(R.id.iv_im_back).performClick();
            GMSdkApiTest.settle();
            // The back button removed the chat page.
            assertNull(chat.page());

            chat.open("Bob", "bob");
            assertEquals(1, rows().size());
            // The reopened page shows the still-compressing video as a pending row with id 0.
            assertEquals(0, rows().get(0).appMessage.getServerMessage().getMessageId());
        } finally {
            // Released in finally, so a failed assertion doesn't leave the file thread blocked for
            // up to 20 s.
            compressing.countDown();
        }
        await(() -> allSent(1));
        assertEquals(Windim.MessageType.VIDEO, rows().get(0).appMessage.getServerMessage().getType());
    }

    @Test
    public void theAlbumPageMadeAgainFromItsSavedStateKeepsThePicksTheOriginalFlagAndTheAlbum() throws Exception {
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        addMedia(store, "Camera", "image/jpeg", jpeg(40, 30, 80), 2);
        addMedia(store, "Screenshots", "image/png", jpeg(20, 20, 80), 1);
        MediaSelectionFragment grid = openAlbum(3);
        MatisseFragment album = shown(MatisseFragment.class);
        album.getView().findViewById(R.id.selected_album).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().getListView().performItemClick(null, 2, 0);
        await(() -> ((RecyclerView) grid.getView()).getAdapter().getItemCount() == 2);
        pick(grid, 0, 1);
        // Turns on the flag for sending originals.
        album.getView().findViewById(R.id.originalLayout).performClick();

        FragmentManager pages = chat.game.activity.getSupportFragmentManager();
        // Saves the page's state the way the system does before it lets the page go.
        Fragment.SavedState saved = pages.saveFragmentInstanceState(album);
        pages.beginTransaction().remove(album).commitNow(); // gone, as the system lets a page go
        pages.executePendingTransactions();
        // A new instance receives the saved state and must restore the album, the picks and the
        // flag from it.
        MatisseFragment again = new MatisseFragment();
        again.setInitialSavedState(saved);
        Util.startFragment(chat.game.activity, chat.page(), again);
        GMSdkApiTest.settle();
        View page = again.getView();
        MediaSelectionFragment regrid = (MediaSelectionFragment) pages.findFragmentById(R.id.gamma_sdk_fragment_fragment);
        // Waits until the album name reads Camera and its two items are listed.
        await(() -> ((TextView) page.findViewById(R.id.selected_album)).getText().toString().equals("Camera")
                && ((RecyclerView) regrid.getView()).getAdapter().getItemCount() == 2);
        // Item 1 shows "2", its place among the picks.
        assertEquals("2", check(regrid, 1).getText().toString());
        // The apply button shows the pick count of 2.
        assertEquals(context.getString(R.string.chat_Sends, "2"), ((TextView) page.findViewById(R.id.button_apply)).getText().toString());
        // The original check is drawn as on.
        assertEquals(R.drawable.gamma_sdk_check_on, shadowOf(((ImageView) page.findViewById(R.id.original)).getDrawable()).getCreatedFromResId());
    }
}
