/*
 * Tracks the items picked in the media album and survives recreation through a Bundle: onCreate
 * restores what getDataWithBundle saved. add and remove keep the list free of duplicates and
 * recompute the collection type as a bit mask, in which 3 (image or video) means a mix.
 * isAcceptable checks the limit and the filters from SelectionSpec; add itself checks neither.
 */
package collection;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.prilano.imlibrary.R;
import com.prilano.imlibrary.takephoto.filter.GifSizeFilter;
import com.prilano.imlibrary.takephoto.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

import photoutils.PathUtils;
import spec.SelectionSpec;

/**
 * The album's picked items, in the order they were picked, and the kind of media they are
 * (collection type: none, images, videos or both).
 */
public class SelectedItemCollection {
    public static final String STATE_SELECTION = "state_selection";
    public static final String STATE_COLLECTION_TYPE = "state_collection_type";
    public static final int COLLECTION_UNDEFINED = 0;
    public static final int COLLECTION_IMAGE = 1;
    public static final int COLLECTION_VIDEO = 2;

    private final Context context;
    private ArrayList<Item> items = new ArrayList<>();
    private int collectionType = COLLECTION_UNDEFINED;

    public SelectedItemCollection(Context context) {
        this.context = context;
    }

    public void onCreate(Bundle bundle) {
        if (bundle != null) {
            // A missing list key yields null, which overwrite turns into an empty pick.
            overwrite(bundle.getParcelableArrayList(STATE_SELECTION), bundle.getInt(STATE_COLLECTION_TYPE, COLLECTION_UNDEFINED));
        }
    }

    public Bundle getDataWithBundle() {
        Bundle bundle = new Bundle();
        // Saves a copy, so picks made later do not change the saved state.
        bundle.putParcelableArrayList(STATE_SELECTION, new ArrayList<>(items));
        bundle.putInt(STATE_COLLECTION_TYPE, collectionType);
        return bundle;
    }

    public void overwrite(ArrayList<Item> items, int collectionType) {
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        // An empty list always resets the type to undefined, whatever type was passed in.
        this.collectionType = this.items.isEmpty() ? COLLECTION_UNDEFINED : collectionType;
    }

    /**
     * Why item cannot be added (the most that may be picked are picked, or a filter refuses it),
     * or null when it can.
     */
    public String isAcceptable(Item item) {
        SelectionSpec spec = SelectionSpec.getInstance();
        // With maxSelectable 9 and nine items picked, a tenth is refused with the formatted
        // message before any filter runs.
        if (items.size() >= spec.maxSelectable) {
            return context.getString(R.string.chat_MaxSelectable, spec.maxSelectable);
        }
        // The first filter that returns a reason wins; later filters are not asked.
        for (GifSizeFilter filter : spec.filters) {
            String cause = filter.filter(context, item);
            if (cause != null) {
                return cause;
            }
        }
        return null;
    }

    public void add(Item item) {
        // contains relies on Item's equals, so an item equal to one already picked is not added
        // again.
        if (!items.contains(item)) {
            items.add(item);
            refreshType();
        }
    }

    public void remove(Item item) {
        // Removing an item that is not in the list still recomputes the type, which leaves it
        // unchanged.
        items.remove(item);
        refreshType();
    }

    private void refreshType() {
        collectionType = COLLECTION_UNDEFINED;
        for (Item item : items) {
            // For example, one image and one video give 0 | 1 | 2 = 3. Removing the video brings
            // the type back to 1.
            collectionType |= item.isVideo() ? COLLECTION_VIDEO : COLLECTION_IMAGE;
        }
    }

    public boolean isSelected(Item item) {
        return items.contains(item);
    }

    /** The item's place in the pick, from 1, or 0 when it is not picked. */
    public int checkedNumOf(Item item) {
        // indexOf gives -1 for an item that is not picked, and the +1 turns that into 0. The
        // second picked item gives 2.
        return items.indexOf(item) + 1;
    }

    public int count() {
        return items.size();
    }

    public List<Item> asList() {
        // Returns a copy, so changing it does not change the pick.
        return new ArrayList<>(items);
    }

    public List<Uri> asListOfUri() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Item item : items) {
            uris.add(item.getContentUri());
        }
        return uris;
    }

    public List<String> asListOfString() {
        ArrayList<String> paths = new ArrayList<>();
        for (Item item : items) {
            paths.add(PathUtils.getPath(context, item.getContentUri()));
        }
        return paths;
    }
}
