/*
 * Shows a ranked list of experts, with rank, username, prediction count, accuracy and avatar on
 * each row. The list passed to the constructor or to updateData is read directly, and a null list
 * counts as empty. The logged-in username is read once from SharedPreference when the adapter is
 * built. getView compares that name with each row's username to colour the current user's name
 * green.
 */
package com.teldavia.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldavia.android.R;
import com.teldavia.android.model.Expert;
import com.teldavia.android.utils.SharedPreference;

import java.util.ArrayList;

public class ExpertsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<Expert> mData;
    private DisplayImageOptions mOptions;
    /**
     * Colours are resolved once in the constructor so that each bind only assigns them.
     */
    private int mGreenColor;
    private int mWhiteColor;

    private String mLoggedInUserName;

    public ExpertsAdapter(Context context, ArrayList<Expert> data, DisplayImageOptions options) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mOptions = options;
        // Read once here, so a later login or logout is not reflected until a new adapter is
        // created.
        mLoggedInUserName = SharedPreference.getData(context, SharedPreference.USERNAME);
        mGreenColor = context.getResources().getColor(R.color.pl_green);
        mWhiteColor = context.getResources().getColor(R.color.white);
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0, so the list shows no rows instead of throwing.
        return mData != null ? mData.size() : 0;
    }

    /**
     * Replaces the list reference itself (no copy is made) and redraws; passing null empties the
     * list.
     */
    public void updateData(ArrayList<Expert> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public Expert getItem(int position) {
        // Returns null for a position at or past the end, and getView then leaves the row's views
        // as they were.
        return mData != null && mData.size() > position ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // There is only one row layout, so any non-null convertView can be reused directly.
        if (v == null) {
            v = mInflater.inflate(R.layout.experts_item, parent, false);
            holder = new ViewHolder();
            holder.tvRank = (TextView) v.findViewById(R.id.rank);
            holder.tvUserName = (TextView) v.findViewById(R.id.user_name);
            holder.ivUserImage = (ImageView) v.findViewById(R.id.user_image);
            holder.tvTotalPredictions = (TextView) v.findViewById(R.id.predictions);
            holder.tvSeasonAccuracy = (TextView) v.findViewById(R.id.accuracy);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        Expert expert = getItem(position);
        if (expert != null) {
            holder.tvRank.setText(expert.rank);
            holder.tvUserName.setText(expert.username);

            // An empty or missing stored username never matches, so no row turns green. Both
            // branches set a colour so that a recycled row does not stay green.
            if (!TextUtils.isEmpty(mLoggedInUserName) && mLoggedInUserName.equals(expert.username)) {
                holder.tvUserName.setTextColor(mGreenColor);
            } else {
                holder.tvUserName.setTextColor(mWhiteColor);
            }

            holder.tvTotalPredictions.setText(String.valueOf(expert.totalPredictions));
            holder.tvSeasonAccuracy.setText(expert.accuracy);

            // Each bind hands the current imageUrl to the shared ImageLoader, which targets the
            // recycled ImageView again.
            ImageLoader.getInstance().displayImage(expert.imageUrl, holder.ivUserImage, mOptions);
        }

        return v;
    }

    private class ViewHolder {
        public TextView tvRank;
        public TextView tvUserName;
        public ImageView ivUserImage;
        public TextView tvTotalPredictions;
        public TextView tvSeasonAccuracy;
    }
}
