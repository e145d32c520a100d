/*
 * Sets up the app's own Application object, which seeds the clip store on first launch and gives
 * other classes clipboard and content-provider helpers through the static getInstance. onCreate
 * records the singleton and then reads the preference flags "first_time" and "second_update" to
 * decide whether to create the "Clipboard" and "My Clips" categories and the sample clips. The id
 * of the "Clipboard" category is kept under "default_category_id", and getDefaultCategory and
 * saveClipFromClipboard read it from there. saveClip is the single write path for clips: it
 * queries for a matching row, then either refreshes that row's date or inserts a new row.
 */
package com.pelnerix.clipboard.organizer;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelnerix.clipboard.organizer.contentprovider.SClipperContentProvider;
import com.pelnerix.clipboard.organizer.database.CategoryContract;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppController extends Application {

    private static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;

    @Override
    public void onCreate() {
        // Assigned before any other work, so getInstance returns this object to every caller from
        // this point on.
        mInstance = this;
        final SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing "first_time" flag reads as true, so a fresh install takes this branch once;
        // the flag is written false only after seeding finishes.
        if (mSp.getBoolean("first_time", true)){
            firstTimeActions();

            mSp.edit().putBoolean("first_time", false).apply();
        }else if (!mSp.getBoolean("second_update", false)){
            if (!checkIfCategoryExists("Clipboard")) {
                // The inserted row id is narrowed to int and stored as the default category for
                // later clipboard saves.
                int defaultCategoryId = (int)addCategory("Clipboard");
                mSp.edit().putInt("default_category_id", defaultCategoryId).apply();
                addCategory("My Clips");
            }
            mSp.edit().putBoolean("second_update", true).apply();
        }
    }

    // First time actions
    private void firstTimeActions(){
        //Add default category
        int defaultCategoryId = (int)addCategory("Clipboard");
        SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(this);
        // This must be stored before saveClipFromClipboard runs below, because that method reads
        // the category through getDefaultCategory.
        mSp.edit().putInt("default_category_id", defaultCategoryId).apply();
        int myClipsId= (int) addCategory("My Clips");


        //Create new clipboard string
        ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

        // An empty clipboard gets a plain-text clip, so the following saveClipFromClipboard has
        // text to record.
        if (!clipboardManager.hasPrimaryClip()){
            setClipboardData("Your clipboard was initialized", "Your clipboard was initialized");
        }

        //Record the current clipboard info
        saveClipFromClipboard();

        //Add sample clips
        String clipText = "Tap and hold to select multiple items";
        // Title and content are the same string, so a second run would match this row in saveClip
        // and refresh its date instead of adding a duplicate.
        saveClip(clipText, clipText, defaultCategoryId);

        clipText = "Tap more menu on list items to view, edit, delete or share clips";
        saveClip(clipText, clipText, defaultCategoryId);

        clipText = "Tap to copy the clip to the clipboard";
        saveClip(clipText, clipText, defaultCategoryId);

        clipText = "Here you will see the list of your clipboard logged.";
        saveClip(clipText, clipText, defaultCategoryId);

        //Add default clips to My clips category

        clipText = "Tap floating action button to create clips of your most frequently text";
        saveClip(clipText, clipText, myClipsId);

        clipText = "Here you can save clips of your frequently used text";
        saveClip(clipText, clipText, myClipsId);


    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public int getDefaultCategory(){
        SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns 0 when no default category id has been stored yet.
        return mSp.getInt("default_category_id", 0);
    }

    public void setClipboardData(String label, String data){
        ClipData clipData = ClipData.newPlainText(label, data);
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(clipData);
    }


    public void saveClipFromClipboard(){
        String clipboardData = getClipboardData();
        // getClipboardData returns null when there is no primary clip; in that case nothing is
        // saved.
        if (clipboardData != null){
            saveClip(clipboardData, clipboardData, getDefaultCategory());
        }
    }

    public boolean checkIfCategoryExists(String title){
        String selection = "title=?";
        String[] selectionArgs = new String[]{title};
        Cursor mCursor = getContentResolver().query(SClipperContentProvider.CATEGORIES_URI, CategoryContract.Category.projection,
                selection, selectionArgs, null);
        // Matches on exact title; any count of one or more means the category exists.
        boolean exists = mCursor.getCount() >= 1;
        mCursor.close();
        return exists;
    }

    public long addCategory(String title){
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", title);
        // Every new category gets position 0. The returned id is parsed from the last path segment
        // of the inserted row's Uri.
        contentValues.put("position", 0);
        Uri categoryUri = getContentResolver().insert(SClipperContentProvider.CATEGORIES_URI, contentValues);
        return ContentUris.parseId(categoryUri);
    }

    public long updateCategory(int categoryId, String title){
        Uri categoryUri = ContentUris.withAppendedId(SClipperContentProvider.CATEGORIES_URI, categoryId);
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", title);
        // Returns the number of rows the provider reports as updated.
        return getContentResolver().update(categoryUri, contentValues, null, null);
    }


    public void saveClip(String title, String content, int categoryId) {
        final String[] projection = new String[] {
                "_id",
                "content",
                "date",
        };

        String selection;
        String[] selectionArgs;

        // For category 1 a duplicate is matched by content alone; for any other category both
        // content and title must match. Only a row in the same category counts as a duplicate.
        if (categoryId == 1){
            selection = "content=? AND category_id=?";
            selectionArgs = new String[] {content, String.valueOf(categoryId)};
        }else{
            selection = "content=? AND title=? AND category_id=?";
            selectionArgs = new String[] {content, title, String.valueOf(categoryId)};
        }


        Cursor cursor = getContentResolver().query(SClipperContentProvider.CLIPS_CONTENT_URI, projection,
                selection, selectionArgs, null);
        // The fixed-width, largest-unit-first pattern makes these date strings sort in the same
        // order as time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        ContentValues contentValues = new ContentValues();
        // Only the first matching row gets its date refreshed. For example, saving "abc" titled
        // "abc" twice in category 5 leaves one row with the newer date.
        if (cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            int _id = cursor.getInt(cursor.getColumnIndex("_id"));
            Uri clipUri = ContentUris.withAppendedId(SClipperContentProvider.CLIPS_CONTENT_URI, _id);
            contentValues.put("date", simpleDateFormat.format(new Date())); //Update clip date
            getContentResolver().update(clipUri, contentValues, null, null);

        }else{
            contentValues.put("title", title);
            contentValues.put("content", content);
            contentValues.put("category_id", categoryId);
            contentValues.put("date", simpleDateFormat.format(new Date())); //Add clip date
            getContentResolver().insert(SClipperContentProvider.CLIPS_CONTENT_URI, contentValues);
        }

        if (cursor != null) {
            cursor.close();
        }
    }


    /**
     * Reads only item 0 of the primary clip and uses coerceToText, so a non-text item comes back
     * in its text form; returns null when there is no primary clip.
     */
    public String getClipboardData() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        String textValue;

        if (clip != null) {
            ClipData.Item itemAt = clip.getItemAt(0);
            textValue = itemAt.coerceToText(getApplicationContext()).toString();
        } else {
            Log.d(TAG, "Clipboard is empty");
            textValue = null;
        }

        return textValue;
    }
}
