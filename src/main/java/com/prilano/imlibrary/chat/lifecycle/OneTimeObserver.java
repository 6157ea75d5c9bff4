/*
 * Subscribes itself in its constructor and unsubscribes on the first delivered value. A subclass
 * must call super.onChanged or it keeps observing.
 */
package com.prilano.imlibrary.chat.lifecycle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

/**
 * Observes a LiveData for one value: it subscribes when it is made (for as long as the owner lives, or for
 * ever without one), and onChanged, which subclasses call through super, unsubscribes. Main thread only.
 */
public class OneTimeObserver<T> implements Observer<T> {
    private final LiveData<T> data;

    public OneTimeObserver(LiveData<T> data, LifecycleOwner owner) {
        this.data = data;
        // With no owner, nothing but onChanged removes the observer, so it stays until a value
        // arrives.
        if (owner == null) {
            data.observeForever(this);
        } else {
            data.observe(owner, this);
        }
    }

    @Override
    public void onChanged(T t) {
        data.removeObserver(this);
    }
}
