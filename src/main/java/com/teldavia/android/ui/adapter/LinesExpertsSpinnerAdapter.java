/*
 * Spinner adapter over position name pairs. The closed spinner shows each pair's key and the open
 * dropdown shows its value; both paths go through getCustomView with a flag choosing the field.
 */
package com.teldavia.android.ui.adapter;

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
    /**
     * Same list object as the one passed to ArrayAdapter, which keeps that reference, so changes
     * made here change the adapter's data.
     */
    private ArrayList<LinesData.PositionName> objects;

    public LinesExpertsSpinnerAdapter(Context context, int resource, ArrayList<LinesData.PositionName> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.objects = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, false);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent, boolean showValue) {
        // A recycled view is reused as is; only its text is replaced below.
        if (convertView==null){
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.spinner_lines_item, parent, false);
        }

        // A null entry leaves the recycled view's earlier text in place.
        LinesData.PositionName positionName = objects.get(position);
        if (positionName != null) {
            TextView tvText = (TextView) convertView.findViewById(R.id.tv_spinner_item_text);
            if (showValue) {
                tvText.setText(positionName.value);
            } else {
                tvText.setText(positionName.key);
            }
        }

        return convertView;
    }

    /**
     * Empties the shared list and redraws the spinner, so getCount becomes 0.
     */
    public void clearItems(){
        objects.clear();
        notifyDataSetChanged();
    }
}
