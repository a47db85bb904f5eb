/*
 * Keeps four local SQLite tables for the app: report rows, notification records with a read flag,
 * per-item read percentages, and groups tied to a user and a class. Every public method opens the
 * database through the helper, runs one insert, query, update or delete, and closes it again
 * before returning, so no connection is held between calls. Beans go in through ContentValues
 * keyed by the column-name constants below and come back out by copying each Cursor column into a
 * fresh bean. No table has a key or unique constraint, so repeated inserts add duplicate rows, and
 * updates and deletes touch every matching row.
 */
package in.nortavan.bulbulapplication.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import in.nortavan.bulbulapplication.bean.BooksReadPercentage;
import in.nortavan.bulbulapplication.bean.GroupInfo;
import in.nortavan.bulbulapplication.bean.NotificationOneSignal;
import in.nortavan.bulbulapplication.bean.ReportsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, which calls onCreate the first time the database file is opened and
 * onUpgrade when the stored version is lower than the one passed to the constructor.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG ="DatabaseHelper" ;
    /**
     * File name of the database; changing it makes the helper open a different, empty database
     * instead of the existing one.
     */
    private static final String dbName = "BulBulKidsTV";
    private static final String reportsTable = "reportstable";
    private static final String notificationsTable = "notificationstable";
    private static final String itemsReadStatusTable = "itemsreadstatustable";
    private static final String groupsTable = "groupstable";
    /**
     * Column names of the reports table; every value stored here is text, including time spent and
     * creation time.
     */
    private static final String REPORT_ID = "reportId";
    private static final String KID_ID = "kidId";
    private static final String KID_NAME = "kidName";
    private static final String KID_CLASS = "kidClass";
    private static final String USER_ID = "userId";
    private static final String USER_NAME = "userName";
    private static final String EMAIL = "email";
    private static final String PHONE_NO = "phoneNo";
    private static final String CREATED_AT = "createdAt";
    private static final String TIME_SPENT = "timeSpent";
    private static final String BOOK_NAME = "bookName";
    private static final String BOOK_ID = "bookId";
    private static final String BOOK_TYPE = "bookType";
    private static final String SCHOOL_CODE = "schoolCode";
    private static final String BRANCH_CODE = "branchCode";
    private static final String DB_SYNC = "dbSync";

    /**
     * Column names of the notifications table; the queries below count a row as unread only when
     * its read column holds exactly the text 'no', and updateNotification writes 'yes'. The
     * package, class and notification id names also serve as selectors in updateNotification.
     */
    private static final String PACKAGE_ID = "package_id";
    private static final String CLASS_ID = "class_id";
    private static final String ASSET_IDS= "asset_ids";
    private static final String CATEGORY = "category";
    private static final String ASSET_TYPE = "asset_type";
    private static final String READ = "read";
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String NOTIFICATION_ID = "notification_id";
    private static final String RECEIVER_TYPE = "receiver_type";

    /**
     * Column names of the item read status table; the percentage column is the only integer column
     * in the whole schema.
     */
    private static final String IRS_USER_ID = "irs_user_id";
    private static final String IRS_ITEM_TYPE = "irs_item_type";
    private static final String IRS_LOGIN_TYPE = "irs_login_type";
    private static final String IRS_ITEM_ID = "irs_item_id";
    private static final String IRS_USER_LOGIN_ID = "irs_user_login_id";
    private static final String IRS_PERCENTAGE = "irs_percentage";
    private static final String IRS_CREATED_AT = "irs_createdAt";

    /**
     * Column names of the groups table; rows are looked up by user and class together, and changed
     * or removed by group id.
     */
    private static final String GRP_USER_ID = "grp_user_id";
    private static final String GRP_CLASS_ID = "grp_class_id";
    private static final String GRP_ID = "grp_id";
    private static final String GRP_NAME = "grp_name";
    private static final String GRP_DESC = "grp_desc";
    private static final String GRP_PROFILE_PIC = "grp_profile_pic";


    public DatabaseHelper(Context context) {
        // Schema version 4 with the default cursor factory; raising this number makes onUpgrade
        // drop and recreate every table on the next open, wiping stored data.
        super(context, dbName, null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // No column has a primary key, NOT NULL or UNIQUE constraint, so SQLite's implicit rowid
        // is the only thing separating identical rows.
        String createReportsTable = "CREATE TABLE "+reportsTable+" ("+REPORT_ID+" TEXT, "+KID_ID+" TEXT, "+KID_NAME+" TEXT, "+KID_CLASS+" TEXT, "+USER_ID+" TEXT, "+USER_NAME+" TEXT, "+EMAIL
                +" TEXT, "+PHONE_NO+" TEXT, "+CREATED_AT+" TEXT, "+TIME_SPENT+" TEXT, "+BOOK_NAME+" TEXT, "+BOOK_ID+" TEXT, "+BOOK_TYPE+" TEXT"
                +", "+SCHOOL_CODE+" TEXT, "+BRANCH_CODE+" TEXT, "+DB_SYNC+" TEXT)";

        String createNotificationsTable = "CREATE TABLE "+notificationsTable+" ("+PACKAGE_ID+" TEXT, "+CLASS_ID+" TEXT, "+ASSET_IDS+" TEXT, "+CATEGORY+" TEXT, "+ASSET_TYPE+" TEXT,"+
                " "+READ+" TEXT, "+TITLE+" TEXT, "+MESSAGE+" TEXT, "+NOTIFICATION_ID+" TEXT, "+RECEIVER_TYPE+" TEXT)";

        // The percentage column is declared INTEGER so getBookStatus can read it back with getInt.
        String createBookReadStatusTable = "CREATE TABLE "+itemsReadStatusTable+" ("+IRS_USER_ID+"  TEXT, "+IRS_ITEM_TYPE+" TEXT, "+IRS_LOGIN_TYPE+" TEXT, "+IRS_ITEM_ID+" TEXT, "+IRS_USER_LOGIN_ID+" TEXT, "+IRS_CREATED_AT+" TEXT, "+IRS_PERCENTAGE+" INTEGER)";

        String createGroupsTable = "CREATE TABLE "+groupsTable+" ("+GRP_USER_ID+"  TEXT, "+GRP_CLASS_ID+" TEXT, "+GRP_ID+" TEXT, "+GRP_NAME+" TEXT, "+GRP_DESC+" TEXT, "+GRP_PROFILE_PIC+" TEXT)";

        // The helper runs onCreate inside a transaction, so if one statement fails none of the
        // tables are kept; the tables have no foreign keys, so their order here does not matter.
        sqLiteDatabase.execSQL(createReportsTable);
        sqLiteDatabase.execSQL(createNotificationsTable);
        sqLiteDatabase.execSQL(createBookReadStatusTable);
        sqLiteDatabase.execSQL(createGroupsTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Drop older table if existed
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + reportsTable);
        // Both version numbers are ignored: any upgrade drops all four tables, losing every stored
        // report, notification, read percentage and group, and then rebuilds the current schema
        // empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + notificationsTable);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + itemsReadStatusTable);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + groupsTable);

        // Create tables again
        onCreate(sqLiteDatabase);
    }

    /**
     * Copies all sixteen report fields into one new row; a null getter value is stored as SQL NULL
     * rather than skipped.
     */
    public void addReports(ReportsBean reportsBean) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(REPORT_ID, reportsBean.getReportId());
            values.put(KID_ID, reportsBean.getKidId());
            values.put(KID_NAME, reportsBean.getKidName());
            values.put(KID_CLASS, reportsBean.getKidClass());
            values.put(USER_ID, reportsBean.getUserId());
            values.put(USER_NAME, reportsBean.getUserName());
            values.put(EMAIL, reportsBean.getEmail());
            values.put(PHONE_NO, reportsBean.getPhoneNo());
            values.put(CREATED_AT, reportsBean.getCreatedAt());
            values.put(TIME_SPENT, reportsBean.getTimeSpent());
            values.put(BOOK_NAME, reportsBean.getBookName());
            values.put(BOOK_ID, reportsBean.getBookId());
            values.put(BOOK_TYPE, reportsBean.getBookType());
            values.put(SCHOOL_CODE, reportsBean.getSchoolCode());
            values.put(BRANCH_CODE, reportsBean.getBranchCode());
            values.put(DB_SYNC, reportsBean.getDbSync());
            // USER_ID is the nullColumnHack, which only matters when the values are empty; every
            // key is always put here, so it has no effect. The return value, the new rowid or -1,
            // is not used.
            sqLiteDatabase.insert(reportsTable, USER_ID, values);
            sqLiteDatabase.close();
        } catch (Exception e) {
            // Exceptions are logged with their stack trace at warning level and swallowed, so
            // callers cannot tell whether the row was written.
            if(e!=null){
                Log.w("DatabaseHelper",e);
            }
        }
    }

    /**
     * Returns every report row as new beans, not filtered by dbSync or any other column; an empty
     * table gives an empty list, never null.
     */
    public List<ReportsBean> getTotalReports() {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM "+reportsTable, new String[]{});
        List<ReportsBean> reportsBeanList = new ArrayList<>();
        // moveToFirst returns false on an empty result, which skips the do-while; without the
        // check the loop body would read from a cursor positioned before the first row.
        if (cursor.moveToFirst()) {
            do {
                ReportsBean reportsBean = new ReportsBean();
                // Columns are looked up by name with getColumnIndex, so the column order of SELECT
                // * does not matter.
                reportsBean.setReportId(cursor.getString(cursor.getColumnIndex(REPORT_ID)));
                reportsBean.setKidId(cursor.getString(cursor.getColumnIndex(KID_ID)));
                reportsBean.setKidName(cursor.getString(cursor.getColumnIndex(KID_NAME)));
                reportsBean.setKidClass(cursor.getString(cursor.getColumnIndex(KID_CLASS)));
                reportsBean.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
                reportsBean.setUserName(cursor.getString(cursor.getColumnIndex(USER_NAME)));
                reportsBean.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
                reportsBean.setPhoneNo(cursor.getString(cursor.getColumnIndex(PHONE_NO)));
                reportsBean.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                reportsBean.setTimeSpent(cursor.getString(cursor.getColumnIndex(TIME_SPENT)));
                reportsBean.setBookName(cursor.getString(cursor.getColumnIndex(BOOK_NAME)));
                reportsBean.setBookId(cursor.getString(cursor.getColumnIndex(BOOK_ID)));
                reportsBean.setBookType(cursor.getString(cursor.getColumnIndex(BOOK_TYPE)));
                reportsBean.setSchoolCode(cursor.getString(cursor.getColumnIndex(SCHOOL_CODE)));
                reportsBean.setBranchCode(cursor.getString(cursor.getColumnIndex(BRANCH_CODE)));
                reportsBean.setDbSync(cursor.getString(cursor.getColumnIndex(DB_SYNC)));
                reportsBeanList.add(reportsBean);
            } while (cursor.moveToNext());
        }
        // Cursor and database are closed only after the list is fully built, since the beans hold
        // the strings already read and no longer need the cursor.
        cursor.close();
        sqLiteDatabase.close();
        return reportsBeanList;
    }

    /**
     * Returns each distinct kidId in the reports table once, however many reports it has; rows
     * kid-A, kid-A, kid-B give [kid-A, kid-B]. Rows with a NULL kidId collapse into a single null
     * entry.
     */
    public List<String> getKidsFromDB(){
        List<String> kidsList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT DISTINCT "+KID_ID+" FROM "+reportsTable, new String[]{});
        if (cursor.moveToFirst()) {
            do {
                kidsList.add(cursor.getString(cursor.getColumnIndex(KID_ID)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        return kidsList;
    }

    /**
     * Stores one notification as a new row with the read flag as given by the bean; adding the
     * same notification id twice stores two rows, and both appear in the unread queries until
     * marked read.
     */
    public void addNotifications(NotificationOneSignal notification){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(PACKAGE_ID, notification.getPackage_id());
            contentValues.put(CLASS_ID, notification.getClass_id());
            contentValues.put(ASSET_IDS, notification.getAsset_ids());
            contentValues.put(CATEGORY, notification.getCategory());
            contentValues.put(ASSET_TYPE, notification.getAsset_type());
            contentValues.put(READ, notification.getRead());
            contentValues.put(TITLE, notification.getTitle());
            contentValues.put(MESSAGE, notification.getMessage());
            contentValues.put(NOTIFICATION_ID, notification.getNotification_id());
            contentValues.put(RECEIVER_TYPE, notification.getReceiver_type());
            // A null nullColumnHack is fine here because all ten keys are always present in the
            // values.
            sqLiteDatabase.insert(notificationsTable, null, contentValues);
            sqLiteDatabase.close();
        } catch (Exception e) {
            if(e!=null){
                Log.w("DatabaseHelper",e);
            }
        }
    }

    /**
     * With data equal to 'all' in any case, returns every notification, read or not, of any asset
     * type, and type is ignored; any other data returns only rows whose read column is 'no' and
     * whose asset_type equals type. A null data throws NullPointerException at the
     * equalsIgnoreCase call.
     */
    public List<NotificationOneSignal> getNotifications(String data,String type){
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor;
        if(data.equalsIgnoreCase("all")){
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM "+notificationsTable, new String[]{});
        }else{
            // String.valueOf turns a null type into the text "null", so a null type matches only
            // rows whose asset_type is that literal text, not rows holding SQL NULL.
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM "+notificationsTable+" WHERE "+READ+"=\'no\' AND asset_type=?", new String[]{String.valueOf(type)});
        }
        List<NotificationOneSignal> notificationOneSignalList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                NotificationOneSignal notificationOneSignal = new NotificationOneSignal();
                notificationOneSignal.setPackage_id(cursor.getString(cursor.getColumnIndex(PACKAGE_ID)));
                notificationOneSignal.setClass_id(cursor.getString(cursor.getColumnIndex(CLASS_ID)));
                notificationOneSignal.setAsset_ids(cursor.getString(cursor.getColumnIndex(ASSET_IDS)));
                notificationOneSignal.setCategory(cursor.getString(cursor.getColumnIndex(CATEGORY)));
                notificationOneSignal.setAsset_type(cursor.getString(cursor.getColumnIndex(ASSET_TYPE)));
                notificationOneSignal.setRead(cursor.getString(cursor.getColumnIndex(READ)));
                notificationOneSignal.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                notificationOneSignal.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                notificationOneSignal.setNotification_id(cursor.getString(cursor.getColumnIndex(NOTIFICATION_ID)));
                notificationOneSignal.setReceiver_type(cursor.getString(cursor.getColumnIndex(RECEIVER_TYPE)));
                notificationOneSignalList.add(notificationOneSignal);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();

        return notificationOneSignalList;
    }

    /**
     * Unread rows matching both category and asset type; the bound values follow the placeholders
     * in order, category first, then asset type.
     */
    public List<NotificationOneSignal> getCategoryNotifications(String category,String assetType){
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM "+notificationsTable+" WHERE "+CATEGORY+"=? AND asset_type=? AND "+READ+"='no'", new String[]{String.valueOf(category), String.valueOf(assetType)});
        List<NotificationOneSignal> notificationOneSignalList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                NotificationOneSignal notificationOneSignal = new NotificationOneSignal();
                notificationOneSignal.setPackage_id(cursor.getString(cursor.getColumnIndex(PACKAGE_ID)));
                notificationOneSignal.setClass_id(cursor.getString(cursor.getColumnIndex(CLASS_ID)));
                notificationOneSignal.setAsset_ids(cursor.getString(cursor.getColumnIndex(ASSET_IDS)));
                notificationOneSignal.setCategory(cursor.getString(cursor.getColumnIndex(CATEGORY)));
                notificationOneSignal.setAsset_type(cursor.getString(cursor.getColumnIndex(ASSET_TYPE)));
                notificationOneSignal.setRead(cursor.getString(cursor.getColumnIndex(READ)));
                notificationOneSignal.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                notificationOneSignal.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                notificationOneSignal.setNotification_id(cursor.getString(cursor.getColumnIndex(NOTIFICATION_ID)));
                notificationOneSignal.setReceiver_type(cursor.getString(cursor.getColumnIndex(RECEIVER_TYPE)));
                notificationOneSignalList.add(notificationOneSignal);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();

        return notificationOneSignalList;
    }

    /**
     * The assets argument is matched against the package_id column, not asset_ids, and returns
     * unread rows of that package of any asset type or category.
     */
    public List<NotificationOneSignal> getCurriculumNotifications(String assets){
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM "+notificationsTable+" WHERE "+PACKAGE_ID+"=? AND "+READ+"='no'", new String[]{String.valueOf(assets)});
        List<NotificationOneSignal> notificationOneSignalList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                NotificationOneSignal notificationOneSignal = new NotificationOneSignal();
                notificationOneSignal.setPackage_id(cursor.getString(cursor.getColumnIndex(PACKAGE_ID)));
                notificationOneSignal.setClass_id(cursor.getString(cursor.getColumnIndex(CLASS_ID)));
                notificationOneSignal.setAsset_ids(cursor.getString(cursor.getColumnIndex(ASSET_IDS)));
                notificationOneSignal.setCategory(cursor.getString(cursor.getColumnIndex(CATEGORY)));
                notificationOneSignal.setAsset_type(cursor.getString(cursor.getColumnIndex(ASSET_TYPE)));
                notificationOneSignal.setRead(cursor.getString(cursor.getColumnIndex(READ)));
                notificationOneSignal.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                notificationOneSignal.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                notificationOneSignal.setNotification_id(cursor.getString(cursor.getColumnIndex(NOTIFICATION_ID)));
                notificationOneSignal.setReceiver_type(cursor.getString(cursor.getColumnIndex(RECEIVER_TYPE)));
                notificationOneSignalList.add(notificationOneSignal);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();

        return notificationOneSignalList;
    }


    /**
     * Marks matching notifications read by writing 'yes'; data picks the column that id is matched
     * against by comparing it, case-insensitively, with the column-name constants. For example
     * ('package_id', 'p7') marks every row of package p7 read, while ('class_id', 'c2') only
     * touches rows of class c2 whose asset_type is 'post'.
     */
    public void updateNotification(String data,String id){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put(READ, "yes");
            // Any data that matches none of the three names, such as 'stories' or an empty string,
            // falls to the last branch and matches id against category; a null data throws here
            // and is logged by the catch below.
            if(data.equalsIgnoreCase(NOTIFICATION_ID))
                sqLiteDatabase.update(notificationsTable, values, NOTIFICATION_ID+"=?",new String[]{String.valueOf(id)});
            else if(data.equalsIgnoreCase(PACKAGE_ID)){
                sqLiteDatabase.update(notificationsTable, values, PACKAGE_ID+"=?",new String[]{String.valueOf(id)});
            }
            else if(data.equalsIgnoreCase(CLASS_ID)) {
                // The asset_type condition is written into the SQL as a literal, so only one
                // placeholder is bound.
                sqLiteDatabase.update(notificationsTable, values, CLASS_ID + "=?" + " AND " + ASSET_TYPE + "='post'", new String[]{String.valueOf(id)});
            }else{
                sqLiteDatabase.update(notificationsTable, values, CATEGORY+"=?",new String[]{String.valueOf(id)});
            }
            sqLiteDatabase.close();
        }catch (Exception e){
            if(e!=null){
                Log.w("DatabaseHelper",e);
            }
        }

    }

    /**
     * Unread rows for one class and asset type; the arguments bind in the reverse of the parameter
     * order, classId first to match class_id=? in the query.
     */
    public List<NotificationOneSignal> getClassBasedNotifications(String type,String classId){
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM "+notificationsTable+" WHERE "+CLASS_ID+"=? AND asset_type=? AND "+READ+"=\'no\'", new String[]{String.valueOf(classId), String.valueOf(type)});
        List<NotificationOneSignal> notificationOneSignalList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                NotificationOneSignal notificationOneSignal = new NotificationOneSignal();
                notificationOneSignal.setPackage_id(cursor.getString(cursor.getColumnIndex(PACKAGE_ID)));
                notificationOneSignal.setClass_id(cursor.getString(cursor.getColumnIndex(CLASS_ID)));
                notificationOneSignal.setAsset_ids(cursor.getString(cursor.getColumnIndex(ASSET_IDS)));
                notificationOneSignal.setCategory(cursor.getString(cursor.getColumnIndex(CATEGORY)));
                notificationOneSignal.setAsset_type(cursor.getString(cursor.getColumnIndex(ASSET_TYPE)));
                notificationOneSignal.setRead(cursor.getString(cursor.getColumnIndex(READ)));
                notificationOneSignal.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                notificationOneSignal.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                notificationOneSignal.setNotification_id(cursor.getString(cursor.getColumnIndex(NOTIFICATION_ID)));
                notificationOneSignal.setReceiver_type(cursor.getString(cursor.getColumnIndex(RECEIVER_TYPE)));
                notificationOneSignalList.add(notificationOneSignal);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();

        return notificationOneSignalList;
    }

    /**
     * Appends a read-status row; bean getters map onto differently named columns, book id to item
     * id, book type to item type, user type to login type and login user id to user login id.
     * Nothing replaces an earlier row for the same item, so calling this repeatedly for one book
     * leaves several rows.
     */
    public void addBookStatusInfo(BooksReadPercentage booksReadPercentage){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put(IRS_USER_ID, booksReadPercentage.getUserId());
            values.put(IRS_ITEM_TYPE, booksReadPercentage.getBookType());
            values.put(IRS_LOGIN_TYPE, booksReadPercentage.getUserType());
            values.put(IRS_ITEM_ID, booksReadPercentage.getBookId());
            values.put(IRS_USER_LOGIN_ID, booksReadPercentage.getLoginUserId());
            values.put(IRS_PERCENTAGE, booksReadPercentage.getPercentage());
            values.put(IRS_CREATED_AT, booksReadPercentage.getCreatedAt());
            sqLiteDatabase.insert(itemsReadStatusTable, null, values);
            sqLiteDatabase.close();
        }catch (Exception e) {
            if(e!=null){
                Log.w("DatabaseHelper",e);
            }
        }
    }

    /**
     * Returns the first row stored for this item id, whatever user it belongs to, or a freshly
     * constructed BooksReadPercentage when none exists, never null; callers tell the two apart by
     * its fields. With several rows for the item, which comes first is not fixed because the query
     * has no ORDER BY.
     */
    public BooksReadPercentage getBookStatus(String bookId){
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM "+itemsReadStatusTable+" WHERE "+IRS_ITEM_ID+"=?",new String[]{String.valueOf(bookId)});
        BooksReadPercentage booksReadPercentage = new BooksReadPercentage();
        if(cursor.moveToFirst()){
            booksReadPercentage.setBookId(cursor.getString(cursor.getColumnIndex(IRS_ITEM_ID)));
            booksReadPercentage.setBookType(cursor.getString(cursor.getColumnIndex(IRS_ITEM_TYPE)));
            booksReadPercentage.setCreatedAt(cursor.getString(cursor.getColumnIndex(IRS_CREATED_AT)));
            booksReadPercentage.setLoginUserId(cursor.getString(cursor.getColumnIndex(IRS_USER_LOGIN_ID)));
            booksReadPercentage.setPercentage(cursor.getInt(cursor.getColumnIndex(IRS_PERCENTAGE)));
            booksReadPercentage.setUserType(cursor.getString(cursor.getColumnIndex(IRS_LOGIN_TYPE)));
            booksReadPercentage.setUserId(cursor.getString(cursor.getColumnIndex(IRS_USER_ID)));
        }
        cursor.close();
        sqLiteDatabase.close();
        return booksReadPercentage;
    }

    /**
     * Removes every read-status row for the item id regardless of user; deleting before
     * addBookStatusInfo keeps a single row per item, since inserts never replace.
     */
    public void deleteBookStatus (String bookId){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(itemsReadStatusTable, IRS_ITEM_ID+"=?", new String[]{String.valueOf(bookId)});
        sqLiteDatabase.close();
    }

    /**
     * Inserts one group row; adding the same group id twice leaves two rows, which getGroups then
     * returns twice.
     */
    public void addGroupToClass(GroupInfo groupInfo){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put(GRP_CLASS_ID, groupInfo.getGrp_class_id());
            values.put(GRP_DESC, groupInfo.getGrp_desc());
            values.put(GRP_ID, groupInfo.getGrp_id());
            values.put(GRP_NAME, groupInfo.getGrp_name());
            values.put(GRP_PROFILE_PIC, groupInfo.getGrp_profile_pic());
            values.put(GRP_USER_ID, groupInfo.getGrp_user_id());
            sqLiteDatabase.insert(groupsTable, null, values);
            sqLiteDatabase.close();
        }catch (Exception e) {
            if(e!=null){
                Log.w("DatabaseHelper",e);
            }
        }
    }

    /**
     * Rows are matched by the groupId argument, but all six columns are overwritten from
     * groupInfo, including grp_id; groupId 'g1' with a bean whose id is 'g2' moves the row to g2,
     * so a later deleteGroup('g1') finds nothing. A groupId that matches nothing changes no rows.
     */
    public void updateGroupDetails(String groupId,GroupInfo groupInfo){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put(GRP_CLASS_ID, groupInfo.getGrp_class_id());
            values.put(GRP_DESC, groupInfo.getGrp_desc());
            values.put(GRP_ID, groupInfo.getGrp_id());
            values.put(GRP_NAME, groupInfo.getGrp_name());
            values.put(GRP_PROFILE_PIC, groupInfo.getGrp_profile_pic());
            values.put(GRP_USER_ID, groupInfo.getGrp_user_id());
            sqLiteDatabase.update(groupsTable, values, GRP_ID+"=?", new String[]{String.valueOf(groupId)});
            sqLiteDatabase.close();
        }catch (Exception e) {
            if(e!=null){
                Log.w("DatabaseHelper",e);
            }
        }
    }

    /**
     * Deletes all rows with this group id; with no try block here, a database error reaches the
     * caller, unlike in the insert and update methods.
     */
    public void deleteGroup(String groupId){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(groupsTable, GRP_ID+"=?",new String[]{String.valueOf(groupId)});
        sqLiteDatabase.close();
    }

    /**
     * Returns groups matching both user and class; a group of the same user stored under another
     * class is left out, and no match gives an empty list.
     */
    public List<GroupInfo> getGroups(String userId,String classId){
        List<GroupInfo> groupInfoList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM "+groupsTable
                +" WHERE "+GRP_USER_ID+"=? AND "+GRP_CLASS_ID+"=?", new String[]{String.valueOf(userId), String.valueOf(classId)});
        if (cursor.moveToFirst()) {
            do {
                GroupInfo groupInfo = new GroupInfo();
                groupInfo.setGrp_class_id(cursor.getString(cursor.getColumnIndex(GRP_CLASS_ID)));
                groupInfo.setGrp_desc(cursor.getString(cursor.getColumnIndex(GRP_DESC)));
                groupInfo.setGrp_id(cursor.getString(cursor.getColumnIndex(GRP_ID)));
                groupInfo.setGrp_name(cursor.getString(cursor.getColumnIndex(GRP_NAME)));
                groupInfo.setGrp_profile_pic(cursor.getString(cursor.getColumnIndex(GRP_PROFILE_PIC)));
                groupInfo.setGrp_user_id(cursor.getString(cursor.getColumnIndex(GRP_USER_ID)));
                groupInfoList.add(groupInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        return groupInfoList;
    }

}
