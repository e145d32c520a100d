/*
 * Robolectric tests of the main screen, built fresh for each test. They check the tab titles, that
 * each page lists its category's clips in the order TestSupport.clips gives, and that a list
 * refreshes when a clip is inserted. They also cover the drawer entries that switch pages or open
 * settings, and the home icon that opens the drawer. Last, the floating button opens
 * DetailActivity for the shown tab's category, where a clip with only a title is not saved and one
 * with content is.
 */
package com.pelnerix.clipboard.organizer;

import static com.pelnerix.clipboard.organizer.TestSupport.clips;
import static com.pelnerix.clipboard.organizer.TestSupport.idleUntil;
import static com.pelnerix.clipboard.organizer.TestSupport.insertClip;
import static com.pelnerix.clipboard.organizer.TestSupport.labels;
import static com.pelnerix.clipboard.organizer.TestSupport.leave;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.NavUtils;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private RecyclerView list(int page) {
        // Relies on the manager listing fragments in page order and on each fragment's root view
        // being its RecyclerView.
        return (RecyclerView) activity.getSupportFragmentManager().getFragments().get(page).getView();
    }

    @Test
    public void tabsListTheirCategoriesNewestFirstAndRefresh() throws Exception {
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals("Clipboard", tabs.getTabAt(0).getText());
        assertEquals("My Clips", tabs.getTabAt(1).getText());
        // The lists fill asynchronously, so idleUntil runs until the seeded counts, 5 and 2, are
        // shown.
        idleUntil(() -> list(0).getChildCount() == 5 && list(1).getChildCount() == 2);
        assertEquals(clips(1, "title"), labels(list(0)));
        assertEquals(clips(2, "title"), labels(list(1)));

        // A date far in the future puts the clip first, and the insert's notification reloads tab
        // 2 to three rows.
        insertClip("newest", "newest", 2, "2999-01-01 00:00:00");
        idleUntil(() -> list(1).getChildCount() == 3);
        assertEquals("newest", labels(list(1)).get(0));
    }

    @Test
    public void drawerEntriesAndHomeIcon() {
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The lists entry shows page 1 and the clipboard entry page 0.
        navigation.getMenu().performIdentifierAction(R.id.drawer_lists, 0);
        assertEquals(1, pager.getCurrentItem());
        navigation.getMenu().performIdentifierAction(R.id.drawer_clipboard, 0);
        assertEquals(0, pager.getCurrentItem());
        navigation.getMenu().performIdentifierAction(R.id.drawer_settings, 0);
        // The settings entry starts SettingsActivity through MainActivity.navigateTo.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Runs a second of main-looper time for the drawer's scheduled opening work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // what the next frame's draw does: the drawer slides in
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));
    }

    @Test
    public void newClipIsSavedInTheShownTabsCategory() throws Exception {
        // Page 1 makes the floating button send category 2.
        activity.setViewPagerPage(1);
        activity.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("mode", 0));
        assertEquals(2, intent.getIntExtra("category_id", 0));

        List<String> before = clips(2, "title");
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        ((EditText) detail.get().findViewById(R.id.et_title)).setText("A title");
        leave(detail);
        // A clip with a title but no content is not saved on leaving, so the titles stay
        // unchanged.
        assertEquals(before, clips(2, "title"));

        detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        ((EditText) detail.get().findViewById(R.id.et_title)).setText("A title");
        ((EditText) detail.get().findViewById(R.id.et_content)).setText("Some content");
        leave(detail);
        assertTrue(clips(2, "content").contains("Some content"));
        // DetailActivity's parent is MainActivity, so up navigation returns to the lists.
        assertEquals(MainActivity.class.getName(),
                NavUtils.getParentActivityIntent(detail.get()).getComponent().getClassName());
    }
}
