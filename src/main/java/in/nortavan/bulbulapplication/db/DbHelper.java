/*
 * Opens the app's SQLite database, creating both tables from DbSchema and recreating them whenever
 * the version changes. It also offers static helpers that move data between bean objects and the
 * books and newcontent tables. The insert helpers go through the ContentResolver, not the database
 * directly, so each row passes through CustomContentProvider.insert. There, rows with the same _ID
 * are replaced and observers are notified. toFavourite maps a books cursor row back to a
 * Favourite.
 */
package in.nortavan.bulbulapplication.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.NewContentResult;

import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs the next time
     * the database is opened.
     */
    private static final int VERSION = 2;

    public DbHelper(Context context) {
        super(context, DbSchema.DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DbSchema.DDL_CREATE_TBL_BOOKS);
        db.execSQL(DbSchema.DDL_CREATE_TBL_NEW_CONTENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discards every stored favourite and new-content row whatever oldVersion is, then
        // rebuilds empty tables; IF EXISTS lets the drops succeed even when a table is absent.
        db.execSQL(DbSchema.DDL_DROP_TBL_BOOKS);
        db.execSQL(DbSchema.DDL_DROP_TBL_NEW_CONTENT);
        onCreate(db);
    }

    public static void insertBooksOrVideosData(Context context, List<Favourite> favourites) {
        // Issues one provider insert per favourite, so each row triggers its own change
        // notification; an empty list inserts nothing.
        for (Favourite fav : favourites) {
            ContentValues values = new ContentValues();
            values.put(DefaultContract.Book.DESCRIPTION, fav.getDescription());
            values.put(DefaultContract.Book.LANGUAGE, fav.getLanguage());
            values.put(DefaultContract.Book.THUMBNAIL_URL, fav.getThumbnail_url());
            values.put(DefaultContract.Book.BOOK_TITLE, fav.getTitle());
            values.put(DefaultContract.Book.TYPE, fav.getType());
            values.put(DefaultContract.Book.URL, fav.getUrl());
            values.put(DefaultContract.Book.DURATION, fav.getDuration());
            values.put(DefaultContract.Book.VIDEO_LINK, fav.getVideo_link());
            // The favourite's id becomes the TEXT primary key, so an already stored favourite is
            // replaced rather than duplicated.
            values.put(DefaultContract.Book._ID, fav.getId());
            values.put(DefaultContract.Book.CATEGORY_NAME, fav.getCategory_name());
            // The flag is stored as 1 or 0. Because the column has TEXT affinity, SQLite keeps it
            // as '1' or '0', and toFavourite turns it back into a number with getInt.
            values.put(DefaultContract.Book.OFFLINE, fav.isOffline() ? 1 : 0);
            values.put(DefaultContract.Book.ACTIVITY_LINK, fav.getActivity_link());
            context.getContentResolver().insert(DefaultContract.Book.BOOKS_URI, values);
        }
    }

    /**
     * Each row starts unseen (IS_VIEWED "false"), which the weeks list marks until it is opened.
     * REPLACE deletes and re-inserts the row, so re-saved content is unseen again.
     */
    public static void insertNewContentData(Context context, List<NewContentResult> newContentResults) {
        for (NewContentResult newContentResult : newContentResults) {
            ContentValues values = new ContentValues();
            values.put(DefaultContract.NewContent.Columns._ID, newContentResult.getContent_id());
            values.put(DefaultContract.NewContent.Columns.CONTENT_NAME, newContentResult.getContent_name());
            values.put(DefaultContract.NewContent.Columns.UPDATED_AT, newContentResult.getUpdated_at());
            values.put(DefaultContract.NewContent.Columns.TYPE, newContentResult.getType());
            values.put(DefaultContract.NewContent.Columns.IS_VIEWED, "false");
            context.getContentResolver().insert(DefaultContract.NewContent.NEW_CONTENT_URI, values);
        }
    }

    /**
     * Reads the cursor's current row, so the caller must first move the cursor onto a row and must
     * query with every books column in the projection, since getColumnIndex returns -1 for a
     * missing column. OFFLINE becomes true for any nonzero value: the stored '1' gives true and
     * '0' gives false.
     */
    public static Favourite toFavourite(Cursor c){
        Favourite favourite = new Favourite();
        favourite.setDescription(c.getString(c.getColumnIndex(DefaultContract.Book.DESCRIPTION)));
        favourite.setLanguage(c.getString(c.getColumnIndex(DefaultContract.Book.LANGUAGE)));
        favourite.setThumbnail_url(c.getString(c.getColumnIndex(DefaultContract.Book.THUMBNAIL_URL)));
        favourite.setTitle(c.getString(c.getColumnIndex(DefaultContract.Book.BOOK_TITLE)));
        favourite.setType(c.getString(c.getColumnIndex(DefaultContract.Book.TYPE)));
        favourite.setUrl(c.getString(c.getColumnIndex(DefaultContract.Book.URL)));
        favourite.setDuration(c.getString(c.getColumnIndex(DefaultContract.Book.DURATION)));
        favourite.setVideo_link(c.getString(c.getColumnIndex(DefaultContract.Book.VIDEO_LINK)));
        favourite.setId(c.getString(c.getColumnIndex(DefaultContract.Book._ID)));
        favourite.setCategory_name(c.getString(c.getColumnIndex(DefaultContract.Book.CATEGORY_NAME)));
        favourite.setOffline(c.getInt(c.getColumnIndex(DefaultContract.Book.OFFLINE))!=0);
        favourite.setActivity_link(c.getString(c.getColumnIndex(DefaultContract.Book.ACTIVITY_LINK)));

        return favourite;
    }
}
