/*
 * Subclasses the store and adds a conversion of its recent rows to Category. The conversion is
 * available as an instance method and as a static helper that works on any store.
 */
package com.velbeto.db;

import android.content.Context;

import com.raldazo.app.model.RecentItem;
import com.velbeto.model.Category;

import java.util.ArrayList;

/**
 * The recent screen's name for the one local store (com.raldazo.app.storage.FavouriteDatabase).
 * Its getFavourites(latest) lists the recently watched rows, as Category.
 */
public class DatabaseHelper extends com.raldazo.app.storage.FavouriteDatabase {

    public DatabaseHelper(Context context) {
        super(context);
    }

    /** The recent rows, newest first (only the latest few when latest is true). */
    public ArrayList<Category> getFavourites(boolean latest) {
        // Passes itself, so this path and the other wrapper's getRecent use one conversion.
        return recentRows(this, latest);
    }

    /** A store's recent rows as Category. */
    public static ArrayList<Category> recentRows(com.raldazo.app.storage.FavouriteDatabase store, boolean latest) {
        // A new list each call; when getRecentItems yields nothing, the result is empty rather
        // than null.
        ArrayList<Category> list = new ArrayList<>();
        for (RecentItem item : store.getRecentItems(latest)) {
            Category category = new Category();
            // Copies id, title, image URL and type; other fields keep Category's defaults.
            category.setId(item.getId());
            category.setTitle(item.getTitle());
            category.setImageUrl(item.getImageUrl());
            category.setType(item.getType());
            list.add(category);
        }
        return list;
    }
}
