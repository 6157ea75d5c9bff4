/*
 * Holds the album list in a modal ListPopupWindow, opened when the selected-name TextView is
 * tapped. Picking a row shows that album's name, closes the popup and then tells the optional
 * listener. The adapter and the text view must both be set before any selection.
 */
package spinner;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.prilano.imlibrary.takephoto.internal.entity.Album;

/**
 * The album chooser: the chosen album's name in a text view, which opens the album list in a popup.
 */
public class AlbumsSpinner {
    private final ListPopupWindow popup;
    private CursorAdapter adapter;
    private TextView selectedTextView;
    private AdapterView.OnItemSelectedListener listener;

    public AlbumsSpinner(Context context) {
        popup = new ListPopupWindow(context);
        // A modal popup takes touches outside it and closes instead of passing them on.
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            // The name is shown and the popup closed before the listener runs, so the listener
            // sees the new text.
            setSelection(parent.getContext(), position);
            popup.dismiss();
            if (listener != null) {
                listener.onItemSelected(parent, view, position, id);
            }
        });
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedTextView(TextView textView) {
        selectedTextView = textView;
        // Each tap shows the popup under the view given to setPopupAnchorView.
        textView.setOnClickListener(v -> popup.show());
    }

    public void setPopupAnchorView(View view) {
        popup.setAnchorView(view);
    }

    public void setAdapter(CursorAdapter adapter) {
        this.adapter = adapter;
        popup.setAdapter(adapter);
    }

    public void setSelection(Context context, int position) {
        popup.setSelection(position);
        Cursor cursor = adapter.getCursor();
        // Moves the adapter's own cursor, so the adapter's cursor is left at this row afterwards.
        cursor.moveToPosition(position);
        // Album.valueOf reads the cursor's current row, which is why the cursor must be moved
        // first.
        selectedTextView.setText(Album.valueOf(cursor).getDisplayName(context));
    }
}
