/*
 * Exposes two tables under one authority. A UriMatcher maps each Uri to one of four codes, and the
 * helpers table, selection and selectionArgs turn a code into a table name. For a single-row Uri
 * they also add "_id=?", bound to the last path segment. query, update and delete all pass through
 * these helpers, so a caller's own selection is combined with the id, while insert accepts only
 * whole-table Uris. Each write notifies its Uri, and query cursors are registered on theirs, so
 * loaders reload after changes.
 */
package com.pelnerix.clipboard.organizer.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.pelnerix.clipboard.organizer.database.CategoryContract;
import com.pelnerix.clipboard.organizer.database.ClipboardItemContract;
import com.pelnerix.clipboard.organizer.database.DatabaseHelper;

/**
 * Serves the clips ("items") and categories tables of DatabaseHelper, each as a whole or as one
 * row by a trailing /id, and notifies the Uri it changed so that the lists' loaders refresh.
 */
public class SClipperContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.pelnerix.clipboard.organizer.contentprovider";
    public static final Uri CLIPS_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + ClipboardItemContract.ClipboardItem.TABLE_NAME);
    public static final Uri CATEGORIES_URI =
            Uri.parse("content://" + AUTHORITY + "/" + CategoryContract.Category.TABLE_NAME);

    /**
     * The order matters: table() sends every code up to CLIP_ID to the items table and the rest to
     * categories, so new codes must keep that split.
     */
    private static final int CLIPS = 1;
    private static final int CLIP_ID = 2;
    private static final int CATEGORIES = 3;
    private static final int CATEGORY_ID = 4;
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, ClipboardItemContract.ClipboardItem.TABLE_NAME, CLIPS);
        // "#" matches only a numeric segment, so a Uri such as items/abc is NO_MATCH and match()
        // rejects it.
        sUriMatcher.addURI(AUTHORITY, ClipboardItemContract.ClipboardItem.TABLE_NAME + "/#", CLIP_ID);
        sUriMatcher.addURI(AUTHORITY, CategoryContract.Category.TABLE_NAME, CATEGORIES);
        sUriMatcher.addURI(AUTHORITY, CategoryContract.Category.TABLE_NAME + "/#", CATEGORY_ID);
    }

    private DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        // Grouping and having are never used; a null projection returns all columns and the sort
        // order passes through unchanged.
        Cursor cursor = databaseHelper.getReadableDatabase().query(table(match), projection,
                selection(match, selection), selectionArgs(uri, match, selectionArgs), null, null, sortOrder);
        // Ties the cursor to the requested Uri so the notifyChange calls in insert, update and
        // delete reach loaders holding it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        // A single-row Uri such as items/7 matches CLIP_ID and is refused.
        if (match != CLIPS && match != CATEGORIES) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        // SQLiteDatabase.insert returns -1 when the row is not inserted, which then appears as the
        // returned Uri's id.
        long id = databaseHelper.getWritableDatabase().insert(table(match), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // For example, a new row 12 inserted through the clips Uri comes back as that Uri with /12
        // appended.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        // With a whole-table Uri and a null selection every row of the table is deleted, as the
        // tests' emptyStore does.
        int count = databaseHelper.getWritableDatabase().delete(table(match),
                selection(match, selection), selectionArgs(uri, match, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = databaseHelper.getWritableDatabase().update(table(match), values,
                selection(match, selection), selectionArgs(uri, match, selectionArgs));
        // Notifies even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static int match(Uri uri) {
        int match = sUriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static String table(int match) {
        // Codes 1 and 2 name the items table; codes 3 and 4 name the categories table.
        return match <= CLIP_ID ? ClipboardItemContract.ClipboardItem.TABLE_NAME
                : CategoryContract.Category.TABLE_NAME;
    }

    /** A trailing /id adds "_id=?" to the caller's selection. */
    private static String selection(int match, String selection) {
        if (match == CLIP_ID || match == CATEGORY_ID) {
            // concatenateWhere returns "_id=?" alone for an empty selection and otherwise joins
            // both in parentheses with AND, so "title=?" on categories/3 becomes "(title=?) AND
            // (_id=?)".
            return DatabaseUtils.concatenateWhere(selection, "_id=?");
        }
        return selection;
    }

    private static String[] selectionArgs(Uri uri, int match, String[] selectionArgs) {
        if (match == CLIP_ID || match == CATEGORY_ID) {
            // The id goes last to line up with the "_id=?" placed last in the selection; args
            // ["x"] on items/5 become ["x", "5"].
            return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        return selectionArgs;
    }
}
