package com.velbeto.db;

import android.content.ContentValues;
import android.content.Context;

/**
 * The details screens' name for the one local store (com.raldazo.app.storage.FavouriteDatabase).
 * One name means another thing here: insert adds a recently watched row (the movie screen's
 * history), where the store's insert adds a favourite.
 */
public class FavouriteDatabase extends com.raldazo.app.storage.FavouriteDatabase {

    public FavouriteDatabase(Context context) {
        super(context);
    }

    @Override
    public void insert(String table, ContentValues values, String nullColumnHack) {
        addRecent(table, values, nullColumnHack);
    }
}
