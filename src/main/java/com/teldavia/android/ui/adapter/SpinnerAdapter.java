/*
 * Supplies game ranges to a spinner, showing each range's name in both the closed view and the
 * drop-down list, and finds a range by its id. The closed view reuses recycled rows, while
 * getDropDownView inflates a fresh row on every call.
 */
package com.teldavia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldavia.android.R;
import com.teldavia.android.model.GameRangeAvailableItem;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<GameRangeAvailableItem> {

    private static final String TAG = "SpinnerAdapter";
    private ArrayList<GameRangeAvailableItem> gameRanges;
    private Context mContext;

    public static class ViewHolder {
        public TextView mTvSpinnerItemText;
    }

    public SpinnerAdapter(Context context, int layoutResId,
            ArrayList<GameRangeAvailableItem> gameRangeAvailableList) {
        super(context, layoutResId, gameRangeAvailableList);
        // Kept for getItemById; it is the same list object handed to the superclass.
        this.gameRanges = gameRangeAvailableList;
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_lines_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GameRangeAvailableItem gameRangeAvailableItem = getItem(position);
        // Looked up on each bind, because the holder is created without its view.
        holder.mTvSpinnerItemText = (TextView) convertView.findViewById(R.id.tv_spinner_item_text);
        holder.mTvSpinnerItemText.setText(gameRangeAvailableItem.getName());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the parent without attaching, so the drop-down row takes layout params
        // from the parent. convertView is not reused here.
        View mySpinner = inflater.inflate(R.layout.spinner_lines_item, parent, false);
        TextView mTvSpinnerItemText = (TextView) mySpinner.findViewById(R.id.tv_spinner_item_text);
        GameRangeAvailableItem gameRangeAvailableItem = getItem(position);
        mTvSpinnerItemText.setText(gameRangeAvailableItem.getName());
        return mySpinner;
    }

    /**
     * Linear scan that returns the first range whose id equals the given one; a null list, a null
     * id or no match gives null.
     */
    public GameRangeAvailableItem getItemById(String id) {
        if(gameRanges == null) {
            return null;
        } else {
            for (GameRangeAvailableItem item : gameRanges){
                if (item.getId().equals(id)){
                    return item;
                }
            }
        }
        return null;
    }

}
