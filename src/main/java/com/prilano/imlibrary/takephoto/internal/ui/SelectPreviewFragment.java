/*
 * Pages horizontally through either one tapped item or the saved pick. It rebuilds its own
 * SelectedItemCollection from the selection bundle, so changes stay local until a button reports
 * them. The check follows the page shown: current reads the first visible position, showCheck sets
 * the mark after every scroll state change, and toggle edits the collection under the same accept
 * rule as the grid. Both buttons send the collection back as a bundle through
 * PreviewCallback.onResult, and apply tells the two apart.
 */
package com.prilano.imlibrary.takephoto.internal.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.fragment.NetFragment;
import com.prilano.imlibrary.chat.utils.NoticeUtils;
import com.prilano.imlibrary.takephoto.internal.entity.Item;
import com.prilano.imlibrary.takephoto.internal.ui.widget.CheckRadioView;

import java.util.Collections;
import java.util.List;

import collection.SelectedItemCollection;
import spec.SelectionSpec;

/**
 * The album's preview: the tapped item, or the picked ones when none was tapped, full size one page
 * each. Its check picks or drops the item shown. Back hands the pick back to the album, send confirms
 * it; both close the preview.
 */
public class SelectPreviewFragment extends NetFragment {

    public interface PreviewCallback {
        void onClose();

        void onResult(Bundle bundle, Boolean apply, Boolean originalEnable);
    }

    /**
     * Passed back unchanged in both results; this fragment never alters it.
     */
    private boolean originalChecked;
    private Bundle selection;
    private Item item;
    private PreviewCallback callback;
    private SelectedItemCollection selectedCollection;
    private List<Item> shown;
    private CheckRadioView checkView;
    private LinearLayoutManager layoutManager;

    /**
     * The values are kept in fields rather than in setArguments, and the callback is held as
     * given.
     */
    public static SelectPreviewFragment newInstance(boolean originalChecked, Bundle selection, Item item, PreviewCallback callback) {
        SelectPreviewFragment fragment = new SelectPreviewFragment();
        fragment.originalChecked = originalChecked;
        fragment.selection = selection;
        fragment.item = item;
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gamma_sdk_fragment_select_preview, container, false);
        selectedCollection = new SelectedItemCollection(requireContext());
        // Loads the passed pick; this copy is the one that toggle edits and the buttons report.
        selectedCollection.onCreate(selection);
        // A tapped item shows alone; otherwise every picked item shows, in the order asList
        // returns them.
        shown = item != null ? Collections.singletonList(item) : selectedCollection.asList();

        RecyclerView pages = view.findViewById(R.id.rv_preview);
        layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        pages.setLayoutManager(layoutManager);
        // The snap helper makes each full-width page come to rest, so the first visible position
        // is the page shown.
        new PagerSnapHelper().attachToRecyclerView(pages);
        pages.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Loads the full image through the spec's image engine, using the same content URI
                // as the grid.
                SelectionSpec.getInstance().imageEngine.loadImage(holder.itemView.getContext(), (ImageView) holder.itemView, shown.get(position).getContentUri());
            }

            @Override
            public int getItemCount() {
                return shown.size();
            }
        });
        pages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Runs on every state change, including when a fling settles, so the check follows
                // the page that ends up shown.
                showCheck();
            }
        });

        checkView = view.findViewById(R.id.check_view);
        checkView.setOnClickListener(v -> toggle());
        view.findViewById(R.id.button_back).setOnClickListener(v -> {
            // Back reports the edited pick with apply set to false, then asks the host to close.
            callback.onResult(selectedCollection.getDataWithBundle(), false, originalChecked);
            callback.onClose();
        });
        view.findViewById(R.id.button_apply).setOnClickListener(v -> {
            // Send closes the preview first, then reports with apply set to true.
            finishSelf();
            callback.onResult(selectedCollection.getDataWithBundle(), true, originalChecked);
        });
        showCheck();
        return view;
    }

    private Item current() {
        int position = layoutManager.findFirstVisibleItemPosition();
        // findFirstVisibleItemPosition gives -1 before layout, and Math.max then falls back to
        // page 0; the result is null only when nothing is shown.
        return shown.isEmpty() ? null : shown.get(Math.max(position, 0));
    }

    private void showCheck() {
        Item current = current();
        checkView.setChecked(current != null && selectedCollection.isSelected(current));
    }

    private void toggle() {
        Item current = current();
        if (current == null) {
            return;
        }
        if (selectedCollection.isSelected(current)) {
            selectedCollection.remove(current);
        } else {
            // A non-null cause means the item cannot be picked; the toast shows the cause and the
            // check stays off.
            String cause = selectedCollection.isAcceptable(current);
            if (cause != null) {
                NoticeUtils.showToast(requireContext(), cause);
                return;
            }
            selectedCollection.add(current);
        }
        showCheck();
    }

    @Override
    public void refreshContent() {
    }
}
