/*
 * Owns at most one MediaRecorder and its output stream at a time. Starting always stops and
 * releases whatever was running first. Stopping is safe to repeat: it releases both fields and
 * nulls them.
 */
package recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone into an AMR (narrow band) file through MediaRecorder, one recording at a
 * time.
 */
public class AmrRecorder {

    private final Context context;
    private MediaRecorder mediaRecorder;
    private FileOutputStream output;

    public AmrRecorder(Context context) {
        this.context = context;
    }

    /**
     * Creates the file at path and records into it until stopRecording. A recorder that cannot
     * start throws IllegalStateException, with nothing left open.
     */
    public void startRecording(String path) {
        // Ends any previous recording first, so there is only ever one recorder and one open file.
        stopRecording();
        // From Android 12 (S) on, the recorder is built with a context; earlier versions use the
        // no-argument constructor.
        mediaRecorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new MediaRecorder(context) : new MediaRecorder();
        try {
            output = new FileOutputStream(path);
            // MediaRecorder requires this order: source, then format, then encoder and output,
            // then prepare, then start. Reordering these calls throws IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // The recorder writes through the stream's descriptor, so the stream stays open in a
            // field until stopRecording closes it.
            mediaRecorder.setOutputFile(output.getFD());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            // Releases the recorder and closes the stream. The file created at path stays on disk.
            stopRecording();
            throw new IllegalStateException("cannot record into " + path, e);
        }
    }

    /**
     * Ends the recording and closes its file. A recorder stopped before it got any sound throws
     * on stop; the file is then left as it is.
     */
    public void stopRecording() {
        if (mediaRecorder != null) {
            try {
                // The RuntimeException from a recording with no data is swallowed, so release
                // still runs.
                mediaRecorder.stop();
            } catch (RuntimeException ignored) {
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (output != null) {
            try {
                output.close();
            } catch (IOException ignored) {
            }
            // Nulling both fields makes the next stop or start skip them.
            output = null;
        }
    }
}
