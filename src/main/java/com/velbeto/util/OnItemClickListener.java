package com.velbeto.util;

/** The other tree's name for com.raldazo.app.util.OnItemClickListener. */
public interface OnItemClickListener extends com.raldazo.app.util.OnItemClickListener {
}
