/*
 * Shows the media grid for one album at a time. setup reads the selection provider and both
 * listeners at the moment it runs and bakes them into a new AlbumMediaAdapter, so setting them
 * afterwards does not reach the adapter. showAlbum queries the album's media off the main thread
 * and swaps them into that adapter. refreshMediaGrid redraws the cells after picks change
 * elsewhere.
 */
package com.prilano.imlibrary.takephoto.internal.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.imlibrary.chat.base.WalletThread;
import com.prilano.imlibrary.takephoto.internal.entity.Album;
import com.prilano.imlibrary.takephoto.internal.entity.Item;
import com.prilano.imlibrary.takephoto.internal.model.AlbumCollection;
import com.prilano.imlibrary.takephoto.internal.ui.adapter.AlbumMediaAdapter;

import java.util.ArrayList;
import java.util.List;

import collection.SelectedItemCollection;
import spec.SelectionSpec;

/**
 * The album page's grid of one album's media. The page hands it the pick (SelectionProvider) and
 * its listeners, then calls setup, then showAlbum for each album chosen.
 */
public class MediaSelectionFragment extends Fragment {

    public interface SelectionProvider {
        SelectedItemCollection provideSelectedItemCollection();
    }

    private RecyclerView recyclerView;
    private AlbumMediaAdapter adapter;
    private SelectionProvider selectionProvider;
    private AlbumMediaAdapter.CheckStateListener checkStateListener;
    private AlbumMediaAdapter.OnMediaClickListener onMediaClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole view is a bare RecyclerView; setup gives it its layout manager and adapter
        // later.
        recyclerView = new RecyclerView(inflater.getContext());
        return recyclerView;
    }

    public void setSelectionProvider(SelectionProvider selectionProvider) {
        this.selectionProvider = selectionProvider;
    }

    public void setCheckStateListener(AlbumMediaAdapter.CheckStateListener checkStateListener) {
        this.checkStateListener = checkStateListener;
    }

    public void setOnMediaClickListener(AlbumMediaAdapter.OnMediaClickListener onMediaClickListener) {
        this.onMediaClickListener = onMediaClickListener;
    }

    /**
     * Lays the grid out: as many columns of the spec's expected size as fit the screen, else the
     * spec's span count.
     */
    public void setup() {
        SelectionSpec spec = SelectionSpec.getInstance();
        int width = getResources().getDisplayMetrics().widthPixels;
        // E.g. a width of 1080 and an expected size of 250 give 4 columns, and a size wider than
        // the screen still gives 1. A non-positive expected size falls back to spec.spanCount.
        int spanCount = spec.gridExpectedSize > 0 ? Math.max(1, width / spec.gridExpectedSize) : spec.spanCount;
        // The cell size is the column width, here 1080 / 4 = 270 pixels, which AlbumMediaAdapter
        // uses as the cell height.
        adapter = new AlbumMediaAdapter(selectionProvider.provideSelectedItemCollection(), width / spanCount,
                checkStateListener, onMediaClickListener);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Loads the album's media on WalletThread's file thread and shows them.
     */
    public void showAlbum(Album album) {
        // The application context keeps the background query from holding the fragment's activity.
        Context context = requireContext().getApplicationContext();
        WalletThread.postTaskAndReply(WalletThread.ID.FILE, () -> {
            List<Item> items = new ArrayList<>();
            // The all-media album queries with no bucket filter, and every other album filters by
            // its id.
            try (Cursor cursor = AlbumCollection.queryMedia(context, album.isAll() ? null : album.id)) {
                while (cursor != null && cursor.moveToNext()) {
                    items.add(Item.valueOf(cursor));
                }
            }
            return items;
        }, items -> adapter.setItems(album, (List<Item>) items));
    }

    public void refreshMediaGrid() {
        // Rebinds every cell so check marks and numbers show picks made elsewhere, such as in the
        // preview.
        adapter.notifyDataSetChanged();
    }
}
