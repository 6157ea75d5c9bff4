/*
 * Callback contract for recording progress: updates carrying a state, a volume and a timeout, plus
 * a finish signal.
 */
package com.prilano.imlibrary.chat.base;

public interface RecordProgressListener {
    void onUpdate(int state, float volume, float timeout);
    void onFinish();
}
