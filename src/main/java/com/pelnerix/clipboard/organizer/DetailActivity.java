/*
 * Hosts a single ClipDetailFragment in the base layout's container, in add, view or edit mode as
 * chosen by the "mode" intent extra. It reuses BaseActivity's layout, hides the pager, floating
 * button and tabs, locks the drawer, and shows a back arrow so that Home behaves as Back.
 */
package com.pelnerix.clipboard.organizer;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelnerix.clipboard.organizer.fragment.ClipDetailFragment;

public class DetailActivity extends BaseActivity {

    private static final String ARG_MODE = "mode";
    private static final String ARG_CATEGORY_ID = "category_id";
    private static final String ARG_CLIP_ID = "clip_id";
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base onCreate has already built the pager, tabs and drawer; they are hidden and
        // locked here so that only the container is shown.
        mViewPager.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
        hideTab(true);
        lockNavigation(true);
        if (actionBar!=null){
            // Replaces the drawer icon that the base class's restoreActionBar installed.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);
        }

        Bundle bundle = getIntent().getExtras();
        // With no extras or no "mode" key, nothing is added and the container stays empty. When the
        // activity is re-created, the fragment manager has already restored the fragment.
        if (bundle != null && savedInstanceState == null){
            if (bundle.containsKey(ARG_MODE)){
                mode = bundle.getInt(ARG_MODE);
                // 1: add, 2: view, 3: edit
                switch (mode){
                    case 1:
                        // getInt returns 0 if "category_id" is missing.
                        int categoryId = bundle.getInt(ARG_CATEGORY_ID);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, ClipDetailFragment.newInstance(categoryId))
                                .commit();
                        break;
                    case 2:
                        // The clip id from "clip_id" opens the fragment read-only.
                        int clipId = bundle.getInt(ARG_CLIP_ID);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, ClipDetailFragment.viewModeInstance(clipId))
                                .commit();
                        break;
                    case 3:
                        // The same "clip_id" extra as view mode, but the fragment is opened for
                        // editing.
                        int  editClipId = bundle.getInt(ARG_CLIP_ID);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, ClipDetailFragment.editModeInstance(editClipId))
                                .commit();
                        break;
                }
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Always returns true, so the menu is always displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; Home/Up goes back.
        boolean result = false;
        int id = item.getItemId();

        switch(id) {
            case android.R.id.home:
                // Home/Up performs a back press instead of opening the locked drawer.
                super.onBackPressed();
                result = true;
                break;
            default: result = super.onOptionsItemSelected(item);
        }

        return result;
    }





}
