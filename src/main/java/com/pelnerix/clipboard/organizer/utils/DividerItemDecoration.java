package com.pelnerix.clipboard.organizer.utils;

import android.content.Context;

/**
 * The list divider: recyclerview-v7's own DividerItemDecoration does the work.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
