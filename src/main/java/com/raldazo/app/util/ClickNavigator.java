/*
 * Guards a row-tap callback, so adapters can pass whatever listener and position they hold without
 * checking them first.
 */
package com.raldazo.app.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * Forwards a row tap to the adapter's listener. The listener is read at tap time and may be unset;
 * the position is -1 while the row is being removed. Either way nothing happens.
 */
public class ClickNavigator {

    public static void navigate(Context context, int position, OnItemClickListener listener) {
        if (listener != null && position != RecyclerView.NO_POSITION) {
            listener.onItemClick(position);
        }
    }
}
