/*
 * A ClickableSpan that marks a text range as a mention, either of one Windim.User or, through the
 * boolean constructor, of everyone. Both overrides are empty, so the span adds no styling and does
 * nothing when tapped.
 */
package com.prilano.imlibrary.chat.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import windim.Windim;

public class MentionSpan extends ClickableSpan {

    /**
     * Null when the boolean constructor is used; isMentionAll stays false when a user is given.
     */
    private Windim.User user;
    private boolean isMentionAll;

    public MentionSpan(Windim.User user) {
        super();
        this.user = user;
    }

    public MentionSpan(boolean isMentionAll) {
        super();
        this.isMentionAll = isMentionAll;
    }

    public Windim.User getUser() {
        return this.user;
    }

    public boolean isMentionAll() {
        return isMentionAll;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
    }

    @Override
    public void onClick(View widget) {
    }
}
