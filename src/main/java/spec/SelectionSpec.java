/*
 * Holds one pick's settings in public fields on a single static instance that everyone shares.
 * ImagePicker fills it, and the album reads it. getInstance returns whatever instance is current,
 * and getCleanInstance replaces it with fresh defaults.
 */
package spec;

import com.prilano.imlibrary.takephoto.MimeType;
import com.prilano.imlibrary.takephoto.filter.GifSizeFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import capture.CaptureConfig;
import engine.ImageEngine;

/**
 * The album's settings for one pick, as ImagePicker sets them; the album page and its grid read
 * them. hasInited is set once the settings are complete.
 */
public final class SelectionSpec {
    /**
     * Any code still holding an older instance keeps reading that instance's settings after a
     * replacement.
     */
    private static SelectionSpec instance = new SelectionSpec();

    /**
     * Every MimeType unless replaced.
     */
    public Set<MimeType> mimeTypeSet = MimeType.ofAll();
    public boolean hasInited;
    /** The camera opens at once, to take the picture to pick. */
    public boolean capture;
    public CaptureConfig captureStrategy;
    public boolean countable;
    /**
     * Together with countable false, this default makes a new spec single-selection.
     */
    public int maxSelectable = 1;
    public final List<GifSizeFilter> filters = new ArrayList<>();
    public int gridExpectedSize;
    public int spanCount = 3;
    public float thumbnailScale = 0.5f;
    public boolean showPreview = true;
    /**
     * No size limit by default.
     */
    public int originalMaxSize = Integer.MAX_VALUE;
    public ImageEngine imageEngine = new ImageEngine();

    public static SelectionSpec getInstance() {
        return instance;
    }

    /** Starts the settings of a new pick. */
    public static SelectionSpec getCleanInstance() {
        instance = new SelectionSpec();
        return instance;
    }

    public boolean singleSelectionModeEnabled() {
        // For example, maxSelectable 1 with countable true gives false.
        return !countable && maxSelectable == 1;
    }
}
