/*
 * A title-less dialog attached to the bottom of the window, with a save row and a cancel row. One
 * click handler closes the dialog on either row and calls the save listener only for the save row.
 */
package picmenu;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.prilano.imlibrary.R;

/**
 * The menu that a long press on a picture opens, at the bottom of the screen: save the picture,
 * or cancel. Either choice closes it.
 */
public class PicMenuDialog extends Dialog implements View.OnClickListener {

    public interface OnSaveListener {
        void onSave();
    }

    private final OnSaveListener saveListener;

    public PicMenuDialog(Context context, OnSaveListener saveListener) {
        super(context);
        this.saveListener = saveListener;
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gamma_sdk_dialog_pic_menu);
        getWindow().setGravity(Gravity.BOTTOM);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before onSave runs, so it is already gone even if onSave shows
        // something else or throws.
        dismiss();
        if (v.getId() == R.id.tv_save) {
            // The listener is not null-checked, so the constructor must be given one.
            saveListener.onSave();
        }
    }
}
