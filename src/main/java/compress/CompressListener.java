/*
 * launch calls onStart first, then exactly one of onSuccess or onError.
 */
package compress;

import java.io.File;

/**
 * ImageCompressor's progress, told on the thread that launched it.
 */
public interface CompressListener {
    void onStart();

    void onSuccess(File outFile);

    void onError(Throwable e);
}
