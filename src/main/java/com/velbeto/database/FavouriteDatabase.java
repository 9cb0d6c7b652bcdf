/*
 * Wraps one store instance and converts its rows. Channel favourites become Product with id, title
 * and image copied; recent rows become Category through DatabaseHelper. Each call builds a new
 * list, so callers may change it without touching the store.
 */
package com.velbeto.database;

import android.content.Context;

import com.raldazo.app.model.TvShow;
import com.velbeto.db.DatabaseHelper;
import com.velbeto.model.Category;
import com.velbeto.model.Product;

import java.util.ArrayList;

import io.a.placeholders.Placeholders;

/**
 * The home and favourites screens' name for the one local store
 * (com.raldazo.app.storage.FavouriteDatabase), with its rows as this tree's models. It does not
 * extend the store because its getFavourites() gives Product where the store's gives TvShow.
 */
public class FavouriteDatabase {

    // The channel favourites table: the one TvDetailsActivity (this tree) adds them to.
    private static final String CHANNEL_FAVOURITES = Placeholders.decode(891);

    /**
     * Each wrapper built here creates its own store object on the given context.
     */
    private final com.raldazo.app.storage.FavouriteDatabase store;

    public FavouriteDatabase(Context context) {
        store = new com.raldazo.app.storage.FavouriteDatabase(context);
    }

    /** The channel favourites (id, title, image), oldest first. */
    public ArrayList<Product> getFavourites() {
        ArrayList<Product> list = new ArrayList<>();
        for (TvShow show : store.getFavouritesOf(CHANNEL_FAVOURITES)) {
            // Only id, title and image are copied; other TvShow fields keep Product's defaults.
            Product product = new Product();
            product.setId(show.getId());
            product.setTitle(show.getTitle());
            product.setImage(show.getImage());
            list.add(product);
        }
        return list;
    }

    /** The recently watched rows, newest first (only the latest few when latest is true). */
    public ArrayList<Category> getRecent(boolean latest) {
        // Shares DatabaseHelper's conversion, so both wrappers turn recent rows into Category the
        // same way.
        return DatabaseHelper.recentRows(store, latest);
    }
}
