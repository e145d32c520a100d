/*
 * Shows the clips of one category in a RecyclerView, filled by a CursorLoader that asks the clips
 * content provider for rows whose category_id matches the number given to newInstance, newest date
 * first. A tap either toggles selection or follows the user's "on_click_action" preference. The
 * overflow button opens a per-row popup for delete, move, edit, view and share, and a long press
 * starts a contextual action mode for multi-select. Adapter positions become row ids by moving the
 * adapter's current cursor, so every action reads the cursor last delivered to onLoadFinished.
 * While the action mode is shown, the host BaseActivity's navigation, tab and pager are locked.
 */
package com.pelnerix.clipboard.organizer.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.pelnerix.clipboard.organizer.BaseActivity;
import com.pelnerix.clipboard.organizer.DetailActivity;
import com.pelnerix.clipboard.organizer.R;
import com.pelnerix.clipboard.organizer.adapter.ClipsCursorAdapter;
import com.pelnerix.clipboard.organizer.contentprovider.SClipperContentProvider;
import com.pelnerix.clipboard.organizer.utils.DividerItemDecoration;

/**
 * Serves as both the loader callback and the adapter's click listener, so the adapter made in
 * fillData routes row taps, overflow taps and long presses back here.
 */
public class ClipsOverviewFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, ClipsCursorAdapter.ViewClickListener{
    /**
     * The fragment argument representing the section number for this
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String TAG = ClipsOverviewFragment.class.getSimpleName();
    /**
     * Made in fillData with no cursor; it receives cursors from the loader callbacks and also
     * holds the multi-select state.
     */
    private ClipsCursorAdapter adapter;

    RecyclerView rvClips;

    /**
     * Non-null only while the contextual action bar is shown; onClickListItem checks it to choose
     * between toggling selection and the normal tap action.
     */
    ActionMode mActionMode;

    /**
     * Category whose clips are listed, read from the section number argument in onAttach; it
     * filters the query and picks the menu items in onPrepareActionMode.
     */
    int category_id;

    public ClipsOverviewFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ClipsOverviewFragment newInstance(int sectionNumber) {
        // The section number goes into the arguments bundle so it survives recreation; onAttach
        // reads it back as category_id.
        ClipsOverviewFragment fragment = new ClipsOverviewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needs the fragment to have been built through newInstance, since getArguments() returns
        // null when no arguments were set.
        category_id = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing the action mode runs onDestroyActionMode, which unlocks the host's navigation
        // and clears the selection before the fragment leaves the screen.
        if(mActionMode != null)
        mActionMode.finish();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so rvClips is already set when fillData attaches the adapter.
        fillData();
    }

    private void fillData() {
        getLoaderManager().initLoader(0, null, this);
        // With no cursor yet the list stays empty until the loader hands one over.
        adapter = new ClipsCursorAdapter(getActivity(), null, this);
        rvClips.setAdapter(adapter);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        rvClips = rootView.findViewById(R.id.lv_clips);
        // A vertical list with a divider drawn between rows.
        rvClips.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rvClips.setLayoutManager(llm);
        return rootView;
    }


