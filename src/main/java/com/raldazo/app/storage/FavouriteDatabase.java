/*
 * Stores favourite and recently watched rows in one SQLite database whose data tables are created
 * on demand from the keys of the first add. A registry table records each data table's name and
 * kind, and every call goes through columnsOf, which treats a table missing from the registry as
 * having no columns, so reads return empty and deletes do nothing until an add has made it. An add
 * runs in one transaction that creates or widens the table, stamps the row with a store-wide
 * counter and inserts it. Reads take columns by position and order by that counter.
 */
package com.raldazo.app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raldazo.app.model.RecentItem;
import com.raldazo.app.model.TvShow;

import io.a.placeholders.Placeholders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The local store of favourites and recently watched items (one SQLite file for every name the
 * screens use: this class and database.FavouriteDatabase).
 *
 * The screens name the table of each call ("table") and its columns (the ContentValues keys), so the
 * store makes a table on its first add, with one TEXT column per key, and records whether it holds
 * favourites or recents. A ContentValues keeps no order, but the screens put a row as id, title,
 * image, then the extras (movies: label, colour) or the type (recents), under keys numbered in that
 * same order ("s1105" < "s1106" < ...). So a new table gets its columns in key order (shorter key
 * first, then alphabetical), and a row is read by position: first column the id, second the title,
 * third the image, fourth (recents) the type.
 *
 * Values and ids go into SQL as parameters; table and column names, which come from the screens,
 * are quoted as identifiers. The screens never close the store, so each call closes it when done.
 */
public class FavouriteDatabase extends SQLiteOpenHelper {

    /**
     * File name of the one database behind both FavouriteDatabase classes; another name would open
     * an empty store.
     */
    private static final String DATABASE_NAME = "favourites.db";
    /**
     * onUpgrade does nothing, so raising this alone leaves existing tables as they are.
     */
    private static final int DATABASE_VERSION = 1;

    // The store's own records: each table a screen has made, and its kind.
    private static final String TABLES = "store_tables";
    /**
     * Kind strings written to the registry; getRecentItems reads only tables marked recent, while
     * nextAdded scans both kinds.
     */
    private static final String KIND_FAVOURITE = "favourite";
    private static final String KIND_RECENT = "recent";

    // Added to every table: a number that grows with each row stored anywhere, for "newest first".
    private static final String ADDED = "store_added";

    // The channel favourites, which getFavourites() lists: the table TVDetailsActivity adds them to.
    private static final String CHANNEL_FAVOURITES = Placeholders.decode(1546);

    // How many rows getRecentItems(true) gives.
    private static final int RECENT_LIMIT = 10;

