/*
 * A media picker screen: it lists albums in a spinner, shows the chosen album's media through a
 * child MediaSelectionFragment, and returns the chosen items through the static SelectionCallback.
 * onActivityCreated wires the views and restores the selection, the original flag and the album
 * position. It then starts album loading and, when capture is on, launches the camera at once.
 * Album loads and spinner picks both build an Album from the cursor and go through
 * updateAlbumView. Preview opens a SelectPreviewFragment whose result either confirms and closes,
 * or replaces the selection and redraws the grid and buttons. Confirm, cancel and close all end in
 * NetFragment's finishSelf.
 */
package com.prilano.imlibrary.chat.fragment;

import photoutils.CaptureHelper;
import photoutils.PathUtils;
import photoutils.SizeUtils;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.utils.Util;
import com.prilano.imlibrary.takephoto.internal.entity.Album;
import com.prilano.imlibrary.takephoto.internal.entity.Item;
import com.prilano.imlibrary.takephoto.internal.model.AlbumCollection;
import com.prilano.imlibrary.takephoto.internal.ui.MediaSelectionFragment;
import com.prilano.imlibrary.takephoto.internal.ui.SelectPreviewFragment;
import com.prilano.imlibrary.takephoto.internal.ui.adapter.AlbumMediaAdapter;
import com.prilano.imlibrary.takephoto.internal.ui.widget.CheckRadioView;
import com.prilano.imlibrary.takephoto.internal.ui.widget.IncapableDialog;

import java.util.ArrayList;
import java.util.List;

import collection.SelectedItemCollection;
import adapter.AlbumsAdapter;
import spec.SelectionSpec;
import spinner.AlbumsSpinner;

/**
 * One instance serves as album callback, spinner listener, selection provider and grid listener,
 * so the spinner and the child grid all call back into it.
 */
