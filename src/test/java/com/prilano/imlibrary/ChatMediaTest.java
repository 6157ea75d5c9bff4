package com.prilano.imlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.imlibrary.cameralibrary.JCameraView;
import com.prilano.imlibrary.takephoto.MimeType;
import com.prilano.imlibrary.takephoto.internal.entity.Album;
import com.prilano.imlibrary.takephoto.internal.model.AlbumCollection;
import com.prilano.imlibrary.takephoto.internal.ui.MediaSelectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import collection.SelectedItemCollection;
import compress.CompressListener;
import compress.ImageCompressor;
import listener.CaptureResultListener;
import spec.SelectionSpec;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ChatMediaTest.JpegCamera.class)
public class ChatMediaTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<Object> results = new ArrayList<>();

    /** Robolectric's camera hands over an empty picture: this one hands over a real JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        static byte[] jpeg;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    /** The device's MediaStore files table, for the album to read. */
    public static class MediaStoreProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, bucket_id TEXT, bucket_display_name TEXT,"
                    + " mime_type TEXT, _size INTEGER, duration INTEGER, date_modified INTEGER, _data TEXT, _display_name TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("files", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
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

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static byte[] jpeg(int width, int height, int quality) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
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

    private void compress(File file, File dir) throws InterruptedException {
        int before = results.size();
        ImageCompressor.with(context).load(file).setQuality(0).setTargetDir(dir.getPath()).setCompressListener(new CompressListener() {
            @Override public void onStart() { }
            @Override public void onSuccess(File outFile) { results.add(outFile); }
            @Override public void onError(Throwable e) { results.add(e); }
        }).launch();
        await(() -> results.size() > before);
    }

    @Test
    public void compressionWritesASmallerScaledPictureIntoTheTargetFolder() throws Exception {
        File picture = file("big.jpg", jpeg(2000, 1500, 100));
        File dir = new File(context.getFilesDir(), "images");
        compress(picture, dir);
        File out = (File) results.get(0);
        assertEquals(dir, out.getParentFile());
        assertTrue(out.length() < picture.length());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), bounds);
        assertEquals(1000, bounds.outWidth);
        assertEquals(750, bounds.outHeight);
    }

    @Test
    public void smallPicturesGoAsTheyAreAndOtherFilesFail() throws Exception {
        File small = file("small.jpg", jpeg(20, 20, 80));
        File dir = new File(context.getFilesDir(), "images");
        compress(small, dir);
        assertSame(small, results.get(0));
        compress(file("notes.jpg", new byte[200 * 1024]), dir);
        assertTrue(results.get(1) instanceof Throwable);
    }

    private void addMedia(MediaStoreProvider store, String bucket, String mime, long size, int count) {
        for (int i = 0; i < count; i++) {
            ContentValues row = new ContentValues();
            row.put("bucket_id", bucket);
            row.put("bucket_display_name", bucket);
            row.put("mime_type", mime);
            row.put("_size", size);
            row.put("duration", mime.startsWith("video/") ? 4000 : 0);
            row.put("date_modified", results.size() + store.db.compileStatement("SELECT count(*) FROM files").simpleQueryForLong());
            store.db.insert("files", null, row);
        }
    }

    @Test
    public void albumListsTheDevicesPicturesAndVideosByAlbumAndPicksAtMostNine() throws Exception {
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        addMedia(store, "Camera", "image/jpeg", 1000, 3);
        addMedia(store, "Camera", "video/mp4", 5000, 1);
        addMedia(store, "Screenshots", "image/png", 800, 7);
        addMedia(store, "Camera", "image/jpeg", 0, 1);
        addMedia(store, "Documents", "application/pdf", 900, 2);
        SelectionSpec spec = SelectionSpec.getCleanInstance();
        spec.mimeTypeSet = MimeType.ofAll();
        spec.countable = true;
        spec.maxSelectable = 9;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        AlbumCollection albums = new AlbumCollection();
        albums.onCreate(activity, new AlbumCollection.AlbumCallbacks() {
            @Override public void onAlbumLoad(Cursor cursor) { results.add(cursor); }
            @Override public void onAlbumReset() { }
        });
        albums.loadAlbums();
        await(() -> !results.isEmpty());
        Cursor cursor = (Cursor) results.get(0);
        List<String> listed = new ArrayList<>();
        while (cursor.moveToNext()) {
            Album album = Album.valueOf(cursor);
            listed.add(album.getDisplayName(activity) + " " + album.getCount());
        }
        assertEquals(List.of("All photos and videos 11", "Screenshots 7", "Camera 4"), listed);

        SelectedItemCollection picked = new SelectedItemCollection(activity);
        MediaSelectionFragment grid = new MediaSelectionFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        grid.setSelectionProvider(() -> picked);
        grid.setCheckStateListener(() -> results.add("update"));
        grid.setup();
        cursor.moveToFirst();
        grid.showAlbum(Album.valueOf(cursor));
        RecyclerView view = (RecyclerView) grid.getView();
        await(() -> view.getAdapter().getItemCount() == 11);
        for (int i = 0; i < 10; i++) {
            RecyclerView.ViewHolder holder = view.getAdapter().createViewHolder(view, 0);
            view.getAdapter().bindViewHolder(holder, i);
            holder.itemView.findViewById(R.id.check_view).performClick();
        }
        assertEquals(9, picked.count());
        assertEquals("You can pick up to 9", ShadowToast.getTextOfLatestToast());
        assertEquals(9, results.stream().filter("update"::equals).count());
        RecyclerView.ViewHolder first = view.getAdapter().createViewHolder(view, 0);
        view.getAdapter().bindViewHolder(first, 1);
        assertEquals("2", ((android.widget.TextView) first.itemView.findViewById(R.id.check_view)).getText().toString());
        assertTrue(picked.asList().get(0).isImage());
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    @Test
    public void cameraViewDeliversTheTakenPictureUprightOnceConfirmed() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        JpegCamera.jpeg = jpeg(40, 30, 90);
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JCameraView camera = new JCameraView(activity, null);
        activity.setContentView(camera, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        camera.setJCameraLisenter(new CaptureResultListener() {
            @Override public void onPictureTaken(Bitmap bitmap) { results.add(bitmap); }
            @Override public void onVideoRecorded(String url, Bitmap bitmap, int duration, float rotation) { results.add(url); }
        });
        camera.setOnCameraPermissionCallBack(granted -> results.add(granted));
        camera.onResume();

        touch(camera.mCaptureLayout.captureButton, MotionEvent.ACTION_DOWN);
        touch(camera.mCaptureLayout.captureButton, MotionEvent.ACTION_UP);
        assertTrue(results.isEmpty());
        assertEquals(View.GONE, camera.mCaptureLayout.captureButton.getVisibility());
        View confirm = null;
        for (int i = 0; i < camera.mCaptureLayout.getChildCount(); i++) {
            View child = camera.mCaptureLayout.getChildAt(i);
            if (child instanceof android.widget.TextView && ((android.widget.TextView) child).getText().toString().equals("Send")) {
                confirm = child;
            }
        }
        assertNotNull(confirm);
        confirm.performClick();
        Bitmap picture = (Bitmap) results.get(0);
        assertEquals(30, picture.getWidth());
        assertEquals(40, picture.getHeight());
        assertEquals(View.VISIBLE, camera.mCaptureLayout.captureButton.getVisibility());

        camera.onPause();
        shadowOf(context).denyPermissions(Manifest.permission.CAMERA);
        camera.onResume();
        assertEquals(false, results.get(1));
    }
}
