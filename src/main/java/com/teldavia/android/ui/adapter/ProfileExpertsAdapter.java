/*
 * Shows player experts as clickable rows with an accuracy value, a prediction count and a full
 * name, and opens the player's profile screen on a tap. The constructor copies the given list,
 * while updateData keeps the caller's list as given and refreshes the view. getItem returns null
 * for positions past the end, and getView then returns the row without binding it.
 */
package com.teldavia.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldavia.android.R;
import com.teldavia.android.model.profile.PlayerExpertise;
import com.teldavia.android.ui.activity.PlayerProfileItemActivity;
import com.teldavia.android.ui.view.ProgressTextView;

import java.util.ArrayList;
import java.util.List;

public class ProfileExpertsAdapter extends BaseAdapter {

    private ArrayList<PlayerExpertise> mData;

    private LayoutInflater mInflater;
    public ProfileExpertsAdapter(Context context, List<PlayerExpertise> items) {
        mInflater = LayoutInflater.from(context);
        // A copy, so later changes to the caller's list do not reach the adapter until updateData
        // is called.
        this.mData = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return (mData != null) ? mData.size() : 0;
    }

    /**
     * Uses the given list directly, without copying. Passing null makes the adapter empty, since
     * getCount and getItem both check for null.
     */
    public void updateData(ArrayList<PlayerExpertise> newData){
        mData = newData;
        notifyDataSetChanged();
    }
    @Override
    public PlayerExpertise getItem(int position) {
        // Out-of-range positions, such as position 5 of a five-item list, give null instead of
        // throwing.
        return (mData != null && mData.size() > position) ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final PlayerExpertise expert;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.profile_experts_item, parent, false);
            holder = new ViewHolder();
            holder.tvAccuracyPercent = (ProgressTextView)convertView.findViewById(R.id.accuracy_percents);
            holder.tvPrediction = (TextView)convertView.findViewById(R.id.prediction);
            holder.separator = convertView.findViewById(R.id.separator);
            holder.tvUserName = (TextView)convertView.findViewById(R.id.user_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        expert = getItem(position);

        if (expert != null) {
            if (!TextUtils.isEmpty(expert.predictionAccuracy)) {
                int accuracy = 0;
                try {
                    // Keeps only digits and decimal points: "87%" gives 87, and "87.5%" rounds to 88.
                    // With no digits, or a malformed number, the parse fails and accuracy stays
                    // 0.
                    String accuracyString = expert.predictionAccuracy.replaceAll("[^\\d.]+","");
                    accuracy = Math.round(Float.parseFloat(accuracyString));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                holder.tvAccuracyPercent.setValue(accuracy);
            } else {
                holder.tvAccuracyPercent.setValue(0);
            }
            // String.valueOf is needed because TextView.setText with an int would look the value
            // up as a string resource id.
            holder.tvPrediction.setText(String.valueOf(expert.predictionCount));
            holder.tvUserName.setText(expert.firstName + " " + expert.lastName);

            // Hides the divider under the last row only; with five experts, only position 4 has
            // none.
            if (position == mData.size() - 1) {
                holder.separator.setVisibility(View.GONE);
            } else {
                holder.separator.setVisibility(View.VISIBLE);
            }

            // Set on each bind so a recycled row opens the expert it currently shows, passing that
            // expert's id and full name as extras.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), PlayerProfileItemActivity.class);
                    intent.putExtra("SELECTED_PLAYER_ITEM", expert.id);
                    intent.putExtra("SELECTED_PLAYER_NAME", expert.firstName + " " + expert.lastName);
                    v.getContext().startActivity(intent);
                }
            });
        }

        return convertView;
    }

    private class ViewHolder {
        public ProgressTextView tvAccuracyPercent;
        public TextView tvPrediction;
        public TextView tvUserName;
        public View separator;

    }

}
