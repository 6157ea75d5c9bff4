/*
 * Backs one page of the emoticon keyboard. getItemViewType sorts items into sticker cells (type 1)
 * and text cells (type 0). onCreateViewHolder builds a bare ImageView or a centred TextView for
 * that type, and onBindViewHolder fills the cell and wires its tap. The caller sets items, title,
 * spanCount and listener directly, and of these the adapter reads only items and listener.
 */
package com.prilano.imlibrary.emojikeyboard.adpater;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.imlibrary.chat.utils.Util;
import com.prilano.imlibrary.emojikeyboard.emoji.EmojiBean;
import com.prilano.imlibrary.emojikeyboard.sticker.StickerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page set of the emoticon keyboard (the emojis, the stickers), which the keyboard shows as a
 * grid of spanCount columns on its own page, with a tab that shows title. An EmojiBean cell shows
 * the emoji, a StickerBean cell its picture, found as the message list finds it, and any other
 * item its text (the delete key). A tap hands the item to listener.
 */
public class PageSetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Gets the tapped object itself: an EmojiBean, a StickerBean or whatever other object sits in
     * items.
     */
    public interface OnItemClickListener {
        void onItemClick(Object item);
    }

    /**
     * Shown in order, one cell per entry; the adapter keeps no copy, so edits show only after the
     * caller notifies it.
     */
    public final List<Object> items = new ArrayList<>();
    public CharSequence title;
    public int spanCount;
    public OnItemClickListener listener;

    @Override
    public int getItemViewType(int position) {
        // Type 1 gets the image cell and everything else the text cell; the casts in
        // onBindViewHolder rely on this split.
        return items.get(position) instanceof StickerBean ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View cell;
        if (viewType == 1) {
            cell = new ImageView(context);
        } else {
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(22);
            cell = text;
        }
        // The width fills the grid column, and the height is fixed by type through Util.dpToPxI:
        // 64 for stickers, 40 for text cells.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Util.dpToPxI(context, viewType == 1 ? 64 : 40)));
        // An anonymous holder is enough because the cell is the holder's only view.
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // A StickerBean got type 1 and so an ImageView; its picture is looked up by name, e.g.
        // package "p1" and id "3" give "p1_3".
        if (item instanceof StickerBean) {
            StickerBean sticker = (StickerBean) item;
            ((ImageView) holder.itemView).setImageBitmap(Util.getBitmapByName(
                    sticker.package_name + "_" + sticker.sticker_id, holder.itemView.getContext()));
        } else {
            ((TextView) holder.itemView).setText(item instanceof EmojiBean ? ((EmojiBean) item).emoji : item.toString());
        }
        // Set on every bind because holders are reused for other positions; item is the value
        // captured at bind time.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
