/*
 * Queries every category through the provider into Category objects and shows their titles in
 * cursor order. The tapped index picks the Category from the same list, which keeps titles and
 * rows aligned. Only when the "mode" argument is 1 does a tap write that category's id into each
 * clip id given to newInstance, with one provider update per clip. In other modes the tap just
 * dismisses the dialog.
 */
package com.pelnerix.clipboard.organizer.fragment;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.pelnerix.clipboard.organizer.R;
import com.pelnerix.clipboard.organizer.contentprovider.SClipperContentProvider;
import com.pelnerix.clipboard.organizer.database.Category;
import com.pelnerix.clipboard.organizer.database.CategoryContract;
import com.pelnerix.clipboard.organizer.database.ClipboardItemContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the categories; in mode 1 the one picked becomes the category of each clip in clip_id.
 */
public class CategoriesFragment extends DialogFragment {
    private static final String ARG_MODE = "mode";
    private static final String ARG_CLIP_ID = "clip_id";

    public static CategoriesFragment newInstance(int mode, int... clipIds) {
        CategoriesFragment fragment = new CategoriesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        // With no ids the array is empty and moveClip updates nothing.
        args.putIntArray(ARG_CLIP_ID, clipIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Category> categories = new ArrayList<>();
        // No sort order is given, so titles come in whatever order the table returns; the query
        // reruns each time the dialog is built.
        Cursor cursor = getActivity().getContentResolver().query(SClipperContentProvider.CATEGORIES_URI,
                CategoryContract.Category.projection, null, null, null);
        while (cursor.moveToNext()) {
            categories.add(Category.fromCursor(cursor));
        }
        // Everything is read out before closing, so the click listener never touches the cursor.
        cursor.close();
        String[] titles = new String[categories.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = categories.get(i).getTitle();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.move_to_category)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getInt yields 0 when the argument is missing, which leaves the tap
                        // without effect.
                        if (getArguments().getInt(ARG_MODE) == 1) {
                            moveClip(categories.get(which).get_ID());
                        }
                    }
                })
                .create();
    }

    private void moveClip(int categoryId) {
        ContentValues values = new ContentValues();
        values.put(ClipboardItemContract.ClipboardItem.KEY_CATEGORY_ID, categoryId);
        // Each clip gets its own items/id Uri, so the provider adds "_id=?" and notifies that Uri;
        // ids {4, 9} with category 2 make two updates that each set category id 2.
        for (int clipId : getArguments().getIntArray(ARG_CLIP_ID)) {
            getActivity().getContentResolver().update(ContentUris.withAppendedId(
                    SClipperContentProvider.CLIPS_CONTENT_URI, clipId), values, null, null);
        }
    }
}
