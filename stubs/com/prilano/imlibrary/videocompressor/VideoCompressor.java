package com.prilano.imlibrary.videocompressor;

import com.prilano.imlibrary.chat.base.WalletThread;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the chat's video compressor. Re-encoding a video needs the device's codecs
 * (MediaCodec), which the Android host here (Robolectric) does not have: this one writes the video
 * to outPath unchanged, on WalletThread's file thread, and tells the listener on the calling thread,
 * as the compressor does. The chat's 3 MB rule still decides which videos come here.
 */
public class VideoCompressor {

    public interface VideoCompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compress(String inPath, String outPath, VideoCompressListener listener) {
        listener.onStart();
        WalletThread.postTaskAndReply(WalletThread.ID.FILE, () -> {
            try (InputStream in = new FileInputStream(inPath); OutputStream out = new FileOutputStream(outPath)) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }, done -> {
            if ((Boolean) done) {
                listener.onProgress(100f);
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        });
    }
}
