/*
 * Creates and versions the SQLite database that holds the items and categories tables, building
 * each CREATE TABLE string from the contract constants. SQLiteOpenHelper calls onCreate on first
 * open, and calls onUpgrade or onDowngrade when the stored version differs from DATABASE_VERSION.
 * Both of those paths drop the two tables and rebuild them empty, so any version change discards
 * every stored clip and category.
 */
package com.pelnerix.clipboard.organizer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "organizer.db";
    /**
     * Changing this number, up or down, triggers the drop-and-recreate in onUpgrade on the next
     * open.
     */
    public static final int DATABASE_VERSION = 2;
    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * Each type constant carries a leading space, giving for example "title TEXT,position
     * INTEGER". Declaring _ID as INTEGER PRIMARY KEY lets SQLite assign the row id on insert.
     */
    private static final String SQL_CREATE_CATEGORY_TABLE =
            "CREATE TABLE " + CategoryContract.Category.TABLE_NAME
                    + " (" +
                    CategoryContract.Category._ID + INT_TYPE + " PRIMARY KEY," +
                    CategoryContract.Category.KEY_TITLE + TEXT_TYPE + COMMA_SEP +
                    CategoryContract.Category.KEY_POSITION + INT_TYPE +
                    " )";
    private static final String SQL_CREATE_CLIPBOARD_ITEM_TABLE =
            "CREATE TABLE " + ClipboardItemContract.ClipboardItem.TABLE_NAME
                    + " (" +
                    ClipboardItemContract.ClipboardItem._ID + INT_TYPE + " PRIMARY KEY," +
                    ClipboardItemContract.ClipboardItem.KEY_TITLE + TEXT_TYPE + COMMA_SEP +
                    ClipboardItemContract.ClipboardItem.KEY_CONTENT + TEXT_TYPE + COMMA_SEP +
                    ClipboardItemContract.ClipboardItem.KEY_CATEGORY_ID + INT_TYPE + COMMA_SEP +
                    ClipboardItemContract.ClipboardItem.KEY_DATE + TEXT_TYPE +
                    " )";

    private static final String SQL_DELETE_CATEGORY_TABLE =
            "DROP TABLE IF EXISTS " + CategoryContract.Category.TABLE_NAME;
    private static final String SQL_DELETE_CLIPBOARD_ITEM_TABLE =
            "DROP TABLE IF EXISTS " + ClipboardItemContract.ClipboardItem.TABLE_NAME;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_CLIPBOARD_ITEM_TABLE);
        db.execSQL(SQL_CREATE_CATEGORY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_CLIPBOARD_ITEM_TABLE);
        db.execSQL(SQL_DELETE_CATEGORY_TABLE);
        onCreate(db);
    }

    /**
     * Treats a lower stored version like a higher one, so a downgrade also wipes both tables
     * instead of failing as SQLiteOpenHelper does by default.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
