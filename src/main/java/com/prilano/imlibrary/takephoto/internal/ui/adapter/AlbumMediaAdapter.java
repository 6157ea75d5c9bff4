/*
 * Binds one album's media list to grid cells sized by cellSize, and edits the shared
 * SelectedItemCollection when a cell is tapped. setItems swaps the list and the album together.
 * Every toggle redraws the whole grid, because picking or dropping one item can renumber the
 * others, and then tells CheckStateListener. A tap on a thumbnail goes to OnMediaClickListener
 * with the album and the position when preview is on.
 */
package com.prilano.imlibrary.takephoto.internal.ui.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.utils.NoticeUtils;
import com.prilano.imlibrary.takephoto.internal.entity.Album;
import com.prilano.imlibrary.takephoto.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

import collection.SelectedItemCollection;
import spec.SelectionSpec;

/**
 * The album grid: each item's thumbnail, a video's length, and its check (its number in the pick
 * when the pick is countable). A tap on the check picks or drops the item; a tap on the thumbnail
 * opens the preview, or picks it when there is none.
 */
public class AlbumMediaAdapter extends RecyclerView.Adapter<AlbumMediaAdapter.MediaViewHolder> {

    /**
     * Called after each pick or drop that succeeds, never after a refused one.
     */
    public interface CheckStateListener {
        void onUpdate();
    }

    public interface OnMediaClickListener {
        void onMediaClick(Album album, Item item, int adapterPosition);
    }

    public interface OnPhotoCapture {
        void capture();
    }

    private final SelectedItemCollection selectedCollection;
    private final int cellSize;
    private final CheckStateListener checkStateListener;
    private final OnMediaClickListener onMediaClickListener;
    /**
     * Starts empty so getItemCount works before the first setItems; the list is then kept as
     * given.
     */
    private List<Item> items = new ArrayList<>();
    /**
     * Handed back in the media-click callback; null until setItems is called.
     */
    private Album album;

    public AlbumMediaAdapter(SelectedItemCollection selectedCollection, int cellSize,
                             CheckStateListener checkStateListener, OnMediaClickListener onMediaClickListener) {
        this.selectedCollection = selectedCollection;
        this.cellSize = cellSize;
        this.checkStateListener = checkStateListener;
        this.onMediaClickListener = onMediaClickListener;
    }

    public void setItems(Album album, List<Item> items) {
        this.album = album;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gamma_sdk_item_media_grid, parent, false);
        // Only the height is fixed here; the width comes from the grid column.
        view.getLayoutParams().height = cellSize;
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        Item item = items.get(position);
        SelectionSpec spec = SelectionSpec.getInstance();
        Context context = holder.itemView.getContext();
        // The thumbnail is requested at cellSize times spec.thumbnailScale, e.g. 270 × 0.5 = 135
        // pixels, cut down to an int.
        spec.imageEngine.loadThumbnail(context, (int) (cellSize * spec.thumbnailScale), holder.thumbnail, item.getContentUri());
        holder.duration.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        // Set for every cell but shown only for videos; the length in ms becomes seconds, e.g.
        // 83,000 ms shows as 01:23.
        holder.duration.setText(DateUtils.formatElapsedTime(item.duration / 1000));
        // A number above 0 means the item is picked; this one test drives both the number and the
        // background.
        int number = selectedCollection.checkedNumOf(item);
        holder.check.setText(spec.countable && number > 0 ? String.valueOf(number) : "");
        holder.check.setBackgroundResource(number > 0 ? R.drawable.gamma_sdk_check_on : R.drawable.gamma_sdk_check_off);
        holder.check.setOnClickListener(v -> toggle(context, item));
        holder.thumbnail.setOnClickListener(v -> {
            if (spec.showPreview && onMediaClickListener != null) {
                // The position is read when the tap happens, since the position at bind time may
                // be stale by then.
                onMediaClickListener.onMediaClick(album, item, holder.getAdapterPosition());
            } else {
                toggle(context, item);
            }
        });
    }

    private void toggle(Context context, Item item) {
        if (selectedCollection.isSelected(item)) {
            selectedCollection.remove(item);
        } else {
            String cause = selectedCollection.isAcceptable(item);
            if (cause != null) {
                NoticeUtils.showToast(context, cause);
                return;
            }
            selectedCollection.add(item);
        }
        // Full refresh, because dropping one item can change the numbers shown on others.
        notifyDataSetChanged();
        if (checkStateListener != null) {
            checkStateListener.onUpdate();
        }
    }

    static class MediaViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView check;
        final TextView duration;

        MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.media_thumbnail);
            check = itemView.findViewById(R.id.check_view);
            duration = itemView.findViewById(R.id.video_duration);
        }
    }
}
