/*
 * Records voice clips to AMR files and reports the outcome through a RecordListener. start()
 * lazily creates the AmrRecorder, picks a fresh file path, signals START and stamps the start
 * time, and stop() or cancel() then ends the take. stop() turns the elapsed time into a
 * whole-second duration or rejects the clip as too short. It also drops the recorder, so the next
 * start() builds a new one.
 */
package com.prilano.imlibrary.chat.audio;

import android.content.Context;

import java.io.File;

import recorder.AmrRecorder;

public class AudioRecorderUtil {

    private AmrRecorder recorder;

    public enum RecordState {
        START, RECORDING, TO_CANCEL, TO_TIMEOUT
    }

    private String outputPath;
    private int maxDurationMillis = 60 * 1000;
    /**
     * A clip must run strictly longer than this to be reported by stop(). A clip of exactly 1000
     * ms is rejected.
     */
    private int minDurationMillis = 1000;
    private int timeoutMillis = 10 * 1000;
    public boolean cancelled;

    public interface RecordListener {

        void onStateChanged(RecordState state);

        void onRecordFinished(String filepath, int duration);

        void onError(String message);
    }


    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public RecordListener listener;
    private Context context;
    private long startTime;

    public AudioRecorderUtil(Context context) {
        this.context = context;
    }

    private String createOutputPath() {
        File outFolder = new File(context.getFilesDir(), "audio");
        if (!outFolder.exists()) {
            outFolder.mkdir();
        }
        // Files go in an audio folder under the app's private files directory, named after the
        // current time in milliseconds with an .amr suffix.
        File outfile = new File(outFolder, System.currentTimeMillis() + ".amr");
        return outfile.getAbsolutePath();
    }

    private boolean recording;

    public void start() {
        recording = true;
        if (recorder == null) {
            recorder = new AmrRecorder(context);
        }
        outputPath = createOutputPath();
        recorder.startRecording(outputPath);
        if (listener != null) {
            listener.onStateChanged(RecordState.START);
        }
        startTime = System.currentTimeMillis();
    }

    public void cancel() {
        if (recorder != null) {
            recorder.stopRecording();
        }
        if (listener != null) {
            listener.onError("user canceled");
        }
        cancelled = false;
        recording = false;
    }

    public void stop() {
        // Without an earlier start(), or after a stop() or cancel(), this returns without calling
        // the listener.
        if (!recording) {
            return;
        }
        if (recorder != null) {
            recorder.stopRecording();
        }
        if (listener != null) {
            long now = System.currentTimeMillis();
            long duration = now - startTime;
            if (duration > minDurationMillis) {
                // The int cast is applied before the division, so the duration is truncated to
                // whole seconds: 2500 ms gives 2.
                listener.onRecordFinished(outputPath, (int) duration / 1000);
            } else {
                listener.onError("too short");
            }
        }
        cancelled = false;
        recording = false;
        // Dropping the recorder makes the next start() create a fresh AmrRecorder, whereas
        // cancel() keeps it for reuse.
        recorder = null;
    }
}
