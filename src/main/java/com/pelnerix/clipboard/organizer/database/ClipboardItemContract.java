/*
 * Names the items table and its columns, which DatabaseHelper uses to build the table and
 * ClipDetailFragment uses for queries, inserts and updates; _ID comes from BaseColumns.
 */
package com.pelnerix.clipboard.organizer.database;

import android.provider.BaseColumns;

final public class ClipboardItemContract {
    public ClipboardItemContract(){

    }

    public static abstract class ClipboardItem implements BaseColumns{
        public static final String TABLE_NAME = "items";
        public static final String KEY_TITLE = "title";
        public static final String KEY_CONTENT = "content";
        public static final String KEY_DATE = "date";
        public static final String KEY_CATEGORY_ID = "category_id";
    }

}
