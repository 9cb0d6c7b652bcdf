/*
 * Repeats the parent's constructor so screens here can subclass it with a layout manager; all
 * paging logic stays in the parent.
 */
package com.velbeto.util;

import android.support.v7.widget.LinearLayoutManager;

/** The other tree's name for com.raldazo.app.util.EndlessScrollListener. */
public abstract class EndlessScrollListener extends com.raldazo.app.util.EndlessScrollListener {

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        super(layoutManager);
    }
}
