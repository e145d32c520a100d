/*
 * Checks through the content resolver that an id URI reaches exactly one row, for the clips table
 * and the categories table in turn. Each round inserts a row, queries, updates and deletes it by
 * its id URI, and compares the table count before and after, so rows already present do not
 * matter. A final check requires an insert on an id URI to throw IllegalArgumentException.
 */
package com.pelnerix.clipboard.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pelnerix.clipboard.organizer.contentprovider.SClipperContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SClipperContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void idPathsReachOneRowOfEitherTable() {
        // Both tables run the same steps, so both must accept a "title" column and answer id URIs
        // alike.
        for (Uri table : new Uri[]{SClipperContentProvider.CLIPS_CONTENT_URI, SClipperContentProvider.CATEGORIES_URI}) {
            int before = count(table, null, null);
            ContentValues values = new ContentValues();
            values.put("title", "first");
            Uri row = resolver.insert(table, values);
            // Strips a trailing "/<digits>", so the returned URI must be the table URI plus a
            // numeric id: ".../clips/7" becomes ".../clips".
            assertEquals(table, Uri.parse(row.toString().replaceFirst("/\\d+$", "")));
            assertEquals(before + 1, count(table, null, null));

            assertEquals(1, count(row, null, null));
            // A selection on an id URI narrows that one row further: a matching title gives 1 and
            // another title gives 0, so the id and the selection must both apply.
            assertEquals(1, count(row, "title=?", new String[]{"first"}));
            assertEquals(0, count(row, "title=?", new String[]{"other"}));

            values.put("title", "renamed");
            // An update whose selection misses the row changes nothing; the next update, with no
            // selection, changes exactly that row.
            assertEquals(0, resolver.update(row, values, "title=?", new String[]{"other"}));
            assertEquals(1, resolver.update(row, values, null, null));
            assertEquals(1, count(table, "title=?", new String[]{"renamed"}));

            assertEquals(1, resolver.delete(row, null, null));
            // Deleting the row brings the count back to where the round began, so the next table
            // starts from a known count.
            assertEquals(before, count(table, null, null));
        }
        // Only table URIs take inserts; an id URI is rejected even with empty values.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(
                ContentUris.withAppendedId(SClipperContentProvider.CLIPS_CONTENT_URI, 1), new ContentValues()));
    }

    /**
     * Closes the cursor after counting, so repeated queries in the loop leave no open cursor
     * behind.
     */
    private int count(Uri uri, String selection, String[] args) {
        Cursor cursor = resolver.query(uri, null, selection, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
