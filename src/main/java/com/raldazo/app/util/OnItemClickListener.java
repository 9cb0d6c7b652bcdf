/*
 * Implemented by screens; ClickNavigator calls it only with a real position.
 */
package com.raldazo.app.util;

/** A tap on a list row; the argument is the adapter position. */
public interface OnItemClickListener {

    void onItemClick(int position);
}
