/*
 * Keeps adapters and single views in one list and maps a merged position to a piece by subtracting
 * each piece's row count in turn: with pieces of 3 rows, one view and 2 rows, position 4 becomes
 * row 0 of the third piece. View types of later adapters are shifted by the type counts of the
 * adapters before them.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for cwac-merge's MergeAdapter: not the real library, which is not served. One list
 * adapter over the adapters and single views added to it, in the order added. A single view is a
 * row that cannot be clicked; a change in an added adapter is passed on.
 */
public class MergeAdapter extends BaseAdapter implements SectionIndexer {

    private final List<Object> pieces = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public void addView(View view) {
        pieces.add(view);
        notifyDataSetChanged();
    }

    private static int size(Object piece) {
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
    }

    /** The index of the piece that holds the position, and the position within it. */
    private int[] locate(int position) {
        for (int i = 0; i < pieces.size(); i++) {
            int size = size(pieces.get(i));
            if (position < size) {
                return new int[]{i, position};
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Object piece : pieces) {
            count += size(piece);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        Object piece = pieces.get(at[0]);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getItem(at[1]) : piece;
    }

    @Override
    public long getItemId(int position) {
        int[] at = locate(position);
        Object piece = pieces.get(at[0]);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getItemId(at[1]) : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        Object piece = pieces.get(at[0]);
        return piece instanceof ListAdapter
                ? ((ListAdapter) piece).getView(at[1], convertView, parent) : (View) piece;
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (Object piece : pieces) {
            if (piece instanceof ListAdapter) {
                count += ((ListAdapter) piece).getViewTypeCount();
            }
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        Object piece = pieces.get(at[0]);
        // Single views add no view type and are returned as ITEM_VIEW_TYPE_IGNORE here, while the
        // library wraps them in an adapter that gives them view types of their own.
        if (!(piece instanceof ListAdapter)) {
            // A single view is handed out as it is, never recycled into another row.
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }
        int type = ((ListAdapter) piece).getItemViewType(at[1]);
        if (type < 0) {
            return type;
        }
        for (int i = 0; i < at[0]; i++) {
            if (pieces.get(i) instanceof ListAdapter) {
                type += ((ListAdapter) pieces.get(i)).getViewTypeCount();
            }
        }
        return type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] at = locate(position);
        Object piece = pieces.get(at[0]);
        return piece instanceof ListAdapter && ((ListAdapter) piece).isEnabled(at[1]);
    }

    /** The sections of the added adapters that have sections, one after another. */
    @Override
    public Object[] getSections() {
        List<Object> sections = new ArrayList<>();
        for (Object piece : pieces) {
            if (piece instanceof SectionIndexer) {
                sections.addAll(Arrays.asList(((SectionIndexer) piece).getSections()));
            }
        }
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        int start = 0;
        for (Object piece : pieces) {
            if (piece instanceof SectionIndexer) {
                int count = ((SectionIndexer) piece).getSections().length;
                if (section < count) {
                    return start + ((SectionIndexer) piece).getPositionForSection(section);
                }
                section -= count;
            }
            start += size(piece);
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        int[] at = locate(position);
        int before = 0;
        for (int i = 0; i < at[0]; i++) {
            if (pieces.get(i) instanceof SectionIndexer) {
                before += ((SectionIndexer) pieces.get(i)).getSections().length;
            }
        }
        Object piece = pieces.get(at[0]);
        return piece instanceof SectionIndexer
                ? before + ((SectionIndexer) piece).getSectionForPosition(at[1]) : before;
    }
}