    @Override
    public void onClickMoreOption(final int position, View v) {
        // The popup is anchored to the tapped overflow view; the row's id is only read when a menu
        // item is chosen, from the cursor held at that moment.
        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                boolean bRet = false;
                Cursor c = adapter.getCursor();
                // Moves the adapter's shared cursor to the row captured when the popup opened,
                // then reads its _id.
                c.moveToPosition(position);
                int id = c.getInt(c.getColumnIndex(BaseColumns._ID));
                switch (menuItem.getItemId()) {
                    case R.id.action_delete_item:
                        bRet = true;
                        deleteItem(id);
                        break;
                    case R.id.action_move_item:
                        bRet = true;
                        moveToCategory(id);
                        break;
                    case R.id.action_edit_item:
                        bRet = true;
                        c.moveToPosition(position);
                        id = c.getInt(c.getColumnIndex(BaseColumns._ID));

                        Bundle arguments = new Bundle();
                        Intent i = new Intent(getActivity(), DetailActivity.class);
                        // Edit passes mode 3 and view passes mode 2 to DetailActivity, each with
                        // the row's clip_id.
                        arguments.putInt("mode", 3);
                        arguments.putInt("clip_id", id);
                        i.putExtras(arguments);
                        startActivity(i);

                        break;
                    case R.id.action_view_item:
                        bRet = true;
                        c.moveToPosition(position);
                        id = c.getInt(c.getColumnIndex(BaseColumns._ID));

                        arguments = new Bundle();
                        i = new Intent(getActivity(), DetailActivity.class);
                        arguments.putInt("mode", 2);
                        arguments.putInt("clip_id", id);
                        i.putExtras(arguments);
                        startActivity(i);
                        break;
                    case R.id.action_share_item:
                        ((BaseActivity)getActivity()).shareClips(id);
                        break;
                }
                return bRet;
            }
        });
        inflater.inflate(R.menu.clips_list_item_menu, popup.getMenu());
        popup.show();
    }

    @Override
    public void onClickListItem(int position, View view) {

        // While the action mode is active a tap changes the selection instead of acting on the
        // clip.
        if(mActionMode != null){
            myToggleSelection(position);
        }else {

            Cursor c = adapter.getCursor();
            c.moveToPosition(position);
            int id = c.getInt(c.getColumnIndex(BaseColumns._ID));
            String content = c.getString(c.getColumnIndex("content"));
            String title = c.getString(c.getColumnIndex("title"));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // If the preference has never been set, notification_copy_and_close is used.
            String onClickAction = prefs.getString("on_click_action", "notification_copy_and_close");

            if (onClickAction != null) {
                // Copies every time, but shows the toast and closes the activity only when it was
                // opened from the notification; when opened normally the list stays on screen.
                if (onClickAction.equals("notification_copy_and_close")) {
                    ((BaseActivity) getActivity()).setClipboardData(title, content);
                    if (((BaseActivity) getActivity()).isLoadedFromNotification()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Clipping copied to clipboard", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }

                } else if (onClickAction.equals("copy_and_close")) {
                    ((BaseActivity) getActivity()).setClipboardData(title, content);
                    // Copies, shows the toast and finishes the host activity, whatever way it was
                    // opened.
                    Toast.makeText(getActivity().getApplicationContext(), "Clipping copied to clipboard", Toast.LENGTH_SHORT).show();
                    getActivity().finish();


                } else if (onClickAction.equals("copy")) {
                    ((BaseActivity) getActivity()).setClipboardData(title, content);
                } else if (onClickAction.equals("open")) {
                    // Opens the clip in DetailActivity with mode 2, the same mode as the popup's
                    // view item. A preference value matching none of these four does nothing.
                    Bundle arguments = new Bundle();
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    arguments.putInt("mode", 2);
                    arguments.putInt("clip_id", id);
                    intent.putExtras(arguments);
                    startActivity(intent);
                }
            }

        }
    }

    @Override
    public void onLongClick(int position, View view) {
        // The mode starts only once; later long presses while it is active are ignored, and taps
        // toggle rows instead.
        if (mActionMode == null) {
            // ModeCallback.onCreateActionMode also assigns mActionMode, so the field is set before
            // myToggleSelection below uses it.
            mActionMode = getActivity().startActionMode(new ModeCallback());
            myToggleSelection(position);
        }
    }

    /**
     * Deselecting the last row ends the mode. Otherwise the title shows the count, e.g. selecting
     * a third row gives "3 items selected", and invalidate reruns onPrepareActionMode so menu
     * visibility follows the new count.
     */
    private void myToggleSelection(int idx) {
        adapter.toggleSelection(idx);
        if(adapter.getSelectedItemCount() == 0){
            mActionMode.finish();
        }else {
            String title = adapter.getSelectedItemCount() + " items selected";
            mActionMode.setTitle(title);
            mActionMode.invalidate();
        }

    }
    /**
     * Varargs lets the popup's single id and the multi-select id array share one path into the
     * CategoriesFragment dialog.
     */
    private void moveToCategory(int... ids) {
        DialogFragment dialog = CategoriesFragment.newInstance(1,ids);
        dialog.show(getActivity().getSupportFragmentManager(), "CategoriesFragment");
    }

    private void deleteItem(int id) {
        // Deletes one clip by appending its id to the clips URI, so a multi-select delete makes
        // one provider call per row.
        Uri uriWithId = ContentUris.withAppendedId(SClipperContentProvider.CLIPS_CONTENT_URI, id);

        ContentResolver cr = getActivity().getContentResolver();
        cr.delete(uriWithId, null, null);
    }


    /**
     * Walks the adapter's selection map, whose keys are list positions in ascending order, and
     * maps each true entry to its clip _id through the cursor. Delete acts row by row; save
     * collects ids by slot in the map and then opens one category dialog. Example: with positions
     * 0 and 4 selected, ids holds the _id of row 0 and then that of row 4.
     */
    private void performMultiChoiceAction(int action) {
        Cursor c = adapter.getCursor();
        SparseBooleanArray checked = adapter.getSelectedItems();
        int checkedItemCount = checked.size();
        int[] ids = new int[checkedItemCount];


        for(int i=0;i<checkedItemCount;i++){
            int key = checked.keyAt(i);
            // Only entries whose value is true are acted on.
            if(checked.get(key)){
                Log.d(TAG, "checked item key: "+key);
                c.moveToPosition(key);
                int id = c.getInt(c.getColumnIndex(BaseColumns._ID));

                switch (action){
                    case R.id.action_delete_items:
                        deleteItem(id);
                        break;
                    case R.id.action_save_items:
                        ids[i] = id;
                        break;
                    case R.id.action_merge_items:
                        break;
                }
            }
        }
        // The move dialog is shown once, after the loop, with all collected ids.
        if (action == R.id.action_save_items) {
            moveToCategory(ids);
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // _id, title and content feed the tap and popup handlers; date is used for ordering.
        String[] projection = {
                "_id",
                "title",
                "content",
                "date"};

        // A bound parameter keeps the category number out of the SQL text, and DESC puts the
        // newest clips first.
        String selection = "category_id" + "=?";
        String selection_arguments[] = {String.valueOf(category_id)};


        CursorLoader cursorLoader = new CursorLoader(getActivity(),
                SClipperContentProvider.CLIPS_CONTENT_URI, projection, selection, selection_arguments, "date"+" DESC");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter stops reading one the loader is about to release.
        adapter.swapCursor(null);

    }

    /**
     * Drives the contextual action bar for multi-select; while it exists the host's navigation is
     * locked, its tab is hidden and its view pager is locked, so the user cannot leave the list
     * mid-selection.
     */
    private class ModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            ((BaseActivity)getActivity()).lockNavigation(true);
            ((BaseActivity)getActivity()).hideTab(true);
            ((BaseActivity)getActivity()).lockViewPager(true);

            mActionMode = mode;
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.list_view_context, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            boolean ret = false;
            // Category 2 hides save and category 1 shows it. Only other categories reach the count
            // checks, which show merge for two or more selected rows and hide it for one or none.
            // Every path sets ret to true, since the last two conditions cover all counts.
            if(category_id == 2){
                menu.findItem(R.id.action_save_items).setVisible(false);
                ret = true;

            }else if(category_id == 1) {
                menu.findItem(R.id.action_save_items).setVisible(true);
                ret = true;
            }else if(adapter.getSelectedItemCount() > 1){
                menu.findItem(R.id.action_merge_items).setVisible(true);
                ret = true;
            }else  if(adapter.getSelectedItemCount() <= 1){
                menu.findItem(R.id.action_merge_items).setVisible(false);
                ret = true;
            }
            return ret;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // The action runs before the mode finishes, because onDestroyActionMode clears the
            // selections that performMultiChoiceAction reads.
            ClipsOverviewFragment.this.performMultiChoiceAction(item.getItemId());
            // Respond to clicks on the actions in the CAB
            mode.finish();
            return true;
        }
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ((BaseActivity)getActivity()).lockNavigation(false);
            ((BaseActivity)getActivity()).hideTab(false);
            ((BaseActivity)getActivity()).lockViewPager(false);
            // Clearing the field returns taps to their normal action and lets a later long press
            // start a new mode.
            mActionMode = null;
            adapter.clearSelections();
        }
    }

    public int getCategory_id() {
        return category_id;
    }
}
