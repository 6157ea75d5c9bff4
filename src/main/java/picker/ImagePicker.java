/*
 * A one-shot builder over a fresh SelectionSpec, which is also made the shared spec. Each setter
 * writes into that spec immediately. start marks the spec complete, and start with a callback
 * opens a new album fragment. Creating a second picker replaces the shared spec, so the first
 * picker's settings are lost.
 */
package picker;

import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prilano.imlibrary.chat.fragment.MatisseFragment;
import com.prilano.imlibrary.chat.fragment.NetFragment;
import com.prilano.imlibrary.chat.utils.Util;
import com.prilano.imlibrary.takephoto.MimeType;
import com.prilano.imlibrary.takephoto.filter.GifSizeFilter;

import java.util.ArrayList;
import java.util.Set;

import capture.CaptureConfig;
import engine.ImageEngine;
import spec.SelectionSpec;

/**
 * Opens the album (MatisseFragment) for one pick: the setters fill a new SelectionSpec, start()
 * completes it, and start(callback) opens the album over the page it was created from. The callback
 * gets the picked items' Uris and, in the same order, their lengths in ms as text (0 for a picture).
 */
public class ImagePicker {

    public interface OnResultCallback {
        /**
         * Raw lists: uriList holds Uris and durationList holds Strings.
         */
        void onResult(ArrayList uriList, ArrayList durationList);
    }

    private final FragmentActivity activity;
    private final Fragment fragment;
    /**
     * getCleanInstance swaps the shared static instance, so any settings made by an earlier picker
     * are discarded.
     */
    private final SelectionSpec spec = SelectionSpec.getCleanInstance();

    private ImagePicker(FragmentActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static ImagePicker createFrom(FragmentActivity activity) {
        // With no fragment, the album is started with a null fragment.
        return new ImagePicker(activity, null);
    }

    public static ImagePicker create(Fragment fragment) {
        // requireActivity throws IllegalStateException if the fragment is not attached.
        return new ImagePicker(fragment.requireActivity(), fragment);
    }

    /** The kinds listed; the album does not read exclusive. */
    public ImagePicker mimeTypes(Set<MimeType> mimeTypes, boolean exclusive) {
        // Replaces the set rather than adding to it.
        spec.mimeTypeSet = mimeTypes;
        return this;
    }

    public ImagePicker setSingleChoice(boolean singleChoice) {
        // false changes nothing. true forces a single uncounted pick, which makes
        // singleSelectionModeEnabled true. A later setMaxSelectable or setCountable can undo that,
        // so call order matters.
        if (singleChoice) {
            spec.maxSelectable = 1;
            spec.countable = false;
        }
        return this;
    }

    /** The album opens the camera at once, to take the picture to pick. */
    public ImagePicker setCaptureConfig(CaptureConfig captureConfig) {
        // Also stores the strategy, which is read when the camera opens.
        spec.capture = true;
        spec.captureStrategy = captureConfig;
        return this;
    }

    /** The album does not read this setting, nor the record, least-pick and preview-count ones. */
    public ImagePicker setCameraEnabled(boolean cameraEnabled) {
        return this;
    }

    public ImagePicker setRecordEnabled(boolean recordEnabled) {
        return this;
    }

    public ImagePicker setCountable(boolean countable) {
        // true turns single-selection mode off even when maxSelectable is 1.
        spec.countable = countable;
        return this;
    }

    public ImagePicker addFilter(GifSizeFilter filter) {
        // Filters accumulate: each call adds one more.
        spec.filters.add(filter);
        return this;
    }

    public ImagePicker setGridSize(int gridExpectedSize) {
        spec.gridExpectedSize = gridExpectedSize;
        return this;
    }

    public ImagePicker setSpanCount(int spanCount) {
        spec.spanCount = spanCount;
        return this;
    }

    public ImagePicker setMinSelectable(int minSelectable) {
        return this;
    }

    public ImagePicker setMaxSelectable(int maxSelectable) {
        spec.maxSelectable = maxSelectable;
        return this;
    }

    public ImagePicker setShowPreview(boolean showPreview) {
        spec.showPreview = showPreview;
        return this;
    }

    public ImagePicker setPreviewCount(int previewCount) {
        return this;
    }

    public ImagePicker setThumbnailScale(float thumbnailScale) {
        spec.thumbnailScale = thumbnailScale;
        return this;
    }

    public ImagePicker setEngine(ImageEngine imageEngine) {
        spec.imageEngine = imageEngine;
        return this;
    }

    /** The settings are complete. */
    public ImagePicker start() {
        // Only marks the spec; it does not open anything.
        spec.hasInited = true;
        return this;
    }

    public void start(final OnResultCallback callback) {
        // A new fragment on every call, so several calls open several albums.
        MatisseFragment album = MatisseFragment.newInstance(new MatisseFragment.SelectionCallback() {
            @Override
            public void onConfirm(ArrayList<Uri> uris, ArrayList<String> paths, ArrayList<String> durations, Boolean originalChecked) {
                // The paths and the original-size flag are dropped; only the Uris and durations
                // reach the caller.
                callback.onResult(uris, durations);
            }

            @Override
            public void onCancel() {
            }
        });
        // The creating fragment is passed on only if it is a NetFragment; otherwise null is
        // passed.
        Util.startFragment(activity, fragment instanceof NetFragment ? (NetFragment) fragment : null, album);
    }
}
