/*
 * Backs a list of experts, one row per Expert, showing rank, username, prediction count, accuracy,
 * avatar and a pro badge. The data list can be replaced with updateData or emptied with clear, and
 * both redraw the list. The row of the logged-in user is highlighted by comparing each username
 * with the username read from SharedPreference when the adapter is built.
 */
package com.teldavia.android.ui.adapter;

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

    private ArrayList<Expert> mData;
    private LayoutInflater mInflater;
    private DisplayImageOptions mOptions;
    /**
     * Read once in the constructor, so a later login or logout is not reflected until a new
     * adapter is created.
     */
    private String mLoggedInUserName;
    private int mGreenColor;
    private int mWhiteColor;

    public ExpertsAdapter(Context context, ArrayList<Expert> data, DisplayImageOptions options) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mOptions = options;
        mLoggedInUserName = SharedPreference.getData(context, SharedPreference.USERNAME);
        mGreenColor = context.getResources().getColor(R.color.pl_green);
        mWhiteColor = context.getResources().getColor(R.color.white);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mData != null ? mData.size() : 0;
    }

    /**
     * Replaces the list reference rather than copying it, so later changes to the caller's list
     * show up after the next redraw.
     */
    public void updateData(ArrayList<Expert> data){
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public Expert getItem(int position) {
        // Positions past the end return null; for example, with 3 experts, position 3 gives null,
        // and getView then leaves the row untouched.
        return mData!=null && mData.size() > position ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated and are kept in the tag, so
        // recycled rows skip the findViewById calls.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.experts_item, parent, false);

            holder = new ViewHolder();
            holder.tvRank = (TextView) convertView.findViewById(R.id.rank);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.user_name);
            holder.ivUserImage = (ImageView) convertView.findViewById(R.id.user_image);
            holder.tvTotalPredictions = (TextView) convertView.findViewById(R.id.predictions);
            holder.tvSeasonAccuracy = (TextView) convertView.findViewById(R.id.accuracy);
            holder.ivProLabel = (ImageView) convertView.findViewById(R.id.iv_pro_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Expert data = getItem(position);

        if(data != null){
            holder.tvRank.setText(data.rank);
            holder.tvUserName.setText(data.username);
            // Both branches set a color because rows are recycled; without the white branch, a row
            // that once showed the logged-in user would stay green for another expert. An empty
            // stored name matches no one.
            if (!TextUtils.isEmpty(mLoggedInUserName) && mLoggedInUserName.equals(data.username)) {
                holder.tvUserName.setTextColor(mGreenColor);
            } else {
                holder.tvUserName.setTextColor(mWhiteColor);
            }
            // String.valueOf turns the count into text before it is displayed.
            holder.tvTotalPredictions.setText(String.valueOf(data.totalPredictions));
            holder.tvSeasonAccuracy.setText(data.accuracy);
            ImageLoader.getInstance().displayImage(data.imageUrl, holder.ivUserImage, mOptions);
            // Set on every bind, not only when visible, so a recycled row does not keep a badge
            // from a previous pro expert.
            holder.ivProLabel.setVisibility(data.isPro ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    public void clear() {
        // Empties the shared list in place and calls notifyDataSetChanged.
        if (mData != null) {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        public TextView tvRank;
        public TextView tvUserName;
        public TextView tvTotalPredictions;
        public TextView tvSeasonAccuracy;
        public ImageView ivUserImage;
        public ImageView ivProLabel;
    }
}
