/*
 * Turns BaseActivity's layout into a settings screen. It hides the pager, floating button and
 * tabs, locks drawer navigation, shows a back arrow as the home icon, and places SettingsFragment
 * in the container. From onCreate until onDestroy it listens to the default shared preferences. A
 * change of "show_notification" calls setupNotification or hideNotification, and the home item
 * acts as back.
 */
package com.pelnerix.clipboard.organizer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

/**
 * The preferences "show_notification" and "on_click_action" in the base layout's container;
 * switching "show_notification" shows or removes the notification at once.
 */
public class SettingsActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
        hideTab(true);
        lockNavigation(true);
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);
        }
        // Only on a fresh start; after a recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
        }
        // Paired with the unregister in onDestroy so the listener stops with the activity.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("show_notification".equals(key)) {
            // A missing value reads as true, so the notification counts as on by default.
            if (sharedPreferences.getBoolean(key, true)) {
                setupNotification();
            } else {
                hideNotification();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // PreferenceFragment stores these values in the default shared preferences, which is
            // what the activity's listener watches.
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
