/*
 * Adds a long-press callback to ClickableSpan's tap, so subclasses implement both.
 */
package span;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in a text that answers a tap and a long press; MyLinkMovementMethod tells the two apart.
 */
public abstract class LinkSpan extends ClickableSpan {
    public abstract void onLongClick(View widget);
}
