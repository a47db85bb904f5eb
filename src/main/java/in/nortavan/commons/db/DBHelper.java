/*
 * Keeps one process-wide SQLite helper whose file path, schema list and version come from static
 * settings given to the six-argument getInstance. It builds the listed entity tables when the file
 * is new, and switches on foreign-key checks every time a database handle is handed out. The
 * static settings must be filled before the first instance is constructed, because the constructor
 * reads them.
 */
package in.nortavan.commons.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.widget.Toast;

import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    private static List<Class<?>> schemaToCreate;
    private static String folder_name;
    private static String db_file_name;
    private static String db_version;
    private static boolean store_db_on_sdCard;
    private static DBHelper instance;

    private Context context;

    /**
     * Every call overwrites the static settings, but only the first call that finds no instance
     * builds one. Later settings therefore still reach the schema list that onCreate reads, yet
     * never change the path or version of the existing helper.
     */
    public static DBHelper getInstance(Context context, List<Class<?>> listOfSchemaToCreate
            , String folderName, String dbFileName, String dbVersion, boolean storeDbOnSdCard) {
        schemaToCreate = listOfSchemaToCreate;
        DBHelper.folder_name = folderName;
        DBHelper.db_file_name = dbFileName;
        DBHelper.db_version = dbVersion;
        DBHelper.store_db_on_sdCard = storeDbOnSdCard;
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    /**
     * Reuses whatever settings were stored earlier; if none were stored, parsing the null version
     * string throws NumberFormatException.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    private DBHelper(Context context) {
        // With the card flag on, the name becomes external storage root + "/" + folder + "/" +
        // file, such as "/storage/x/mydb/app.db"; otherwise the bare file name is left for the
        // helper to place in the app's database folder. A version of "3" parses to 3.
        super(context, ""
                + (store_db_on_sdCard ? Environment.getExternalStorageDirectory()
                + "/" + folder_name + "/" : "") +
                db_file_name, null, Integer.parseInt(db_version));
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. A failing CREATE statement is logged
        // and rethrown, so the creation is rolled back and tried again on the next open.
        if (null != schemaToCreate) {
            for (Class<?> clazz : schemaToCreate) {
                String query = null;
                try {
                    // Tables are built in the list's order, one CREATE statement per class, taken
                    // from DBUtil.
                    query = DBUtil.getInstance(context).getCreateQuery(context, clazz);
                    db.execSQL(query);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    throw e;
                }

            }
        } else {
            Toast.makeText(context, "Schema list is empty. First set the listOfSchemaToCreate of DBUtil", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = null;
        db = super.getReadableDatabase();
        // SQLite leaves foreign-key enforcement off for each new connection, so it is switched on
        // after every open; onCreate runs inside the super call, before this line.
        db.execSQL("PRAGMA foreign_keys = ON");
        return db;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        db = super.getWritableDatabase();
        db.execSQL("PRAGMA foreign_keys = ON");
        return db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
