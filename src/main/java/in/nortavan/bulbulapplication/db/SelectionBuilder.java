/*
 * Collects a table name and where clauses, then runs one SQLite update with them, so table() and
 * where() come before update(). Each clause is wrapped in parentheses and joined to the others by
 * AND, and its arguments are added in call order. Builder state persists, so a second update on
 * the same object reuses every clause added so far.
 */
package in.nortavan.bulbulapplication.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds an update on one table from where clauses joined by AND, with their arguments bound.
 */
public class SelectionBuilder {

    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<String>();

    public SelectionBuilder table(String table) {
        // The table stays null until this is called, and update passes it to the database
        // unchanged.
        this.table = table;
        return this;
    }

    /**
     * An empty clause is skipped.
     */
    public SelectionBuilder where(String clause, String... args) {
        // Null and empty clauses are both skipped, and any args given with them are dropped too.
        if (TextUtils.isEmpty(clause)) {
            return this;
        }
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        // Parentheses stop an OR inside one clause from binding across the AND. where("a=? OR
        // b=?") followed by where("c=?") gives (a=? OR b=?) AND (c=?).
        selection.append("(").append(clause).append(")");
        if (args != null) {
            // Args are appended in call order so they line up with the ? marks in the joined text.
            // A null args array adds nothing.
            selectionArgs.addAll(Arrays.asList(args));
        }
        return this;
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        // Returns the number of rows changed, as reported by SQLiteDatabase.update.
        return db.update(table, values, selection.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]));
    }
}