public class MatisseFragment extends NetFragment implements AlbumCollection.AlbumCallbacks, AdapterView.OnItemSelectedListener,
        MediaSelectionFragment.SelectionProvider, View.OnClickListener, AlbumMediaAdapter.CheckStateListener,
        AlbumMediaAdapter.OnMediaClickListener, AlbumMediaAdapter.OnPhotoCapture{


    /**
     * This field is static, so every instance shares it, and each newInstance call replaces it. A
     * picker recreated after a configuration change keeps it; one gone for good lets it go, and
     * one restored after the process was killed has none.
     */
    private static SelectionCallback callback;
    /**
     * Loads the album cursor and keeps the current spinner position, which is saved and restored
     * with the instance state.
     */
    private final AlbumCollection albumCollection = new AlbumCollection();
    private SelectionSpec selectionSpec;
    private AlbumsAdapter albumAdapter;
    private AlbumsSpinner albumSpinner;
    private TextView previewButton;
    private TextView applyButton;
    private LinearLayout originalLayout;
    private CheckRadioView originalCheckBox;
    /**
     * The 'original' option: passed to the callback on confirm, saved as checkState, and
     * overwritten by the preview's result in both of its branches.
     */
    private boolean originalChecked;
    private View rootView;
    private CaptureHelper captureHelper;
    private FrameLayout container;
    private View emptyView;
    private ImageView backButton;
    private TextView cancelButton;
    private MediaSelectionFragment mediaSelectionFragment;
    /**
     * Created in onActivityCreated and handed to the child grid through
     * provideSelectedItemCollection, so both work on the same selection.
     */
    private SelectedItemCollection selectedCollection;


    /**
     * Counts selected images whose size in MB is above originalMaxSize; other media never count.
     * For example, with a limit of 10 and selected images of 4 MB and 12 MB plus a 50 MB video, it
     * returns 1.
     */
    private int countOverLimit() {
        int selectedCount = selectedCollection.count();
        int count = 0;
        for (int i = 0; i < selectedCount; i++) {
            Item item = selectedCollection.asList().get(i);
            if (item.isImage() && SizeUtils.getSizeInMB(item.size) > selectionSpec.originalMaxSize) {
                count++;
            }
        }
        return count;
    }

    /**
     * No selection disables both buttons and greys preview. One item in single-selection mode
     * shows the plain Send label. Any other case passes the count as text, so 3 selected gives
     * chat_Sends with "3".
     */
    private void updateButtons() {
        int selectedCount = selectedCollection.count();

        previewButton.setTextColor(getResources().getColor(selectedCount == 0 ? R.color.color_d9 : R.color.color_333));
        if (selectedCount == 0) {
            previewButton.setEnabled(false);
            applyButton.setEnabled(false);
            applyButton.setText(getString(R.string.chat_Send));
        } else if (selectedCount == 1 && selectionSpec.singleSelectionModeEnabled()) {
            previewButton.setEnabled(true);
            applyButton.setText(R.string.chat_Send);
            applyButton.setEnabled(true);
        } else {
            previewButton.setEnabled(true);
            applyButton.setEnabled(true);
            applyButton.setText(getString(R.string.chat_Sends, selectedCount + ""));
        }
    }

    /**
     * Nothing goes into the fragment's arguments; the callback is its only input.
     */
    public static MatisseFragment newInstance(SelectionCallback selectionCallback) {
        MatisseFragment fragment = new MatisseFragment();
        callback = selectionCallback;
        return fragment;
    }


    /**
     * The empty view replaces the grid only for the 'all' album when it has no items; an empty
     * ordinary album still goes to the grid.
     */
    private void updateAlbumView(Album album) {
        if (album.isAll() && album.isEmpty()) {
            container.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            mediaSelectionFragment.showAlbum(album);
        }
    }

    /**
     * On confirm, the preview path builds the URI, path and duration lists in one loop, so the
     * same index means the same item there.
     */
    public interface SelectionCallback{

        void onConfirm(ArrayList<Uri> uris, ArrayList<String> paths, ArrayList<String> durations, Boolean originalChecked);

        void onCancel();

    }

    /**
     * The cursor is swapped in at once, but moving it to the saved album, updating the spinner and
     * building the Album are posted to the main looper and run on a later pass. With capture on,
     * the 'all' album gets addCaptureCount before it is shown.
     */
    @Override
    public void onAlbumLoad(final Cursor cursor) {
        albumAdapter.swapCursor(cursor);
        // 选择相册.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cursor.moveToPosition(albumCollection.getCurrentSelection());
                albumSpinner.setSelection(getActivity(), albumCollection.getCurrentSelection());
                Album album = Album.valueOf(cursor);
                if (album.isAll() && SelectionSpec.getInstance().capture) {
                    album.addCaptureCount();
                }
                updateAlbumView(album);
            }
        });
    }

    /**
     * Opens the preview at the clicked item.
     */
    @Override
    public void onMediaClick(Album album, Item item, int adapterPosition) {
        openPreview(item);
    }

    @Override
    public SelectedItemCollection provideSelectedItemCollection() {
        return selectedCollection;
    }

    /**
     * Passes the current original flag and a bundle of the selection. item is null when the
     * preview button opens it.
     */
    private void openPreview(Item item) {
        SelectPreviewFragment selectPreviewFragment = SelectPreviewFragment.newInstance(originalChecked, selectedCollection.getDataWithBundle(), item, new SelectPreviewFragment.PreviewCallback() {
            @Override
            public void onClose() {
                finishSelf();
            }

            @Override
            public void onResult(Bundle bundle, Boolean apply, Boolean originalEnable) {
                // A missing selection list leaves the result lists empty on apply. The collection
                // type defaults to 0.
                ArrayList<Item> selected = bundle.getParcelableArrayList("state_selection");
                originalChecked = originalEnable;
                int collectionType = bundle.getInt("state_collection_type", 0);
                // On apply, the results come from the preview's returned items, not from
                // selectedCollection; each path is resolved from its content URI by PathUtils, and
                // the picker closes.
                if (apply) {
                    ArrayList<Uri> uris = new ArrayList<>();
                    ArrayList<String> imagePaths = new ArrayList<>();
                    ArrayList<String> durations = new ArrayList<>();
                    if (selected != null) {
                        for (Item item : selected) {
                            uris.add(item.getContentUri());
                            String path = PathUtils.getPath(getActivity(), item.getContentUri());
                            imagePaths.add(path);
                            durations.add(String.valueOf(item.duration));
                        }

                    }
                    if (callback != null) callback.onConfirm(uris, imagePaths, durations, originalChecked);
                    finishSelf();
                } else {
                    // Without apply, the preview's edits replace this selection, and the grid
                    // (found by its class-name tag) and the buttons are redrawn to match.
                    selectedCollection.overwrite(selected, collectionType);
                    Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(MediaSelectionFragment.class.getSimpleName());
                    if (fragment instanceof MediaSelectionFragment) {
                        ((MediaSelectionFragment) fragment).refreshMediaGrid();
                    }
                    updateButtons();
                }
            }
        });
        Util.startFragment(getActivity(), this, selectPreviewFragment);
    }

    @Override
    public void onAlbumReset() {
        albumAdapter.swapCursor(null);
    }

    /**
     * Uses request code 24. It does nothing when capture is off, because captureHelper is only
     * created when the spec has capture set.
     */
    @Override
    public void capture() {
        if (captureHelper != null) {
            captureHelper.dispatchCaptureIntent(getActivity(), 24);
        }
    }

    @Override
    public void onUpdate() {
        updateButtons();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        selectionSpec = SelectionSpec.getInstance();


        // Created before the hasInited check, so it exists even on the early-exit path.
        selectedCollection = new SelectedItemCollection(getActivity());

        // An uninitialized spec reports a cancel and closes the page before any view is wired. The
        // return skips everything below.
        if (!selectionSpec.hasInited) {
            if (callback != null) callback.onCancel();
            finishSelf();
            return;
        }

        // Capture needs a CaptureStrategy, and without one this throws after the helper is built.
        // With a strategy, the camera is launched right away on creation.
        if (selectionSpec.capture) {
            captureHelper = new CaptureHelper(getActivity());
            if (selectionSpec.captureStrategy == null) {
                throw new RuntimeException("Don't forget to set CaptureStrategy.");
            }
            captureHelper.setCaptureStrategy(selectionSpec.captureStrategy);
            capture();
        }

        ((Toolbar) rootView.findViewById(R.id.toolbar)).setNavigationIcon(null);

        previewButton = (TextView) rootView.findViewById(R.id.button_preview);
        applyButton = (TextView) rootView.findViewById(R.id.button_apply);
        previewButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        container = (FrameLayout) rootView.findViewById(R.id.gamma_sdk_fragment_container);
        emptyView = rootView.findViewById(R.id.empty_view);

        originalLayout = (LinearLayout) rootView.findViewById(R.id.originalLayout);
        originalCheckBox = (CheckRadioView) rootView.findViewById(R.id.original);
        originalLayout.setOnClickListener(this);

        backButton = rootView.findViewById(R.id.iv_back);
        cancelButton = rootView.findViewById(R.id.tv_cancel);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The selection is restored before updateButtons so the labels show the restored count.
        selectedCollection.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            originalChecked = savedInstanceState.getBoolean("checkState");
            originalCheckBox.setChecked(originalChecked);
        }
        updateButtons();

        albumAdapter = new AlbumsAdapter(getActivity(), null, false);
        albumSpinner = new AlbumsSpinner(getActivity());
        albumSpinner.setOnItemSelectedListener(this);
        albumSpinner.setSelectedTextView((TextView) rootView.findViewById(R.id.selected_album));
        albumSpinner.setPopupAnchorView(rootView.findViewById(R.id.toolbar));
        albumSpinner.setAdapter(albumAdapter);
        // onCreate and the restored position must come before loadAlbums, so that onAlbumLoad
        // moves the spinner to the saved album.
        albumCollection.onCreate(getActivity(), this);
        albumCollection.onRestoreInstanceState(savedInstanceState);
        albumCollection.loadAlbums();

        // The grid fragment is found by id and gets this instance as provider and listeners before
        // setup.
        mediaSelectionFragment = (MediaSelectionFragment) getFragmentManager().findFragmentById(R.id.gamma_sdk_fragment_fragment);

        mediaSelectionFragment.setSelectionProvider(this);
        mediaSelectionFragment.setCheckStateListener(this);
        mediaSelectionFragment.setOnMediaClickListener(this);
        mediaSelectionFragment.setup();
    }

    /**
     * Used by the back icon, the cancel text and the toolbar home button. It reports the cancel
     * before closing.
     */
    public void cancel() {
        if (callback != null) callback.onCancel();
        finishSelf();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_preview) {
            openPreview(null);
        } else if (v.getId() == R.id.button_apply) {
            // Apply sends the current selection as it stands, with one duration string per item
            // taken from asList.
            ArrayList<Uri> uris = (ArrayList<Uri>) selectedCollection.asListOfUri();
            ArrayList<String> imagePaths = (ArrayList<String>) selectedCollection.asListOfString();
            ArrayList<String> durations = new ArrayList<>();
            List<Item> items = selectedCollection.asList();
            if (items != null) {
                for (Item item : items) {
                    durations.add(String.valueOf(item.duration));
                }
            }
            if (callback != null) callback.onConfirm(uris, imagePaths, durations, originalChecked);
            finishSelf();
        } else if (v.getId() == R.id.originalLayout) {
            // Toggling the flag, either on or off, is blocked while any selected image is over
            // originalMaxSize. The dialog shows the count and the limit, for example 2 and 10, and
            // the flag stays as it was.
            int count = countOverLimit();
            if (count > 0) {
                IncapableDialog incapableDialog = IncapableDialog.newInstance("", getString(R.string.chat_Uncheck1, count + "", selectionSpec.originalMaxSize + ""));
                incapableDialog.show(getActivity().getSupportFragmentManager(), IncapableDialog.class.getName());
                return;
            }
            originalChecked = !originalChecked;
            originalCheckBox.setChecked(originalChecked);
        } else if (v.getId() == R.id.iv_back || v.getId() == R.id.tv_cancel) {
            cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.gamma_sdk_fragment_matisse, null);
        return rootView;
    }

    /**
     * Keeps what onActivityCreated restores: the selection, the original flag and the album
     * position.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putAll(selectedCollection.getDataWithBundle());
        outState.putBoolean("checkState", originalChecked);
        albumCollection.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!requireActivity().isChangingConfigurations()) {
            callback = null;
        }
    }

    /**
     * Removes the grid fragment found by id when this view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Fragment fragment = getFragmentManager().findFragmentById(R.id.gamma_sdk_fragment_fragment);
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Builds the Album the same way as onAlbumLoad, but for the user's spinner choice. The
     * position is stored first so it is the one saved and restored.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        albumCollection.setStateCurrentSelection(position);
        albumAdapter.getCursor().moveToPosition(position);
        Album album = Album.valueOf(albumAdapter.getCursor());
        if (album.isAll() && SelectionSpec.getInstance().capture) {
            album.addCaptureCount();
        }
        updateAlbumView(album);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            cancel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty here; NetFragment calls it on swipe back and on release.
     */
    @Override
    public void refreshContent() {

    }
}
