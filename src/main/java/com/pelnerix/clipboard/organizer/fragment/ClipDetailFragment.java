/*
 * Shows one clipboard item for reading, editing or creating, taking the mode from the arguments
 * set by the three factory methods. onAttach turns those arguments into the mode flags, then
 * onViewCreated loads the item through the content resolver in view or edit mode, and the visible
 * menu group follows viewMode. saveChanges writes edits back, either from the menu or from onPause
 * while the activity is finishing: it inserts a new row with the category id in new mode and
 * updates the row by id otherwise. saveOnExit stops a second save after an explicit save or a
 * discard.
 */
package com.pelnerix.clipboard.organizer.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnerix.clipboard.organizer.BaseActivity;
import com.pelnerix.clipboard.organizer.R;
import com.pelnerix.clipboard.organizer.contentprovider.SClipperContentProvider;
import com.pelnerix.clipboard.organizer.database.CategoryContract;
import com.pelnerix.clipboard.organizer.database.ClipboardItemContract;
import com.pelnerix.clipboard.organizer.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A fragment representing a single Clipboard Item detail screen.
 */
public class ClipDetailFragment extends Fragment {
    private static final String TAG = ClipDetailFragment.class.getSimpleName();
    private static final String ARG_CATEGORY_ID = "category_id";
    private static final String ARG_ITEM_ID = "item_id";
    private static final String ARG_VIEW_MODE = "view_mode";
    private static final String ARG_EDIT_MODE = "edit_mode";
    private static final String ARG_NEW_MODE = "new_mode";
    /**
     * Set only from the arguments in onAttach; categoryId is used only on insert, while
     * clipboardItemId selects the row to load and update.
     */
    int categoryId;
    int clipboardItemId;
    /**
     * The defaults describe new mode, which applies when the arguments carry neither ARG_VIEW_MODE
     * nor ARG_EDIT_MODE, as with newInstance.
     */
    boolean viewMode = false;
    boolean editMode = false;
    boolean newMode  = true;
    /**
     * When true, onPause saves the fields if the activity is finishing; view mode, discard and a
     * completed save each clear it.
     */
    boolean saveOnExit = true;
    private EditText etTitle;
    private EditText etContent;
    private TextView tvCounter;
    private TextView tvTime;
    private TextView tvCategory;
    private SimpleCursorAdapter adapter;
    /**
     * The title field's original listener, kept by fillData before view mode removes it, so that
     * changeToEditMode can make both fields editable again.
     */
    private KeyListener keyListener;
    /**
     * Filled by fillData from the loaded row and passed on by the copy action; saveChanges reads
     * the text fields instead, through locals of the same names.
     */
    private String title;
    private String content;

