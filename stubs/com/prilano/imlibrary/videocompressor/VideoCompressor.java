/*
 * Stand-in for the chat's video compressor. Re-encoding a video needs the device's codecs (MediaCodec), which
 * the Android host here (Robolectric) does not have: this one writes the video to outPath unchanged, on
 * WalletThread's file thread, and tells the listener on the calling thread, as the compressor does. The chat's
 * 3 MB rule still decides which videos come here.
 */
package com.prilano.imlibrary.videocompressor;

import com.prilano.imlibrary.chat.base.WalletThread;
import com.prilano.imlibrary.chat.utils.FileUtils;

public class VideoCompressor {

    public interface VideoCompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compress(String inPath, String outPath, VideoCompressListener listener) {
        listener.onStart();
        WalletThread.postTaskAndReply(WalletThread.ID.FILE, () -> FileUtils.copyFile(inPath, outPath), done -> {
            if ((Boolean) done) {
                listener.onProgress(100f);
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        });
    }
}
