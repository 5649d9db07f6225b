/*
 * Lists betting lines, one row per Lines entry, with player name, team, predicted value and actual
 * value. All four text views use the texasled font, loaded once in the constructor. The data list
 * can be swapped with updateData, which redraws the list; a null list shows nothing.
 */
package com.teldavia.android.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.teldavia.android.R;
import com.teldavia.android.model.Lines;
import com.teldavia.android.utils.SharedPreference;

import java.util.ArrayList;

public class LinesAdapter extends BaseAdapter {

    private static final String LOG_TAG = LinesAdapter.class.getSimpleName();

    private ArrayList<Lines> mData;
    private LayoutInflater mInflater;
    private DisplayImageOptions mOptions;
    private String mUserId;
    private Context mContext;
    private Typeface mTypeface;

    public LinesAdapter(Context context, ArrayList<Lines> data, DisplayImageOptions options) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mOptions = options;
        mUserId = SharedPreference.getData(context, SharedPreference.USER_ID);
        mContext = context;
        // Loaded once and shared by every row instead of being resolved on each bind.
        mTypeface = ResourcesCompat.getFont(mContext, R.font.texasled);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mData != null ? mData.size() : 0;
    }

    /**
     * Swaps the list reference without copying it and redraws the list.
     */
    public void updateData(ArrayList<Lines> data){
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public Lines getItem(int position) {
        // Positions at or beyond the list size return null, so getView leaves such a row as it is.
        return mData!=null && mData.size() > position ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.line_item, parent, false);

            holder = new ViewHolder();
            holder.tvPlayerName = (TextView) convertView.findViewById(R.id.tv_player_name);
            holder.tvTeamName = (TextView) convertView.findViewById(R.id.tv_team_name);
            holder.tvLine = (TextView) convertView.findViewById(R.id.tv_line_value);
            holder.tvActual = (TextView) convertView.findViewById(R.id.tv_actual_value);
            // The font is applied only when a row is inflated; recycled rows keep it, so binding
            // never has to set it again.
            holder.tvPlayerName.setTypeface(mTypeface);
            holder.tvTeamName.setTypeface(mTypeface);
            holder.tvLine.setTypeface(mTypeface);
            holder.tvActual.setTypeface(mTypeface);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Lines data = getItem(position);

        // Each Lines entry is expected to have non-null player and line objects, since their
        // fields are read without checks.
        if(data != null){
            // Html.fromHtml turns markup and entities in the name into styled text, which is
            // stored as a spannable buffer.
            holder.tvPlayerName.setText(Html.fromHtml(data.player.name), TextView.BufferType.SPANNABLE);
            holder.tvTeamName.setText(data.player.team);
            holder.tvLine.setText(data.line.predicted);
            holder.tvActual.setText(data.line.actual);
        }

        return convertView;
    }

    private static class ViewHolder {
        public TextView tvPlayerName;
        public TextView tvTeamName;
        public TextView tvLine;
        public TextView tvActual;
    }
}
