/*
 * Shows an indeterminate ProgressBar built in code, with no layout file. Callers show and dismiss
 * the dialog themselves.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner shown while a page waits for the chat core.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }
}
