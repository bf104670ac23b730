package com.dralanix.uniwebview;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A progress dialog that the back button cannot close.
 */
public final class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Activity context) {
        super(context);
    }

    @Override
    public final void onBackPressed() {
        // Back presses are ignored so the dialog cannot be dismissed.
    }
}
