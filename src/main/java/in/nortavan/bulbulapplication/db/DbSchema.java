/*
 * Holds the database file name, the two table names, and the SQL that DbHelper runs to create and
 * drop those tables. Column names come from DefaultContract, so the DDL, the provider and the
 * helpers use the same names.
 */
package in.nortavan.bulbulapplication.db;

import android.provider.BaseColumns;

interface DbSchema {
    String DB_NAME = "bulbulkidstv.db";
    String TBL_BOOKS = "books";
    String TBL_NEW_CONTENT = "newcontent";

    /**
     * Every column, _ID included, is TEXT. The string _ID primary key is the column that
     * CONFLICT_REPLACE inserts collide on, and OFFLINE holds the '1' or '0' flag as text.
     */
    String DDL_CREATE_TBL_BOOKS = "CREATE TABLE " + TBL_BOOKS + " ("
            + BaseColumns._ID + " TEXT PRIMARY KEY, "
            + DefaultContract.Book.BOOK_TITLE + " TEXT, "
            + DefaultContract.Book.DESCRIPTION + " TEXT, "
            + DefaultContract.Book.LANGUAGE + " TEXT, "
            + DefaultContract.Book.TYPE + " TEXT, "
            + DefaultContract.Book.URL + " TEXT, "
            + DefaultContract.Book.THUMBNAIL_URL + " TEXT, "
            + DefaultContract.Book.VIDEO_LINK + " TEXT, "
            + DefaultContract.Book.DURATION + " TEXT, "
            + DefaultContract.Book.ACTIVITY_LINK + " TEXT, "
            + DefaultContract.Book.CATEGORY_NAME + " TEXT, "
            + DefaultContract.Book.OFFLINE + " TEXT "
            + ");";
    String DDL_DROP_TBL_BOOKS = "DROP TABLE IF EXISTS " + TBL_BOOKS;

    /**
     * The viewed flag lives in a column named 'status' (IS_VIEWED), and DbHelper writes the text
     * 'false' there on insert.
     */
    String DDL_CREATE_TBL_NEW_CONTENT = "CREATE TABLE " + TBL_NEW_CONTENT + " ("
            + DefaultContract.NewContent.Columns._ID + " TEXT PRIMARY KEY, "
            + DefaultContract.NewContent.Columns.CONTENT_NAME + " TEXT, "
            + DefaultContract.NewContent.Columns.TYPE + " TEXT, "
            + DefaultContract.NewContent.Columns.IS_VIEWED + " TEXT, "
            + DefaultContract.NewContent.Columns.UPDATED_AT + " TEXT "
            + ");";
    String DDL_DROP_TBL_NEW_CONTENT = "DROP TABLE IF EXISTS " + TBL_NEW_CONTENT;
}
