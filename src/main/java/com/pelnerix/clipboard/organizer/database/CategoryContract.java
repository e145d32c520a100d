/*
 * Names the categories table and its columns, used by DatabaseHelper's CREATE statement and by
 * Category.fromCursor; projection lists the three columns fromCursor reads.
 */
package com.pelnerix.clipboard.organizer.database;

import android.provider.BaseColumns;

final public class CategoryContract {
    public CategoryContract(){

    }

    public static abstract class Category implements BaseColumns{
        public static final String TABLE_NAME = "categories";
        public static final String KEY_TITLE = "title";
        public static final String KEY_POSITION = "position";
        public static final String[] projection = {_ID,KEY_TITLE,KEY_POSITION};
    }

}
