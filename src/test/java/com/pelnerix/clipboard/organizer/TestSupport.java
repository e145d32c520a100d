/*
 * Gives the Robolectric tests static helpers that read state through the paths the app itself
 * uses: the main looper for loader results, the attached rows of a RecyclerView, the system
 * clipboard, and the content resolver for the clips table. Tests call idleUntil before labels,
 * because a list only has children once a loader has delivered and the looper has run its posted
 * work.
 */
package com.pelnerix.clipboard.organizer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelnerix.clipboard.organizer.contentprovider.SClipperContentProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: waiting for the loaders, leaving a screen, and reading the lists and the store. */
public final class TestSupport {

    /** Runs the main looper until the condition holds, as the loaders deliver from another thread. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 10 ms, about two seconds in all; if the condition never holds the
        // loop just ends, and the caller's own assertions then fail.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle after the loop runs whatever the last delivery posted, even when the
        // condition held on the first check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> labels(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        // Reads only the child views currently laid out, not every item in the adapter; each row
        // must contain a TextView with id tv_label.
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_label)).getText().toString());
        }
        return labels;
    }

    public static String clipboardText() {
        ClipboardManager manager = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Takes the text of the first item of the primary clip, so a clip must have been set
        // before this is called.
        return manager.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The given column of the clips of a category, newest first. */
    public static List<String> clips(int categoryId, String column) {
        // Filters on category_id and sorts by the date column descending, so index 0 is the row
        // with the greatest date value.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                SClipperContentProvider.CLIPS_CONTENT_URI, null, "category_id=?",
                new String[]{String.valueOf(categoryId)}, "date DESC");
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws IllegalArgumentException for a column the table lacks.
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        cursor.close();
        return values;
    }

    /** What Back does to the detail screen: it finishes, then pauses. */
    public static void leave(ActivityController<DetailActivity> detail) {
        // Finishing comes first and the pause after it, so the activity sees the pause while it is
        // already finishing.
        detail.get().onBackPressed();
        detail.pause();
    }

    /**
     * Returns the URI the provider gives the new row; the date is stored as whatever string is
     * passed.
     */
    public static Uri insertClip(String title, String content, int categoryId, String date) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("content", content);
        values.put("category_id", categoryId);
        values.put("date", date);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(
                SClipperContentProvider.CLIPS_CONTENT_URI, values);
    }
}