    /**
     * New mode: only the category id is stored, so the item id stays 0 and saving inserts a row
     * into that category.
     */
    public static ClipDetailFragment newInstance( int categoryId){
        ClipDetailFragment fragment = new ClipDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    public static ClipDetailFragment viewModeInstance( int clipboard_item_id){
        ClipDetailFragment fragment = new ClipDetailFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_VIEW_MODE, true);
        args.putInt(ARG_ITEM_ID, clipboard_item_id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onAttach only checks that ARG_EDIT_MODE is present, so the stored value is never read.
     */
    public static ClipDetailFragment editModeInstance( int clipboard_item_id){
        ClipDetailFragment fragment = new ClipDetailFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_EDIT_MODE, true);
        args.putInt(ARG_ITEM_ID, clipboard_item_id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragment lifecycle methods
     */

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_clip_detail, container, false);
        etTitle = rootView.findViewById(R.id.et_title);
        etContent = rootView.findViewById(R.id.et_content);
        tvCounter = rootView.findViewById(R.id.tv_word_count);
        tvTime = rootView.findViewById(R.id.tv_last_accessed_label);
        tvCategory = rootView.findViewById(R.id.tv_category);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        // New mode skips loading and leaves the fields empty. The flags are already set here,
        // because onAttach runs before the view is created.
        if(viewMode || editMode){
            fillData();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getArguments() is used without a null check, so every instance must come from one of the
        // factory methods.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            clipboardItemId = getArguments().getInt(ARG_ITEM_ID);
        }
        if (getArguments().containsKey(ARG_CATEGORY_ID)) {
            categoryId = getArguments().getInt(ARG_CATEGORY_ID);
        }
        // View mode wins if both keys are present; if neither is present, the field defaults for
        // new mode stay.
        if (getArguments().containsKey(ARG_VIEW_MODE)) {
            viewMode = getArguments().getBoolean(ARG_VIEW_MODE);
            editMode = false;
            newMode = false;
            saveOnExit = false;
        }else if (getArguments().containsKey(ARG_EDIT_MODE)) {
            editMode = true;
            saveOnExit = true;
            viewMode = false;
            newMode = false;
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Saving only while the activity is finishing keeps a pause from rotation or app switching
        // from writing a row. A pause that follows saveChanges or a discard finds saveOnExit
        // already false.
        if(saveOnExit && getActivity().isFinishing()) {
            saveChanges();
        }
    }

    private void saveChanges() {
        /*
            Verify that there is data to save
            Create the ContentValues to 'store' the new title and content
            Update the database with the provided ContentValues

        */
        String title = String.valueOf(etTitle.getText());
        String content = String.valueOf(etContent.getText());

        // If either the title or the content is empty, nothing is saved and the screen stays open.
        if(!title.isEmpty() && !content.isEmpty()) {
            String date_time_format = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat format = new SimpleDateFormat(date_time_format);

            ContentValues values = new ContentValues();
            values.put(ClipboardItemContract.ClipboardItem.KEY_TITLE, title);
            values.put(ClipboardItemContract.ClipboardItem.KEY_CONTENT, content);
            // The date is stored as text in year-month-day and 24-hour time to the second, the
            // string that fillData later hands to AppUtils.printDifference.
            values.put(ClipboardItemContract.ClipboardItem.KEY_DATE, format.format(new Date()));
            if (newMode) {
                values.put(ClipboardItemContract.ClipboardItem.KEY_CATEGORY_ID, categoryId);
                getActivity().getContentResolver().insert(SClipperContentProvider.CLIPS_CONTENT_URI, values);

            } else {
                // Updates by row id; in edit mode, clipboardItemId came from the arguments.
                String selection = "_ID=?";
                String[] selection_arguments = new String[]{String.valueOf(clipboardItemId)};
                getActivity().getContentResolver().update(SClipperContentProvider.CLIPS_CONTENT_URI, values, selection, selection_arguments);
            }
            Toast.makeText(getActivity().getBaseContext(), "Clipping saved to My Clips", Toast.LENGTH_SHORT).show();

            // Cleared before leaving, so the onPause that follows the navigation does not save the
            // same data again.
            saveOnExit = false;
            goBack();
        }
    }

    /**
     * Options menu methods
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        // Exactly one of the two menu groups is shown; changeToEditMode calls
        // invalidateOptionsMenu so this runs again after viewMode changes.
        if(viewMode){
            menu.setGroupVisible(R.id.group_view_mode,true);
            menu.setGroupVisible(R.id.group_edit_mode,false);
        }else{
            menu.setGroupVisible(R.id.group_view_mode,false);
            menu.setGroupVisible(R.id.group_edit_mode,true);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        boolean result = false;
        switch(id){
            case R.id.action_edit_item:
                changeToEditMode();
                result = true;
                break;
            // Turns off saveOnExit before navigating up, so leaving does not save.
            case R.id.action_discard_changes:
                saveOnExit = false;
                goBack();
                result = true;
                break;
            // Saves and leaves; if a field is empty, saveChanges does nothing and the screen
            // stays.
            case R.id.action_move_item:
                saveChanges();
                result = true;
                break;
            case R.id.action_share_item:
                ((BaseActivity)getActivity()).shareClips(clipboardItemId);
                result = true;
                break;
            case R.id.action_copy_to_clipboard:
                ((BaseActivity)getActivity()).setClipboardData(title, content);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void goBack(){
        NavUtils.navigateUpFromSameTask(getActivity());
    }
    /**
     * Below are the helper methods for this fragment
     * */

    private void fillData(){
        Cursor cursor;
        String[] projection = {
                ClipboardItemContract.ClipboardItem._ID,
                ClipboardItemContract.ClipboardItem.KEY_TITLE,
                ClipboardItemContract.ClipboardItem.KEY_DATE,
                ClipboardItemContract.ClipboardItem.KEY_CONTENT,
                ClipboardItemContract.ClipboardItem.KEY_CATEGORY_ID
        };

        // No selection is passed; the id appended to the URI is the only filter given.
        Uri uriWithId = ContentUris.withAppendedId(SClipperContentProvider.CLIPS_CONTENT_URI, clipboardItemId);
        cursor = getActivity().getContentResolver().query(uriWithId,
                projection,
                null,
                null,
                null);
        if (cursor != null)
        {
            if (cursor.moveToFirst()) {
                title = cursor.getString(cursor.getColumnIndex(ClipboardItemContract.ClipboardItem.KEY_TITLE));
                content = cursor.getString(cursor.getColumnIndex(ClipboardItemContract.ClipboardItem.KEY_CONTENT));
                String clipDate = cursor.getString(cursor.getColumnIndex(ClipboardItemContract.ClipboardItem.KEY_DATE));

                // Words are counted by splitting on single spaces, so "copy this text" gives 3
                // words and 14 characters; newlines do not separate words.
                int wordCount = content.split(" ").length;
                int charCount = content.length();
                tvCounter.setText(wordCount + " words, " + charCount + " characters");
                tvTime.setText(AppUtils.printDifference(clipDate, new Date()));
                etTitle.setText(title);
                etContent.setText(content);
                int categoryId = cursor.getInt(cursor.getColumnIndex(ClipboardItemContract.ClipboardItem.KEY_CATEGORY_ID));
                // The item's category id selects the category row, whose title fills tvCategory.
                Uri categoryUri = ContentUris.withAppendedId(SClipperContentProvider.CATEGORIES_URI, categoryId);
                String[] categoryProjection = {
                        CategoryContract.Category._ID,
                        CategoryContract.Category.KEY_TITLE
                };
                Cursor categoryCursor = getActivity().getContentResolver().query(categoryUri,
                        categoryProjection,
                        null,
                        null,
                        null);
                if(categoryCursor != null){
                    categoryCursor.moveToFirst();
                    String category = categoryCursor.getString(categoryCursor.getColumnIndex(CategoryContract.Category.KEY_TITLE));
                    tvCategory.setText(category);
                    categoryCursor.close();
                }

            }
            // View mode removes the key listeners to make both fields read-only, keeping the
            // title's listener for changeToEditMode; edit mode hides the date, counter and
            // category labels instead.
            if(viewMode) {
                keyListener = etTitle.getKeyListener();
                etTitle.setKeyListener(null);
                etTitle.setCursorVisible(false);
                etContent.setKeyListener(null);
                etContent.setCursorVisible(false);
            }else{
                tvTime.setVisibility(View.GONE);
                tvCounter.setVisibility(View.GONE);
                tvCategory.setVisibility(View.GONE);
            }
            cursor.close();
        }
    }
    /**
     * Called from the edit action in view mode. It gives the listener saved by fillData to both
     * fields and hides the labels that edit mode does not show. saveOnExit becomes true, and
     * newMode is still false, so leaving the activity now saves through the update path.
     */
    private void changeToEditMode(){
        viewMode = false;
        editMode = true;
        saveOnExit = true;
        etTitle.setKeyListener(keyListener);
        etContent.setKeyListener(keyListener);
        etTitle.setCursorVisible(true);
        etContent.setCursorVisible(true);
        tvTime.setVisibility(View.GONE);
        tvCounter.setVisibility(View.GONE);

        getActivity().invalidateOptionsMenu();
    }
}
