/*
 * Passes the context and theme resource straight to Dialog, so subclasses choose their look
 * through the theme.
 */
package com.velbeto.dialog;

import android.app.Dialog;
import android.content.Context;

/** The base of the app's own dialogs: a plain Dialog in the given theme. */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
