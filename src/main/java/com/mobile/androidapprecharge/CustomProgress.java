/*
 * Holds one progress dialog in a single static instance. showProgress first closes any dialog
 * still open, so at most one is shown through this holder. hideProgress does nothing when none is
 * open.
 */
package com.mobile.androidapprecharge;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgress {
    private static CustomProgress customProgress;
    private ProgressDialog progressDialog;

    public static CustomProgress getInstance() {
        if (customProgress == null) {
            customProgress = new CustomProgress();
        }
        return customProgress;
    }

    public void showProgress(Context context, String message, boolean cancelable) {
        hideProgress();
        progressDialog = ProgressDialog.show(context, null, message, true, cancelable);
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
