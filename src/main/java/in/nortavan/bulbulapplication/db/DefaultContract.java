/*
 * Defines the contract for CustomContentProvider: the authority, the content URIs that clients
 * use, the match patterns the provider registers, and the MIME types and column names of the books
 * and newcontent tables. Book and NewContent group each table's constants, and both take _ID from
 * BaseColumns.
 */
package in.nortavan.bulbulapplication.db;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class DefaultContract {

    /**
     * URIs built from this authority reach CustomContentProvider only if the provider is
     * registered under the same string.
     */
    public static final String AUTHORITY = "com.velbevel.bulbultv.AUTHORITY";
    public static final Uri BASE_CONTENT_URI = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY)
            .build();

    /**
     * The starred paths are UriMatcher patterns, not URIs to build. '*' matches one path segment
     * such as a row id, so books/42 matches PATH_BOOK while books alone matches PATH_BOOKS.
     */
    public static final String PATH_BOOKS = "books";
    public static final String PATH_BOOK = "books/*";
    public static final String PATH_NEW_CONTENT = "newcontent";
    public static final String PATH_NEW_CONTENT_ITEM = "newcontent/*";

    /**
     * The private constructor prevents instantiation outside the class; only the static members
     * are used.
     */
    private DefaultContract() {
    }

    public static class Book implements BaseColumns {

        /**
         * The dir type describes a cursor of many rows and the item type describes a single row;
         * getType returns them for the collection and item URIs.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/books";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/books";

        /**
         * This is the books collection URI that DbHelper inserts into; appending a row's _ID gives
         * the matching item URI.
         */
        public static final Uri BOOKS_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BOOKS).build();

        public static final String BOOK_TITLE = "title";
        public static final String DESCRIPTION = "description";
        public static final String LANGUAGE = "language";
        public static final String TYPE = "type";
        public static final String ACTIVITY_LINK = "activity_link";
        public static final String URL = "url";
        public static final String THUMBNAIL_URL = "thumbnail_url";
        public static final String VIDEO_LINK = "video_link";
        public static final String DURATION = "duration";
        public static final String CATEGORY_NAME = "category_name";
        public static final String OFFLINE = "offline";
    }

    public static class NewContent {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/newcontent";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/newcontent";

        public static final Uri NEW_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_NEW_CONTENT).build();

        /**
         * Column names for the newcontent table. TYPE shares the name 'type' with Book.TYPE but
         * belongs to a different table, and IS_VIEWED maps to the column 'status'.
         */
        public interface Columns extends BaseColumns {
            String CONTENT_NAME = "content_name";
            String TYPE = "type";
            String IS_VIEWED = "status";
            String UPDATED_AT = "updated_at";
        }
    }
}
