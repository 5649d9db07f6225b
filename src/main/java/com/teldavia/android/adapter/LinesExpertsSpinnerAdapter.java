/*
 * Spinner adapter over LinesData.PositionName entries. getView and getDropDownView both route to
 * getCustomView with the same row layout. The flag passed in decides whether the row shows an
 * entry's key, in the closed spinner, or its value, in the open dropdown. The list is kept in a
 * field as well as handed to ArrayAdapter, so positions index the same list in both places.
 */
package com.teldavia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldavia.android.R;
import com.teldavia.android.model.LinesData;

import java.util.ArrayList;

public class LinesExpertsSpinnerAdapter extends ArrayAdapter<LinesData.PositionName> {

    private Context mContext;
    private ArrayList<LinesData.PositionName> objects;

    public LinesExpertsSpinnerAdapter(Context context, int textViewResourceId, ArrayList<LinesData.PositionName> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        this.objects = objects;
    }

    /**
     * Inflates spinner_lines_item only when there is no view to recycle. The text then comes from
     * the entry at that position: value in the dropdown, key in the closed spinner.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent, boolean isForDropDown) {
        View row = convertView;
        if(row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.spinner_lines_item, parent, false);
        }

        LinesData.PositionName item = objects.get(position);

        // A null entry leaves a recycled row showing its previous text.
        if (item != null) {
            TextView tvText = (TextView) row.findViewById(R.id.tv_spinner_item_text);

            if (isForDropDown) {
                tvText.setText(item.value);
            } else {
                tvText.setText(item.key);
            }
        }

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, false);
    }
}
