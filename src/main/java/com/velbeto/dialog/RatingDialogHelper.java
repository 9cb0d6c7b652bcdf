/*
 * Opens a RatingDialog for an Activity, or does nothing for a null Activity. The open dialog is
 * kept in a static field, which is cleared when the dialog is dismissed.
 */
package com.velbeto.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;

public class RatingDialogHelper {

    @SuppressLint("StaticFieldLeak")
    private static RatingDialog currentDialog;

    public static void show(Activity activity, RatingDialog.RatingListener listener, String postId, String rateType) {
        if (activity != null) {
            currentDialog = new RatingDialog(activity, postId, rateType);
            currentDialog.setListener(listener);
            currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    currentDialog = null;
                }
            });
            currentDialog.show();
            // Set after show so that back presses and outside touches do not close the dialog;
            // only the close button or a successful rating dismisses it.
            currentDialog.setCancelable(false);
        }
    }
}
