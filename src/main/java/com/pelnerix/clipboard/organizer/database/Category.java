/*
 * Holds one row of the categories table: an id, a title and a position. fromCursor copies those
 * three columns from the cursor's current row, so the cursor must already sit on a row, and its
 * projection must include _ID, title and position, as CategoryContract.Category.projection does.
 */
package com.pelnerix.clipboard.organizer.database;

import android.database.Cursor;

public class Category{
    private int _ID;
    private String title;
    private int position;

    public Category(){

    }
    public Category(String  title,int position){
        this.title = title;
        this.position = position;
    }
    public Category(String title){
        this.title = title;
    }

    public String getTitle(){
        return title;
    }
    public void setTitle(String title){
        this.title = title;
    }

    public int getPosition(){
        return position;
    }
    public void setPosition(int position){
        this.position = position;
    }

    /**
     * Columns are found by name with getColumnIndex, so their order in the query does not matter.
     */
    public static Category fromCursor(Cursor cursor){
        Category c = new Category();
        c._ID = cursor.getInt(cursor.getColumnIndex(CategoryContract.Category._ID));
        c.title = cursor.getString(cursor.getColumnIndex(CategoryContract.Category.KEY_TITLE));
        c.position = cursor.getInt(cursor.getColumnIndex(CategoryContract.Category.KEY_POSITION));
        return c;
    }

    public int get_ID() {
        return _ID;
    }

    public void set_ID(int _ID) {
        this._ID = _ID;
    }
}