    /**
     * Construction does not open the file; SQLiteOpenHelper opens it, and runs onCreate the first
     * time, on the first getReadableDatabase or getWritableDatabase call.
     */
    public FavouriteDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the registry is made up front; data tables appear later in addRow. name is the
        // primary key, so each table is registered once, with the kind of the add that created it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLES + " (name TEXT PRIMARY KEY, kind TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // One version so far.
    }

    // ---- favourites

    /** True when the table holds a row with this id. */
    public boolean isFavourite(String id, String table) {
        // False for a null id or table, or a table never added to; otherwise the id is matched
        // against the table's first column.
        return hasId(id, table);
    }

    public void removeFavourite(String id, String table) {
        // Deletes every row whose first column equals the id, so duplicate rows for one id all go
        // at once; an unknown table is ignored.
        deleteId(id, table);
    }

    /** Stores a favourite row in the table; nullColumnHack is not used (an empty row is not stored). */
    public void addFavourite(String table, ContentValues cv, String nullColumnHack) {
        // The kind is recorded only when this call creates the table; adding to a table first made
        // by addRecent leaves it a recents table.
        addRow(table, cv, KIND_FAVOURITE);
    }

    /** The channel favourites (id, title, image), oldest first. */
    public ArrayList<TvShow> getFavourites() {
        return getFavouritesOf(CHANNEL_FAVOURITES);
    }

    /** The favourites in the table (id, title, image), oldest first; none when it was never added to. */
    public ArrayList<TvShow> getFavouritesOf(String table) {
        ArrayList<TvShow> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            // A table never added to yields an empty list without any SQL on the missing table.
            List<String> columns = columnsOf(db, table);
            if (columns.isEmpty()) {
                return list;
            }
            // selectList pads to three columns with NULL, so a table first made with two keys
            // still gives rows, with a null image; ascending counter order means oldest first.
            Cursor cursor = db.rawQuery("SELECT " + selectList(columns, 3) + " FROM " + quote(table)
                    + " ORDER BY " + ADDED, null);
            try {
                while (cursor.moveToNext()) {
                    TvShow show = new TvShow();
                    show.setId(cursor.getString(0));
                    show.setTitle(cursor.getString(1));
                    show.setImage(cursor.getString(2));
                    list.add(show);
                }
            } finally {
                cursor.close();
            }
            return list;
        } finally {
            // Closes the helper's connection after the cursor has been closed by the inner
            // finally.
            close();
        }
    }

    // ---- recently watched

    public boolean isRecent(String id, String table) {
        // Same lookup as isFavourite; only the table name decides which rows are searched.
        return hasId(id, table);
    }

    /** Stores a recent row (id, title, image, type) in the table; nullColumnHack is not used. */
    public void addRecent(String table, ContentValues cv, String nullColumnHack) {
        // As with addFavourite, the recent kind is recorded only when this call creates the table.
        addRow(table, cv, KIND_RECENT);
    }

    /**
     * The recent rows of every recents table, newest first; only the latest RECENT_LIMIT when
     * latest is true. A missing type reads as "" (callers compare it).
     */
    public ArrayList<RecentItem> getRecentItems(boolean latest) {
        ArrayList<RecentItem> items = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            StringBuilder query = new StringBuilder();
            // One SELECT per registered recents table, joined with UNION ALL; each gives exactly
            // five columns (four from selectList plus the counter) so the branches line up: A with
            // four columns and B with three give SELECT a1, a2, a3, a4, store_added FROM A UNION
            // ALL SELECT b1, b2, b3, NULL, store_added FROM B (quotes left out).
            for (String table : tablesOfKind(db, KIND_RECENT)) {
                List<String> columns = columnsOf(db, table);
                if (columns.isEmpty()) {
                    continue;
                }
                if (query.length() > 0) {
                    query.append(" UNION ALL ");
                }
                query.append("SELECT ").append(selectList(columns, 4)).append(", ").append(ADDED)
                        .append(" FROM ").append(quote(table));
            }
            // With no recents table there is no query to run, so the empty list is returned.
            if (query.length() == 0) {
                return items;
            }
            // Newest first across all tables.
            query.append(" ORDER BY 5 DESC");
            // The limit applies to the merged and sorted result, so it keeps the newest ten across
            // all tables, not ten per table.
            if (latest) {
                query.append(" LIMIT ").append(RECENT_LIMIT);
            }
            Cursor cursor = db.rawQuery(query.toString(), null);
            try {
                while (cursor.moveToNext()) {
                    RecentItem item = new RecentItem();
                    item.setId(cursor.getString(0));
                    item.setTitle(cursor.getString(1));
                    item.setImageUrl(cursor.getString(2));
                    String type = cursor.getString(3);
                    item.setType(type == null ? "" : type);
                    items.add(item);
                }
            } finally {
                cursor.close();
            }
            return items;
        } finally {
            close();
        }
    }

    // ---- the generic table work

    private boolean hasId(String id, String table) {
        // The null checks come before the database is opened, so these cases never touch the file.
        if (id == null || table == null) {
            return false;
        }
        SQLiteDatabase db = getReadableDatabase();
        try {
            List<String> columns = columnsOf(db, table);
            if (columns.isEmpty()) {
                return false;
            }
            // Only the first column is compared, since key order puts the id there; LIMIT 1 stops
            // at the first match.
            Cursor cursor = db.rawQuery("SELECT 1 FROM " + quote(table) + " WHERE " + quote(columns.get(0))
                    + " = ? LIMIT 1", new String[]{id});
            try {
                // moveToFirst is true exactly when some row matched.
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        } finally {
            close();
        }
    }

    private void deleteId(String id, String table) {
        if (id == null || table == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        try {
            List<String> columns = columnsOf(db, table);
            if (columns.isEmpty()) {
                return;
            }
            // Removes all matches in one statement; the remaining rows keep their counter values,
            // so their order is unchanged.
            db.execSQL("DELETE FROM " + quote(table) + " WHERE " + quote(columns.get(0)) + " = ?", new Object[]{id});
        } finally {
            close();
        }
    }

    /** Makes the table on first use (columns in key order), adds any new keys, and stores the row. */
    private void addRow(String table, ContentValues cv, String kind) {
        // A null table or empty values are dropped without a trace: nothing is created, registered
        // or inserted.
        if (table == null || cv == null || cv.size() == 0) {
            return;
        }
        List<String> keys = new ArrayList<>(cv.keySet());
        // Shorter keys first, then alphabetical, so numbered keys keep numeric order: s999 comes
        // before s1000, and s1105 before s1106.
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
            }
        });

        SQLiteDatabase db = getWritableDatabase();
        // One transaction covers create, register, widen and insert, so a failure part way leaves
        // neither a half-made table nor an unregistered one.
        db.beginTransaction();
        try {
            List<String> columns = columnsOf(db, table);
            if (columns.isEmpty()) {
                // Columns follow the sorted key order, which is what lets reads go by position;
                // the counter column goes last, so it never takes one of the first positions.
                StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table)).append(" (");
                for (String key : keys) {
                    create.append(quote(key)).append(" TEXT, ");
                }
                create.append(ADDED).append(" INTEGER)");
                db.execSQL(create.toString());
                db.execSQL("INSERT OR IGNORE INTO " + TABLES + " (name, kind) VALUES (?, ?)", new Object[]{table, kind});
            } else {
                // Keys new to an existing table are appended as TEXT columns after the counter, so
                // they never shift the id, title, image or type positions.
                for (String key : keys) {
                    if (!columns.contains(key)) {
                        db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(key) + " TEXT");
                    }
                }
            }

            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            // One slot per key plus one for the counter, filled in the same order as names and
            // marks.
            Object[] args = new Object[keys.size() + 1];
            for (int i = 0; i < keys.size(); i++) {
                names.append(quote(keys.get(i))).append(", ");
                marks.append("?, ");
                // The value is bound as ContentValues holds it; a null is stored as NULL and a
                // number is kept as text by the column's TEXT type.
                args[i] = cv.get(keys.get(i));
            }
            names.append(ADDED);
            marks.append("?");
            // Read inside the same transaction, so the new stamp is one above every existing row:
            // if the highest stamp anywhere is 41, this row gets 42.
            args[keys.size()] = nextAdded(db);
            db.execSQL("INSERT INTO " + quote(table) + " (" + names + ") VALUES (" + marks + ")", args);
            // Marked successful only after the insert; any exception before this makes
            // endTransaction roll everything back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Every add closes the helper, so the next call opens the file again.
            close();
        }
    }

    /** The screen columns of the table in order, or none when the store has not made it. */
    private List<String> columnsOf(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<>();
        // The registry is checked first, so only tables this store made are reported; any other
        // name gives an empty list.
        Cursor known = db.rawQuery("SELECT 1 FROM " + TABLES + " WHERE name = ?", new String[]{table});
        try {
            if (!known.moveToFirst()) {
                return columns;
            }
        } finally {
            known.close();
        }
        // table_info lists columns in declaration order: the sorted keys, the counter, then later
        // additions; dropping the counter leaves screen columns in the order the reads rely on.
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                String name = cursor.getString(nameIndex);
                if (!ADDED.equals(name)) {
                    columns.add(name);
                }
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    /**
     * Names of one kind in whatever order SQLite returns them, since there is no ORDER BY.
     */
    private List<String> tablesOfKind(SQLiteDatabase db, String kind) {
        List<String> tables = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT name FROM " + TABLES + " WHERE kind = ?", new String[]{kind});
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return tables;
    }

    /** One more than the largest ADDED in any table. */
    private long nextAdded(SQLiteDatabase db) {
        // Starts at 0, so the very first row stored gets 1.
        long max = 0;
        // Favourites and recents are both scanned, so the counter grows across the whole store,
        // which lets getRecentItems merge tables by it.
        List<String> tables = tablesOfKind(db, KIND_FAVOURITE);
        tables.addAll(tablesOfKind(db, KIND_RECENT));
        for (String table : tables) {
            Cursor cursor = db.rawQuery("SELECT MAX(" + ADDED + ") FROM " + quote(table), null);
            try {
                // An empty table gives a NULL maximum, which is skipped rather than read as 0.
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    max = Math.max(max, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        return max + 1;
    }

    /** The first n columns for a SELECT; NULL stands in for any the table lacks. */
    private static String selectList(List<String> columns, int n) {
        StringBuilder select = new StringBuilder();
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                select.append(", ");
            }
            // Padding keeps every SELECT at exactly n columns: columns id and title with n = 4
            // give the two quoted names, then NULL, NULL.
            select.append(i < columns.size() ? quote(columns.get(i)) : "NULL");
        }
        return select.toString();
    }

    private static String quote(String identifier) {
        // Wraps the name in double quotes and doubles any inner quote, so a"b becomes "a""b" and
        // is read as a single identifier.
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
