/*
 * Drives the clip lists in MainActivity's tabs through taps, the per-row more menu and
 * multi-select, then checks the clipboard, the started intents and the clips stored by the
 * provider. Each test begins with start, which waits until page 0 shows five rows and page 1 shows
 * two, so the assertions depend on that starting data. Page 0 lists category 1 and page 1 lists
 * category 2. A page is found by its index in the fragment manager, and its root view is the
 * RecyclerView. Popup menus and dialogs are operated through Robolectric shadows, by calling their
 * listeners and list clicks directly.
 */
package com.pelnerix.clipboard.organizer.fragment;

import static com.pelnerix.clipboard.organizer.TestSupport.clipboardText;
import static com.pelnerix.clipboard.organizer.TestSupport.clips;
import static com.pelnerix.clipboard.organizer.TestSupport.idleUntil;
import static com.pelnerix.clipboard.organizer.TestSupport.labels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.PopupMenu;

import com.pelnerix.clipboard.organizer.DetailActivity;
import com.pelnerix.clipboard.organizer.MainActivity;
import com.pelnerix.clipboard.organizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipsOverviewFragmentTest {

    /**
     * Holds the activity from the latest start; list and fragment read from it, and
     * tapFirstClipWith replaces it on every call.
     */
    private MainActivity activity;

    private MainActivity start(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleUntil(() -> list(0).getChildCount() == 5 && list(1).getChildCount() == 2);
        return activity;
    }

    private ClipsOverviewFragment fragment(int page) {
        // Assumes the tab fragments are the manager's first fragments, in page order.
        return (ClipsOverviewFragment) activity.getSupportFragmentManager().getFragments().get(page);
    }

    private RecyclerView list(int page) {
        return (RecyclerView) fragment(page).getView();
    }

    private void tapFirstClipWith(String action, boolean fromNotification) throws Exception {
        // commit() writes synchronously, so the new action is stored before the activity reads it
        // during start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("on_click_action", action).commit();
        start(new Intent().putExtra("loaded_from_notification", fromNotification));
        // Taps the first row of page 1, the newest clip of category 2, which is why the test
        // compares against clips(2, "content").get(0).
        list(1).getChildAt(0).performClick();
    }

    @Test
    public void tapFollowsOnClickAction() throws Exception {
        String first = clips(2, "content").get(0);
        // notification_copy_and_close copies the clip, but it closes the activity only when the
        // loaded_from_notification extra is true.
        tapFirstClipWith("notification_copy_and_close", false);
        assertEquals(first, clipboardText());
        assertFalse(activity.isFinishing());
        tapFirstClipWith("notification_copy_and_close", true);
        assertEquals("Clipping copied to clipboard", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // copy_and_close closes the activity even without the notification extra, while plain copy
        // below leaves it open.
        tapFirstClipWith("copy_and_close", false);
        assertTrue(activity.isFinishing());
        tapFirstClipWith("copy", false);
        assertEquals(first, clipboardText());
        assertFalse(activity.isFinishing());
        tapFirstClipWith("open", false);
        // open starts DetailActivity with mode 2, the same mode the more menu's view item uses.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("mode", 0));
    }

    private Menu more(int position) {
        // Presses the row's more button and returns the menu of the popup it opened.
        list(0).getChildAt(position).findViewById(R.id.btn_more).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    private void pick(Menu menu, int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly, as a tap on that menu item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(id));
    }

    @Test
    public void moreMenuViewsEditsDeletesAndShares() throws Exception {
        start(new Intent());
        String content = clips(1, "content").get(0);
        pick(more(0), R.id.action_view_item);
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("mode", 0));
        pick(more(0), R.id.action_edit_item);
        // Edit opens the detail screen in mode 3, while view uses mode 2.
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("mode", 0));

        pick(more(0), R.id.action_share_item);
        // Share wraps a text/plain intent carrying the clip's content inside a chooser intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(content, share.getStringExtra(Intent.EXTRA_TEXT));

        pick(more(0), R.id.action_delete_item);
        // The delete shows up only after the loader reloads, so the test waits for page 0 to drop
        // from five rows to four.
        idleUntil(() -> list(0).getChildCount() == 4);
        assertFalse(clips(1, "content").contains(content));
    }

    @Test
    public void moveOpensTheCategoriesAndMovesTheClip() throws Exception {
        start(new Intent());
        String title = labels(list(0)).get(0);
        pick(more(0), R.id.action_move_item);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the move dialog is "My Clips"; picking it moves the clip to page 1, so that
        // page grows from two rows to three.
        assertEquals("My Clips", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog.getListView()).performItemClick(1);
        idleUntil(() -> list(1).getChildCount() == 3);
        assertTrue(labels(list(1)).contains(title));
        assertFalse(labels(list(0)).contains(title));
    }

    @Test
    public void multiSelectCountsDeletesAndSavesTheSelectedClips() throws Exception {
        start(new Intent());
        List<String> titles = labels(list(0));
        // A long press starts the action mode with row 0; a later plain tap adds row 2, giving "2
        // items selected".
        list(0).getChildAt(0).performLongClick();
        list(0).getChildAt(2).performClick();
        ClipsOverviewFragment clipboardTab = fragment(0);
        assertEquals("2 items selected", clipboardTab.mActionMode.getTitle());
        assertTrue(clipboardTab.mActionMode.getMenu().findItem(R.id.action_save_items).isVisible());
        assertFalse(clipboardTab.mActionMode.getMenu().findItem(R.id.action_merge_items).isVisible());

        clipboardTab.mActionMode.getMenu().performIdentifierAction(R.id.action_delete_items, 0);
        // Deleting ends the action mode, and the fragment then sets its field to null.
        assertEquals(null, clipboardTab.mActionMode);
        idleUntil(() -> list(0).getChildCount() == 3);
        assertFalse(labels(list(0)).contains(titles.get(0)));
        assertFalse(labels(list(0)).contains(titles.get(2)));

        // Of the titles at indices 0 to 4, 0 and 2 are gone, leaving 1, 3 and 4; rows 0 and 1 now
        // hold titles 1 and 3.
        list(0).getChildAt(0).performLongClick();
        list(0).getChildAt(1).performClick();
        clipboardTab.mActionMode.getMenu().performIdentifierAction(R.id.action_save_items, 0);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // Only one dialog may open for the save.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        // Saving those two moves them into category 2, so page 1 goes from two rows to four and
        // page 0 keeps only title 4.
        idleUntil(() -> list(1).getChildCount() == 4);
        assertEquals(titles.subList(4, 5), labels(list(0)));

        activity.setViewPagerPage(1);
        list(1).getChildAt(0).performLongClick();
        // On page 1 the selection menu hides the save action.
        assertFalse(fragment(1).mActionMode.getMenu().findItem(R.id.action_save_items).isVisible());
    }
}
