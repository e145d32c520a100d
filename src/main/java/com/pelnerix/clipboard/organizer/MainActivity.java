/*
 * Builds the main screen on BaseActivity's pager, tab strip, floating button and drawer. A
 * two-page pager adapter makes one ClipsOverviewFragment per tab, with a category id one more than
 * the page index. It records each page's fragment in fragments so the floating button can ask the
 * shown page for its category and open DetailActivity in mode 1 with it. The settings drawer entry
 * starts SettingsActivity before the base navigation runs, and the home icon opens the drawer.
 */
package com.pelnerix.clipboard.organizer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelnerix.clipboard.organizer.fragment.ClipsOverviewFragment;

/**
 * The launcher screen: the tabs "Clipboard" and "My Clips", each listing the clips of the category
 * whose id is its section number, and the floating button that adds a clip to the shown tab.
 */
public class MainActivity extends BaseActivity {

    /**
     * Index i holds the fragment of page i, filled by instantiateItem; an index stays null until
     * its page is instantiated.
     */
    private final ClipsOverviewFragment[] fragments = new ClipsOverviewFragment[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // False when the launching intent lacks the extra.
        loadedFromNotification = getIntent().getBooleanExtra("loaded_from_notification", false);

        final String[] titles = {getString(R.string.title_clipboard), getString(R.string.title_my_clips)};
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public ClipsOverviewFragment getItem(int position) {
                // Page 0 maps to category 1 and page 1 to category 2.
                return ClipsOverviewFragment.newInstance(position + 1);
            }

            // getItem alone would miss fragments the FragmentManager restores after a recreation,
            // because it is not called for them; caching here keeps fragments in step with the
            // pages actually shown.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The fragment restored by the FragmentManager or made by getItem.
                fragments[position] = (ClipsOverviewFragment) super.instantiateItem(container, position);
                return fragments[position];
            }

            @Override
            public int getCount() {
                // The page count follows the titles array, so each title is one page.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        mSlidingTabLayout.setupWithViewPager(mViewPager);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                intent.putExtra("mode", 1);
                // Relies on the current page's fragment having been instantiated, which the pager
                // does for the page it shows.
                intent.putExtra("category_id", fragments[mViewPager.getCurrentItem()].getCategory_id());
                startActivity(intent);
            }
        });
    }

    @Override
    public void navigateTo(int resId) {
        if (resId == R.id.drawer_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        // The base navigation still runs for every id, settings included.
        super.navigateTo(resId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Opens the drawer from the start edge instead of navigating up; returning true marks
            // the item as handled.
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
