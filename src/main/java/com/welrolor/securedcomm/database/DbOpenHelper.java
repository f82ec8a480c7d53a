/*
 * Defines the local SQLite schema for contacts, conversations, messages, groups, group users and
 * files, and creates or rebuilds it through the Android SQLiteOpenHelper lifecycle. Column names
 * are held in static String fields that other classes can use in queries, and the six CREATE
 * statements are built from them. The framework calls onCreate when the database file does not yet
 * exist and onUpgrade when the stored version is lower than VERSION_NO. Both paths end in
 * createTables, so a fresh install and an upgraded one get the same schema. An upgrade keeps no
 * rows: it drops every table and resets two preference values first.
 */
package com.welrolor.securedcomm.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Tables are not created in the constructor but when a caller first asks the inherited
 * getReadableDatabase or getWritableDatabase for a connection.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    // DATABASE VERSION
    private static final String DATABASE_NAME = "SecureApp";
    /**
     * Raising this number makes onUpgrade run on devices with an older version, which wipes all
     * six tables. Lowering it reaches SQLiteOpenHelper's default onDowngrade, which throws, since
     * this class does not override it.
     */
    private static final int VERSION_NO = 5;

    // TABLES' NAMES
    static final String TABLE_NAME_CONTACT = "CONTACT_TABLE";
    /**
     * Table names are package-private, so only classes in this database package can use them,
     * while the column names are public.
     */
    static final String TABLE_NAME_MESSAGE = "MESSAGE_TABLE";
    static final String TABLE_NAME_CONVERSATION = "CONVERSATION_TABLE";
    static final String TABLE_NAME_GROUP = "GROUP_TABLE";
    static final String TABLE_NAME_GROUP_USER = "GROUP_USER_TABLE";
    static final String TABLE_NAME_FILE = "FILE_TABLE";

    /**
     * These fields are not final, and the CREATE strings are concatenated from them once, when the
     * class is initialised, so the schema uses the values they hold at that moment.
     */
    public static String COLUMN_CONVERSATION_PK_ACCOUNT = "CONVERSATION_PK_ACCOUNT";
    public static String COLUMN_CONTACT_PK_ACCOUNT = "CONTACT_PK_ACCOUNT";
    public static String COLUMN_GROUP_PK_ACCOUNT = "GROUP_PK_ACCOUNT";
    /**
     * GROUP_USER_PK_ACCOUNT alone is the primary key of the group-user table, which has no group
     * id column, so that table holds at most one row per account.
     */
    public static String COLUMN_GROUP_USER_PK_ACCOUNT = "GROUP_USER_PK_ACCOUNT";
    public static String COLUMN_FILE_ID = "FILE_ID";
    public static String COLUMN_FILE_NAME = "FILE_NAME";
    public static String COLUMN_FILE_CREATED_TIMESTAMP = "FILE_CREATED_TIMESTAMP";
    public static String COLUMN_FILE_UPDATED_TIMESTAMP = "FILE_UPDATED_TIMESTAMP";
    public static String COLUMN_FILE_TYPE = "FILE_TYPE";
    public static String COLUMN_FILE_SIZE = "FILE_SIZE";
    public static String COLUMN_FILE_IS_CREATOR = "FILE_IS_CREATOR";
    public static String COLUMN_FILE_LINKED_FILE_ID = "FILE_LINKED_ID";
    public static String COLUMN_FILE_MEDIA_TYPE = "FILE_MEDIA_TYPE";
    public static String COLUMN_FILE_URL = "FILE_URL";
    public static String COLUMN_FILE_URL_LOCAL = "FILE_URL_LOCAL";
    public static String COLUMN_FILE_PERMISSION_DOWNLOAD = "FILE_PERMISSION_DOWNLOAD";
    public static String COLUMN_FILE_PERMISSION_FORWARD = "FILE_PERMISSION_FORWARD";
    public static String COLUMN_FILE_PATH = "FILE_PATH";
    public static String COLUMN_FILE_ROOT_PATH = "FILE_ROOT_PATH";
    public static String COLUMN_FILE_IS_FOLDER = "FILE_IS_FOLDER";
    public static String COLUMN_FILE_IS_SHARED = "FILE_IS_SHARED";
    public static String COLUMN_FILE_FOLDER_SHARE = "FILE_FOLDER_SHARE";
    public static String COLUMN_FILE_EXPIRY_DATE = "FILE_EXPIRY_DATE";
    public static String COLUMN_FILE_ROOT_ID = "FILE_ROOT_ID";
    /**
     * FILE_UPDATED_VALUE is declared integer DEFAULT 0, so a file row inserted without it reads
     * back 0 rather than null.
     */
    public static String COLUMN_FILE_UPDATED_VALUE = "FILE_UPDATED_VALUE";
    public static String COLUMN_FILE_THUMBNAIL = "FILE_THUMBNAIL";

    public static String COLUMN_FILE_SPANNABLE_FILE_PATH = "FILE_SPANNABLE_FILE_PATH";
    public static String COLUMN_FILE_UPLOADER_NAME = "FILE_UPLOADER_NAME";
    public static String COLUMN_FILE_UPLOADER_PK_ACCOUNT = "FILE_UPLOADER_PK_ACCOUNT";
    public static String COLUMN_FILE_ENCRYPTED_MODE = "FILE_ENCRYPTED_MODE";
    public static String COLUMN_FILE_MESSAGE = "FILE_MESSAGE";
    public static String COLUMN_FILE_SHARED_PK_ACCOUNT = "FILE_SHARED_PK_ACCOUNT";
    /**
     * Only the message table names its key "_id", the name Android's CursorAdapter requires on a
     * bound cursor. It is integer primary key autoincrement, so SQLite never reuses the id of a
     * deleted message.
     */
    public static String COLUMN_MESSAGE_PRIMARY_ID = "_id";
    public static String COLUMN_MESSAGE_IS_SENT = "MESSAGE_IS_SENT";
    public static String COLUMN_MESSAGE_IS_READ = "MESSAGE_IS_READ";
    /**
     * This column is declared with the type name long, which SQLite does not define. A name
     * containing none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB gets NUMERIC affinity, so
     * the text "1700" is stored as the integer 1700.
     */
    public static String COLUMN_MESSAGE_BURN_TIMESTAMP = "COLUMN_MESSAGE_BURN_TIMESTAMP";
    public static String COLUMN_AUTO_BURN = "COLUMN_AUTO_BURN";
    public static String COLUMN_MESSAGE_IS_GROUP_MESSAGE = "MESSAGE_IS_GROUP_MESSAGE";

    // CONTACTS TABLE COLUMNS
    public static String COLUMN_CONTACT_NAME = "CONTACT_NAME";
    public static String COLUMN_CONTACT_EMAIL = "CONTACT_EMAIL";
    public static String COLUMN_CONTACT_PHONE_NO = "CONTACT_PHONE_NO";
    public static String COLUMN_CONTACT_STATUS = "CONTACT_STATUS";
    public static String COLUMN_CONTACT_IS_FAVOURITE = "CONTACT_IS_FAVOURITE";
    public static String COLUMN_CONTACT_REQUEST_STATUS = "CONTACT_REQUEST_STATUS";
    public static String COLUMN_CONTACT_IMAGE_URL = "CONTACT_IMAGE_URL";
    public static String COLUMN_CALLING_ROLE = "COLUMN_CALLING_ROLE";
    /**
     * CONTACT_IS_BLOCKED is text with DEFAULT 'N', so a contact inserted without it reads back
     * 'N'. CONTACT_PK_ACCOUNT is an integer primary key, so a second insert with the same account
     * fails unless it uses a conflict strategy such as replace.
     */
    public static String COLUMN_CONTACT_IS_BLOCKED = "CONTACT_IS_BLOCKED";
    public static String COLUMN_CONVERSATION_IS_GROUP = "CONVERSATION_IS_GROUP";
    public static String COLUMN_CONVERSATION_IS_AGENCY_GROUP = "CONVERSATION_IS_AGENCY_GROUP";
    public static String COLUMN_CONVERSATION_IS_ONE_WAY = "CONVERSATION_IS_ONE_WAY";
    public static String COLUMN_CONVERSATION_IS_BURN_DISABLE = "CONVERSATION_IS_BURN_DISABLE";
    public static String COLUMN_CONVERSATION_STATUS = "CONVERSATION_STATUS";
    public static String COLUMN_CONVERSATION_GROUPS_USER = "CONVERSATION_GROUPS_USER";
    public static String COLUMN_CONVERSATION_ADMIN_PK_ACCOUNT = "CONVERSATION_ADMIN_PK_ACCOUNT";
    public static String COLUMN_CONVERSATION_IS_BLOCKED = "CONVERSATION_IS_BLOCKED";

    public static String COLUMN_MESSAGE_MESSAGE_ID = "MESSAGE_ID";
    public static String COLUMN_MESSAGE_SENDER_PK_ACCOUNT = "MESSAGE_SENDER_PK_ACCOUNT";
    public static String COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT = "MESSAGE_RECEIVER_PK_ACCOUNT";
    public static String COLUMN_MESSAGE_MESSAGE = "MESSAGE_MESSAGE";
    public static String COLUMN_MESSAGE_TIME_STAMP = "MESSAGE_TIME_STAMP";
    public static String COLUMN_MESSAGE_MEDIA_TYPE = "MESSAGE_MEDIA_TYPE";
    public static String COLUMN_MESSAGE_MEDIA_URL = "MESSAGE_MEDIA_URL";
    public static String COLUMN_MESSAGE_MEDIA_URL_LOCAL = "MESSAGE_MEDIA_URL_LOCAL";

    public static String COLUMN_CONVERSATION_NAME = "CONVERSATION_NAME";
    public static String COLUMN_CONVERSATION_MESSAGE = "CONVERSATION_MESSAGE";
    public static String COLUMN_CONVERSATION_IMAGE_URL = "CONVERSATION_IMAGE_URL";

    /**
     * The conversation key is autoincrement, so CONVERSATION_PK_ACCOUNT is a plain integer column,
     * and several conversation rows may carry the same account.
     */
    public static String COLUMN_CONVERSATION_PRIMARY_ID = "CONVERSATION_PRIMARY_ID";

    //GROUPS TABLE COLUMN
    public static String COLUMN_GROUP_NAME = "GROUP_NAME";
    public static String COLUMN_GROUP_IS_ONE_WAY = "GROUP_IS_ONE_WAY";
    public static String COLUMN_GROUP_IS_DISABLE_BURN = "GROUP_IS_DISABLE_BURN";
    public static String COLUMN_GROUP_IS_AGENCY_GROUP = "GROUP_IS_AGENCY_GROUP";
    public static String COLUMN_GROUP_TIME_STAMP = "GROUP_TIME_STAMP";
    public static String COLUMN_GROUP_USERS = "GROUP_USERS";
    public static String COLUMN_GROUP_USER_TIME_STAMP = "GROUP_USER_TIME_STAMP";
    public static String COLUMN_GROUP_USER_STATUS = "GROUP_USER_STATUS";
    public static String COLUMN_GROUP_USER_NAME = "GROUP_USER_NAME";
    public static String COLUMN_GROUP_USER_IMAGE_URL = "GROUP_USER_IMAGE_URL";
    public static String COLUMN_GROUP_ADMIN_PK_ACCOUNT = "GROUP_ADMIN_PK_ACCOUNT";
    public static String COLUMN_GROUP_IMAGE_URL = "GROUP_IMAGE_URL";
    /**
     * Read only by onUpgrade, which passes it to UserPreference.getInstance.
     */
    Context context;


    public DbOpenHelper(Context context) {
        // The null argument selects SQLite's default cursor factory. The database file is named
        // DATABASE_NAME and lives in the app's private database directory.
        super(context, DATABASE_NAME, null, VERSION_NO);
        this.context = context;
    }


    // CREATE CONTACT TABLE QUERY
    private static final String CREATE_TABLE_CONTACT = "create table "
            + TABLE_NAME_CONTACT + " ("
            + COLUMN_CONTACT_PK_ACCOUNT + " integer primary key, "
            + COLUMN_CONTACT_NAME + " text,"
            + COLUMN_CONTACT_EMAIL + " text,"
            + COLUMN_CONTACT_PHONE_NO + " text,"
            + COLUMN_CONTACT_STATUS + " text,"
            + COLUMN_CONTACT_IS_FAVOURITE + " integer,"
            + COLUMN_CONTACT_REQUEST_STATUS + " integer,"
            + COLUMN_CONTACT_IMAGE_URL + " text,"
            + COLUMN_CALLING_ROLE + " integer,"
            + COLUMN_CONTACT_IS_BLOCKED + " text "
            + "DEFAULT 'N')";

    // CREATE CONVERSATION TABLE QUERY
    private static final String CREATE_TABLE_CONVERSATION = "create table "
            + TABLE_NAME_CONVERSATION + " ("
            + COLUMN_CONVERSATION_PRIMARY_ID + " integer primary key autoincrement, "
            + COLUMN_CONVERSATION_NAME + " text,"
            + COLUMN_CONVERSATION_MESSAGE + " text,"
            + COLUMN_CONVERSATION_PK_ACCOUNT + " integer,"
            + COLUMN_CONVERSATION_IS_ONE_WAY + " text,"
            + COLUMN_CONVERSATION_IS_BURN_DISABLE + " integer,"
            + COLUMN_CONVERSATION_IMAGE_URL + " text,"
            + COLUMN_CONVERSATION_STATUS + " text,"
            + COLUMN_CONVERSATION_GROUPS_USER + " text,"
            + COLUMN_CONVERSATION_IS_AGENCY_GROUP + " text,"
            + COLUMN_CONVERSATION_ADMIN_PK_ACCOUNT + " text,"
            + COLUMN_CONVERSATION_IS_GROUP + " integer,"
            + COLUMN_CONVERSATION_IS_BLOCKED + " text)";

    // CREATE MESSAGE TABLE QUERY
    private static final String CREATE_TABLE_MESSAGE = "create table "
            + TABLE_NAME_MESSAGE + " ("
            + COLUMN_MESSAGE_PRIMARY_ID + " integer primary key autoincrement, "
            + COLUMN_MESSAGE_MESSAGE_ID + " text,"
            + COLUMN_MESSAGE_SENDER_PK_ACCOUNT + " integer,"
            + COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT + " integer,"
            + COLUMN_MESSAGE_MESSAGE + " text,"
            + COLUMN_MESSAGE_TIME_STAMP + " text,"
            + COLUMN_MESSAGE_MEDIA_TYPE + " integer,"
            + COLUMN_MESSAGE_MEDIA_URL + " text,"
            + COLUMN_MESSAGE_MEDIA_URL_LOCAL + " text,"
            + COLUMN_MESSAGE_IS_SENT + " integer,"
            + COLUMN_MESSAGE_IS_READ + " integer,"
            + COLUMN_MESSAGE_BURN_TIMESTAMP + " long,"
            + COLUMN_MESSAGE_IS_GROUP_MESSAGE + " integer)";


    //CREATE GROUPS TABLE QUERY
    private static final String CREATE_TABLE_GROUP = "create table "
            + TABLE_NAME_GROUP + " ("
            + COLUMN_GROUP_PK_ACCOUNT + " integer primary key, "
            + COLUMN_GROUP_NAME + " text,"
            + COLUMN_GROUP_IS_ONE_WAY + " text,"
            + COLUMN_GROUP_IS_DISABLE_BURN + " integer,"
            + COLUMN_GROUP_IS_AGENCY_GROUP + " text,"
            + COLUMN_GROUP_TIME_STAMP + " text,"
            + COLUMN_GROUP_USERS + " text,"
            + COLUMN_GROUP_ADMIN_PK_ACCOUNT + " text,"
            + COLUMN_AUTO_BURN + " integer,"
            + COLUMN_GROUP_IMAGE_URL + " text)";


    //CREATE GROUPS' USERS TABLE QUERY
    private static final String CREATE_TABLE_GROUP_USER = "create table "
            + TABLE_NAME_GROUP_USER + " ("
            + COLUMN_GROUP_USER_PK_ACCOUNT + " integer primary key, "
            + COLUMN_GROUP_USER_NAME + " text,"
            + COLUMN_GROUP_USER_TIME_STAMP + " text,"
            + COLUMN_GROUP_USER_STATUS + " text,"
            + COLUMN_GROUP_USER_IMAGE_URL + " text)";


    //  CREATE FILE TABLE QUERY
    private static final String CREATE_TABLE_FILE_TABLE = "create table "
            + TABLE_NAME_FILE + " ("
            + COLUMN_FILE_ID + " integer primary key,"
            + COLUMN_FILE_NAME + " text,"
            + COLUMN_FILE_CREATED_TIMESTAMP + " text,"
            + COLUMN_FILE_UPDATED_TIMESTAMP + " text,"
            + COLUMN_FILE_THUMBNAIL + " text,"

            + COLUMN_FILE_TYPE + " text,"
            + COLUMN_FILE_SIZE + " integer,"
            + COLUMN_FILE_IS_CREATOR + " integer,"
            + COLUMN_FILE_LINKED_FILE_ID + " integer,"
            + COLUMN_FILE_MEDIA_TYPE + " integer,"
            + COLUMN_FILE_URL + " text,"
            + COLUMN_FILE_PERMISSION_DOWNLOAD + " text,"
            + COLUMN_FILE_PERMISSION_FORWARD + " text,"

            + COLUMN_FILE_PATH + " text,"
            + COLUMN_FILE_IS_FOLDER + " integer,"
            + COLUMN_FILE_IS_SHARED + " integer,"
            + COLUMN_FILE_EXPIRY_DATE + " text,"
            + COLUMN_FILE_ROOT_ID + " integer,"

            + COLUMN_FILE_FOLDER_SHARE + " integer,"
            + COLUMN_FILE_SPANNABLE_FILE_PATH + " text,"

            + COLUMN_FILE_UPLOADER_NAME + " text,"
            + COLUMN_FILE_UPLOADER_PK_ACCOUNT + " integer,"
            + COLUMN_FILE_MESSAGE + " text,"
            + COLUMN_FILE_URL_LOCAL + " text,"
            + COLUMN_FILE_ROOT_PATH + " text,"
            + COLUMN_FILE_ENCRYPTED_MODE + " integer,"
            + COLUMN_FILE_SHARED_PK_ACCOUNT + " integer,"
            + COLUMN_FILE_UPDATED_VALUE + " integer DEFAULT 0)";








    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs when the database file is first created, inside a transaction the framework opens.
        // If any CREATE statement throws, no table remains and the next open tries again.
        createTables(sqLiteDatabase);
    }

    /**
     * The old and new version arguments are not read, so an upgrade from any earlier version takes
     * the same path.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        // TIME_STAMP_MESSAGE is overwritten with an empty string and IS_FIRST_TIME is set to true.
        // These writes sit outside the SQLite transaction, so they persist even if the drops or
        // creates below throw and the database rolls back.
        UserPreference.getInstance(context).setStringField("TIME_STAMP_MESSAGE", "");
        UserPreference.getInstance(context).setBooleanField("IS_FIRST_TIME", true);

        // IF EXISTS lets each drop succeed when its table is missing. An exception from any drop
        // is printed and skips the remaining drops, and createTables still runs.
        try {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CONTACT);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MESSAGE);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CONVERSATION);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_GROUP);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_GROUP_USER);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try, so a failing CREATE propagates out of onUpgrade. The framework's
        // transaction then rolls back the drops as well, the stored version stays old, and the
        // next open repeats the upgrade.
        createTables(sqLiteDatabase);
    }

    /**
     * Uses plain create table without IF NOT EXISTS. Calling it on a database that already holds
     * one of these tables throws at that statement and skips the rest.
     */
    public void createTables(SQLiteDatabase sqLiteDatabase) {
        // None of the six statements declares a foreign key, so this order creates no dependency
        // between tables.
        sqLiteDatabase.execSQL(CREATE_TABLE_CONTACT);
        sqLiteDatabase.execSQL(CREATE_TABLE_CONVERSATION);
        sqLiteDatabase.execSQL(CREATE_TABLE_MESSAGE);
        sqLiteDatabase.execSQL(CREATE_TABLE_GROUP);
        sqLiteDatabase.execSQL(CREATE_TABLE_GROUP_USER);
        sqLiteDatabase.execSQL(CREATE_TABLE_FILE_TABLE);
    }
}
