/*
 * Adds nothing to its parent, so it opens the same SQLite file and tables as
 * storage.FavouriteDatabase.
 */
package com.raldazo.app.database;

import android.content.Context;

/** The same local store as storage.FavouriteDatabase, under the name the favourites screen uses. */
public class FavouriteDatabase extends com.raldazo.app.storage.FavouriteDatabase {

    public FavouriteDatabase(Context context) {
        super(context);
    }
}
