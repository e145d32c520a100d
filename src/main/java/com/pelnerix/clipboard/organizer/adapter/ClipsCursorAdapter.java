/*
 * Binds a cursor of clips to list rows: the row count is the cursor's count, and each bind moves
 * the cursor to the row and shows its "title" column. Selection is a set of adapter positions kept
 * apart from the cursor, so a swapped-in cursor keeps the same positions selected until
 * clearSelections. Each ViewHolder forwards taps, long presses and the more button to the one
 * ViewClickListener with its current adapter position.
 */
package com.pelnerix.clipboard.organizer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnerix.clipboard.organizer.R;

/**
 * Shows each clip of the cursor by its title, reports taps, long presses and the more control to
 * the ViewClickListener, and keeps the rows selected in multi-select by position.
 */
public class ClipsCursorAdapter extends RecyclerView.Adapter<ClipsCursorAdapter.ViewHolder> {

    public interface ViewClickListener {
        void onClickMoreOption(int position, View view);

        void onClickListItem(int position, View view);

        void onLongClick(int position, View view);
    }

    private final Context context;
    private final ViewClickListener listener;
    /**
     * Keys are adapter positions and only selected ones are stored, so size() is the selected
     * count.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();
    private Cursor cursor;

    public ClipsCursorAdapter(Context context, Cursor cursor, ViewClickListener listener) {
        this.context = context;
        this.cursor = cursor;
        this.listener = listener;
    }

    /**
     * Hands back the previous cursor unclosed, leaving its closing to the caller; passing null
     * empties the list.
     */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return old;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void toggleSelection(int position) {
        // A second toggle on a position removes it again. notifyItemChanged then rebinds just that
        // row to repaint its background.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    public void clearSelections() {
        selectedItems.clear();
        // Rebinds every row, since any of them may have been highlighted.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.clips_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The cursor is shared by all rows and positioned per bind, so it must be moved before
        // each read.
        cursor.moveToPosition(position);
        holder.tvLabel.setText(cursor.getString(cursor.getColumnIndex("title")));
        // Both branches set a background because holders are recycled; otherwise a reused row
        // would keep an earlier row's highlight.
        holder.itemView.setBackgroundResource(selectedItems.get(position, false)
                ? R.color.selected_item : android.R.color.transparent);
    }

    @Override
    public int getItemCount() {
        // A null cursor shows zero rows.
        return cursor == null ? 0 : cursor.getCount();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvLabel;

        ViewHolder(View view) {
            super(view);
            tvLabel = view.findViewById(R.id.tv_label);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the position at tap time, which can differ from the
                    // bound one after changes, and is NO_POSITION (-1) while the layout is being
                    // updated.
                    listener.onClickListItem(getAdapterPosition(), v);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onLongClick(getAdapterPosition(), v);
                    // Returning true consumes the long press so no ordinary click follows it.
                    return true;
                }
            });
            view.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickMoreOption(getAdapterPosition(), v);
                }
            });
        }
    }
}
