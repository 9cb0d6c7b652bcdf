/*
 * Adds nothing to its parent; the constructor passes the context and span count straight through.
 */
package com.velbeto.util;

import android.content.Context;

/** The other tree's name for com.raldazo.app.util.GridLayoutManager. */
public class GridLayoutManager extends com.raldazo.app.util.GridLayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
