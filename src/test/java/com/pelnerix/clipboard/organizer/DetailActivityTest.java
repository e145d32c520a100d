/*
 * Robolectric tests of DetailActivity's modes as the "mode" extra selects them: 1 makes a clip in
 * category_id, 2 shows clip_id read-only, 3 edits it. Each test instance inserts a fresh
 * "greeting" clip into category 2, dated about two hours back. open builds the screen for that
 * clip, and TestSupport.leave ends a screen, which is the step at which edits are saved. The
 * checks cover the shown fields and menu, copying and sharing, saving versus discarding, and
 * keeping unsaved input across pause and recreation.
 */
package com.pelnerix.clipboard.organizer;

import static com.pelnerix.clipboard.organizer.TestSupport.clipboardText;
import static com.pelnerix.clipboard.organizer.TestSupport.clips;
import static com.pelnerix.clipboard.organizer.TestSupport.insertClip;
import static com.pelnerix.clipboard.organizer.TestSupport.leave;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * 7,300,000 ms is 7,300 s, and 7,300 / 3,600 gives 2 whole hours; the extra 100 s keeps "2
     * hours ago" stable while the test runs.
     */
    private final int clipId = (int) ContentUris.parseId(insertClip("greeting", "hello world", 2,
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 7_300_000L))));

    private ActivityController<DetailActivity> open(int mode) {
        Intent intent = new Intent().putExtra("mode", mode).putExtra("clip_id", clipId);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup();
    }

    private String text(DetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void viewModeShowsTheClipReadOnly() {
        DetailActivity activity = open(2).get();
        assertEquals("greeting", text(activity, R.id.et_title));
        assertEquals("hello world", text(activity, R.id.et_content));
        // A null key listener means the field cannot be typed into.
        assertNull(((EditText) activity.findViewById(R.id.et_content)).getKeyListener());
        // "hello world" gives 2 words and 11 characters, the space included.
        assertEquals("2 words, 11 characters", text(activity, R.id.tv_word_count));
        assertEquals("2 hours ago", text(activity, R.id.tv_last_accessed_label));
        // Category 2 is the seeded "My Clips".
        assertEquals("My Clips", text(activity, R.id.tv_category));

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(true, menu.findItem(R.id.action_copy_to_clipboard).isVisible());
        // Discarding is offered only while editing.
        assertEquals(false, menu.findItem(R.id.action_discard_changes).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_copy_to_clipboard);
        assertEquals("hello world", clipboardText());
        shadowOf(activity).clickMenuItem(R.id.action_share_item);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing starts a chooser whose EXTRA_INTENT carries the clip text.
        assertEquals("hello world", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void editSavesOnLeavingAndDiscardKeepsTheClip() {
        ActivityController<DetailActivity> edit = open(3);
        ((EditText) edit.get().findViewById(R.id.et_title)).setText("changed");
        shadowOf(edit.get()).clickMenuItem(R.id.action_discard_changes);
        // Discarding before leaving keeps the old title "greeting".
        leave(edit);
        assertEquals(true, clips(2, "title").contains("greeting"));

        edit = open(3);
        ((EditText) edit.get().findViewById(R.id.et_title)).setText("edited");
        // Leaving without discarding saves the edit.
        leave(edit);
        assertEquals(true, clips(2, "title").contains("edited"));

        ActivityController<DetailActivity> view = open(2);
        shadowOf(view.get()).clickMenuItem(R.id.action_edit_item);
        EditText title = view.get().findViewById(R.id.et_title);
        // After the edit action the view screen accepts typing.
        assertNotNull(title.getKeyListener());
        title.setText("edited from view");
        leave(view);
        assertEquals(true, clips(2, "title").contains("edited from view"));
    }

    @Test
    public void switchingAwayOrRotatingKeepsTheInputUnsavedUntilLeaving() {
        // Mode 1 starts a new clip in category 2.
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("mode", 1).putExtra("category_id", 2)).setup();
        ((EditText) detail.get().findViewById(R.id.et_title)).setText("kept");
        ((EditText) detail.get().findViewById(R.id.et_content)).setText("kept content");
        // Neither pause and resume nor recreation may save or lose the input; only leaving saves
        // it, and the frequency of 1 checks that the earlier steps made no extra row.
        detail.pause().resume(); // Home, then back to the app
        detail.recreate(); // rotation
        assertEquals("kept content", text(detail.get(), R.id.et_content));
        assertEquals(false, clips(2, "content").contains("kept content"));
        leave(detail);
        assertEquals(1, Collections.frequency(clips(2, "content"), "kept content"));
    }
}
