/*
 * Lists PlayerExpertise entries, each row showing a rounded accuracy value in a ProgressTextView,
 * the prediction count and the full name. Rows are recycled through a ViewHolder filled once at
 * inflation. Tapping a row opens PlayerProfileItemActivity with the expert's id and name. The
 * constructor works on a copy of the given list, while updateData keeps the passed list itself and
 * tells the list view to redraw.
 */
package com.teldavia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldavia.android.R;
import com.teldavia.android.activity.PlayerProfileItemActivity;
import com.teldavia.android.model.profile.PlayerExpertise;
import com.teldavia.android.view.ProgressTextView;

import java.util.ArrayList;
import java.util.List;

public class ProfileExpertsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<PlayerExpertise> mData;

    public ProfileExpertsAdapter(Context cntx, List<PlayerExpertise> data) {
        mInflater = LayoutInflater.from(cntx);
        // Copying means later edits to the caller's list do not change the rows until updateData
        // is called.
        mData = new ArrayList<PlayerExpertise>(data);
    }

    @Override
    public int getCount() {
        // Allows a null list set through updateData, which then shows as an empty list.
        return mData != null ? mData.size() : 0;
    }

    public void updateData(ArrayList<PlayerExpertise> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public PlayerExpertise getItem(int position) {
        // A position past the end gives null, and getView then leaves that row's views as they
        // were.
        return mData != null && mData.size() > position ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        if (v == null) {
            // Inflating against the parent without attaching it gives the row the parent's layout
            // params.
            v = mInflater.inflate(R.layout.profile_experts_item, parent, false);
            holder = new ViewHolder();
            holder.tvAccuracyPercent = (ProgressTextView) v.findViewById(R.id.accuracy_percents);
            holder.tvPrediction = (TextView) v.findViewById(R.id.prediction);
            holder.separator = v.findViewById(R.id.separator);
            holder.tvUserName = (TextView) v.findViewById(R.id.user_name);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final PlayerExpertise expert = getItem(position);
        if (expert != null) {
            // Only digits and decimal points are kept, so "87%" becomes 87 and "87.5%" rounds to 88.
            if (!TextUtils.isEmpty(expert.predictionAccuracy))
                holder.tvAccuracyPercent.setValue(Math.round(Float.parseFloat(expert.predictionAccuracy.replaceAll("[^\\d.]+",""))));
            else
                holder.tvAccuracyPercent.setValue(0);
            holder.tvPrediction.setText(String.valueOf(expert.predictionCount));
            holder.tvUserName.setText(expert.firstName + " " + expert.lastName);
            // The last row hides its separator. Every other row shows it again, which recycled
            // rows need.
            if (position == mData.size() - 1)
                holder.separator.setVisibility(View.GONE);
            else
                holder.separator.setVisibility(View.VISIBLE);

            // The listener is replaced on each bind, so a recycled row always opens the expert it
            // currently shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent playerProfileIntent = new Intent(v.getContext(), PlayerProfileItemActivity.class);
                    playerProfileIntent.putExtra("SELECTED_PLAYER_ITEM", expert.id);
                    playerProfileIntent.putExtra("SELECTED_PLAYER_NAME",
                            expert.firstName + " " + expert.lastName);
                    v.getContext().startActivity(playerProfileIntent);
                }
            });
        }
        return v;
    }

    private class ViewHolder {
        public ProgressTextView tvAccuracyPercent;
        public TextView tvPrediction;
        public TextView tvUserName;
        public View separator;
    }
}
