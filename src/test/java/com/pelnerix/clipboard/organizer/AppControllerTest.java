/*
 * Robolectric tests of the application's start-up seeding and of saveClip's duplicate handling,
 * run against the real provider through the app's resolver. Each test starts from the state the
 * app's first onCreate left. Some tests then empty the store or change preferences and call
 * onCreate again to replay a launch. The helpers read category titles in _id order and delete all
 * clips and categories through the whole-table Uris.
 */
package com.pelnerix.clipboard.organizer;

import static com.pelnerix.clipboard.organizer.TestSupport.clips;
import static com.pelnerix.clipboard.organizer.TestSupport.insertClip;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.pelnerix.clipboard.organizer.contentprovider.SClipperContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    /**
     * Robolectric builds the manifest's application and runs its onCreate before each test, so
     * seeding has already happened here.
     */
    private final AppController app = (AppController) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void firstLaunchSeedsCategoriesAndClipsOnce() {
        assertEquals(Arrays.asList("Clipboard", "My Clips"), categories());
        // The default 0 would show that the key was never written.
        assertEquals(1, prefs.getInt("default_category_id", 0));
        assertEquals(5, clips(1, "content").size());
        assertEquals(true, clips(1, "content").contains("Your clipboard was initialized"));
        assertEquals(2, clips(2, "content").size());

        // A second onCreate must leave the counts as they were: two categories and five clipboard
        // clips.
        app.onCreate();
        assertEquals(2, categories().size());
        assertEquals(5, clips(1, "content").size());
    }

    @Test
    public void firstLaunchRecordsTextAlreadyOnTheClipboard() {
        emptyStore();
        // Cleared preferences make the next onCreate act as a first launch.
        prefs.edit().clear().apply();
        // Text already on the clipboard is saved, and the welcome clip is then absent.
        app.setClipboardData("label", "copied before install");
        app.onCreate();
        assertEquals(true, clips(1, "content").contains("copied before install"));
        assertEquals(false, clips(1, "content").contains("Your clipboard was initialized"));
    }

    @Test
    public void secondUpdateAddsMissingCategoriesOnce() {
        emptyStore();
        // With first_time false and second_update missing, only the category step runs: both
        // categories come back with no clips.
        prefs.edit().putBoolean("first_time", false).remove("second_update").apply();
        app.onCreate();
        assertEquals(Arrays.asList("Clipboard", "My Clips"), categories());
        assertEquals(0, clips(1, "content").size());
        app.onCreate();
        assertEquals(2, categories().size());
    }

    @Test
    public void saveClipRefreshesDuplicatesByCategoryRule() {
        // Equal content in category 1 leaves one row with a fresh date. In category 2, a new title
        // adds a second row, while a save repeating an existing title and content adds none.
        insertClip("old title", "abc", 1, "2020-01-01 00:00:00");
        app.saveClip("other title", "abc", 1);
        assertEquals(1, clips(1, "content").stream().filter("abc"::equals).count());
        assertEquals(false, clips(1, "date").contains("2020-01-01 00:00:00"));

        insertClip("t", "xyz", 2, "2020-01-01 00:00:00");
        app.saveClip("another title", "xyz", 2);
        assertEquals(2, clips(2, "content").stream().filter("xyz"::equals).count());
        app.saveClip("t", "xyz", 2);
        assertEquals(2, clips(2, "content").stream().filter("xyz"::equals).count());
    }

    private List<String> categories() {
        List<String> titles = new ArrayList<>();
        // Sorting by _id lists titles in insertion order.
        Cursor cursor = app.getContentResolver().query(SClipperContentProvider.CATEGORIES_URI,
                null, null, null, "_id");
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(cursor.getColumnIndex("title")));
        }
        cursor.close();
        return titles;
    }

    private void emptyStore() {
        ContentResolver resolver = app.getContentResolver();
        // A null selection on a whole-table Uri deletes every row.
        resolver.delete(SClipperContentProvider.CLIPS_CONTENT_URI, null, null);
        resolver.delete(SClipperContentProvider.CATEGORIES_URI, null, null);
    }
}
