/*
 * Exposes the books and newcontent SQLite tables through content URIs. A static UriMatcher turns
 * each incoming URI into one of four codes, and every operation switches on that code to pick the
 * table. For single-item URIs, the operation also restricts rows to the _ID given in the last path
 * segment. The DbHelper created in onCreate supplies the database for each call. Insert accepts
 * only the two collection URIs, delete and update accept all four, and a write that changes at
 * least one row notifies observers.
 */
package in.nortavan.bulbulapplication.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class CustomContentProvider extends ContentProvider {

    /**
     * Match codes: 1 and 3 are the collection URIs, and 2 and 4 are their single-item forms, whose
     * last segment carries the row _ID.
     */
    private static final int BOOKS = 1;
    private static final int BOOK = 2;
    private static final int NEW_CONTENT = 3;
    private static final int NEW_CONTENT_ITEM = 4;

    private DbHelper dbHelper;
    private static final UriMatcher URI_MATCHER;

    static {
        // With NO_MATCH, a URI outside the four registered patterns matches as -1 and reaches the
        // default branch, an IllegalArgumentException, in getType, insert, delete and update. The
        // '*' in the item patterns accepts any one segment, so the path books/abc yields BOOK with
        // id 'abc'.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(DefaultContract.AUTHORITY, DefaultContract.PATH_BOOKS, BOOKS);
        URI_MATCHER.addURI(DefaultContract.AUTHORITY, DefaultContract.PATH_BOOK, BOOK);
        URI_MATCHER.addURI(DefaultContract.AUTHORITY, DefaultContract.PATH_NEW_CONTENT, NEW_CONTENT);
        URI_MATCHER.addURI(DefaultContract.AUTHORITY, DefaultContract.PATH_NEW_CONTENT_ITEM, NEW_CONTENT_ITEM);
    }
    @Override
    public boolean onCreate() {
        // Only constructs the helper; SQLiteOpenHelper opens or creates the database file on the
        // first getReadableDatabase or getWritableDatabase call, which keeps onCreate cheap.
        // Returning true reports a successful load.
        dbHelper = new DbHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {

            case BOOKS:
                builder.setTables(DbSchema.TBL_BOOKS);
                break;
            case BOOK:
                builder.setTables(DbSchema.TBL_BOOKS);
                // SQLiteQueryBuilder ANDs the appendWhere text with the caller's selection, and
                // the id goes in as an escaped quoted literal, so selectionArgs bind only to
                // placeholders in selection; for books/7 the clause is _id = '7'.
                builder.appendWhere(BaseColumns._ID + " = ");
                builder.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            case NEW_CONTENT:
                builder.setTables(DbSchema.TBL_NEW_CONTENT);
                break;
            case NEW_CONTENT_ITEM:
                builder.setTables(DbSchema.TBL_NEW_CONTENT);
                builder.appendWhere(BaseColumns._ID + " = ");
                builder.appendWhereEscapeString(uri.getLastPathSegment());
                break;

        }
        // Runs the assembled SELECT on the chosen table with the caller's projection, selection
        // and sort order; groupBy and having are passed as null.
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // Maps each match code to its MIME type from DefaultContract: dir types for collection
        // URIs, item types for single rows.
        switch (URI_MATCHER.match(uri)) {
            case BOOKS:
                return DefaultContract.Book.CONTENT_TYPE;
            case BOOK:
                return DefaultContract.Book.CONTENT_ITEM_TYPE;
            case NEW_CONTENT:
                return DefaultContract.NewContent.CONTENT_TYPE;
            case NEW_CONTENT_ITEM:
                return DefaultContract.NewContent.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri result = null;
        switch (URI_MATCHER.match(uri)) {
            case BOOKS:
                // With CONFLICT_REPLACE, an insert whose _ID already exists deletes the old row
                // and writes the new one instead of failing, so saving the same item twice leaves
                // one row. The method returns the SQLite rowid, or -1 on error; -1 leaves result
                // null and skips the notification.
                long id = db.insertWithOnConflict(DbSchema.TBL_BOOKS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (id > 0) {
                    result = ContentUris.withAppendedId(uri, id);
                    getContext().getContentResolver().notifyChange(result, null);
                }
                break;
            case NEW_CONTENT:
                id = db.insertWithOnConflict(DbSchema.TBL_NEW_CONTENT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (id > 0) {
                    result = ContentUris.withAppendedId(uri, id);
                    getContext().getContentResolver().notifyChange(result, null);
                }
                break;
            // Item URIs land here as well, so every insert must target a collection URI.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sel;
        int count;

        switch (URI_MATCHER.match(uri)) {

            case BOOKS:
                // A collection delete passes the caller's selection through unchanged, so a null
                // selection deletes every row in the table.
                count = db.delete(DbSchema.TBL_BOOKS, selection, selectionArgs);
                break;

            case BOOK:
                // The id is inlined as an escaped literal and the caller's selection is wrapped in
                // parentheses, so an OR inside it cannot widen the match. For example, books/42
                // with selection 'type=?' gives _id = '42' AND (type=?), and selectionArgs fill
                // only that '?'.
                sel = BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                if (!TextUtils.isEmpty(selection)) {
                    sel += " AND (" + selection + ")";
                }
                count = db.delete(DbSchema.TBL_BOOKS, sel, selectionArgs);
                break;

            case NEW_CONTENT:
                count = db.delete(DbSchema.TBL_NEW_CONTENT, selection, selectionArgs);
                break;

            case NEW_CONTENT_ITEM:
                sel = BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                if (!TextUtils.isEmpty(selection)) {
                    sel += " AND (" + selection + ")";
                }
                count = db.delete(DbSchema.TBL_NEW_CONTENT, sel, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);

        }
        // Observers are notified on the request URI itself, and only when at least one row was
        // removed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only the NEW_CONTENT_ITEM branch uses this builder.
        SelectionBuilder b = new SelectionBuilder();
        int count;

        switch (URI_MATCHER.match(uri)) {
            case BOOKS:
                count = db.update(DbSchema.TBL_BOOKS, values, selection, selectionArgs);
                break;

            case BOOK:
                // Same id-plus-parenthesised-selection construction as in delete; selectionArgs
                // bind only to the caller's placeholders.
                String sel = BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                if (!TextUtils.isEmpty(selection)) {
                    sel += " AND (" + selection + ")";
                }
                count = db.update(DbSchema.TBL_BOOKS, values, sel, selectionArgs);
                break;

            case NEW_CONTENT:
                count = db.update(DbSchema.TBL_NEW_CONTENT, values, selection, selectionArgs);
                break;

            case NEW_CONTENT_ITEM:
                // Here the id is bound as a '?' argument instead of inlined as a literal. The
                // caller's selection and args are added through a second where call, and then
                // SelectionBuilder runs the update on db.
                String itemId = uri.getLastPathSegment();
                count = b.table(DbSchema.TBL_NEW_CONTENT)
                        .where(BaseColumns._ID + "=?", itemId)
                        .where(selection, selectionArgs)
                        .update(db, values);
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // As in delete, the notification goes to the request URI only when rows changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
