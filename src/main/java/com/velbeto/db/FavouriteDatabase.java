/*
 * Adds nothing to the store; constructing it builds a full store instance on the given context.
 */
package com.velbeto.db;

import android.content.Context;

/** The details screens' name for the one local store (com.raldazo.app.storage.FavouriteDatabase). */
public class FavouriteDatabase extends com.raldazo.app.storage.FavouriteDatabase {

    public FavouriteDatabase(Context context) {
        super(context);
    }
}
