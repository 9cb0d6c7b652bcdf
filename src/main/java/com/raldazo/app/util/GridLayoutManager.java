/*
 * Exposes the support GridLayoutManager in this package, so EndlessScrollListener's grid check
 * also matches it.
 */
package com.raldazo.app.util;

import android.content.Context;

/** The support grid layout, made with a context and a column count. */
public class GridLayoutManager extends android.support.v7.widget.GridLayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
