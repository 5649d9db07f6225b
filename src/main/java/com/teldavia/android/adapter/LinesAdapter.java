/*
 * Lists prediction lines. Each row shows rank, an underlined player name that opens the player
 * profile, team, opponent, player image, the line's name, predicted and actual values, and an
 * optional expert area. The list comes from the constructor or from updateData and is read
 * directly; a null list counts as empty. The stored user id is read once at construction. getView
 * uses it to shade the expert area when that expert is the current user.
 */
package com.teldavia.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldavia.android.R;
import com.teldavia.android.model.Lines;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;

import java.util.ArrayList;

public class LinesAdapter extends BaseAdapter {
	
	private static final String LOG_TAG = LinesAdapter.class.getSimpleName();
	
	private LayoutInflater mInflater;
	private ArrayList<Lines> mData;
	private DisplayImageOptions mOptions;
	/**
	 * Read once from SharedPreference in the constructor and compared with each row's expert id.
	 */
	private String mUserId;
	private Context mContext;
	
	public LinesAdapter(Context context, ArrayList<Lines> data, DisplayImageOptions options) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		mOptions = options;
		mUserId = SharedPreference.getData(context, SharedPreference.USER_ID);
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list gives a count of 0 instead of throwing.
		return mData != null ? mData.size() : 0;
	}
	
	/**
	 * Swaps in a new list reference (no copy is made) and redraws.
	 */
	public void updateData(ArrayList<Lines> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public Lines getItem(int position) {
		// Out-of-range positions yield null, which getView skips.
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
		// A single row layout means any non-null convertView can be reused as is.
		if (v == null) {
			v = mInflater.inflate(R.layout.lines_item, parent, false);
			holder = new ViewHolder();
			holder.tvRank = (TextView) v.findViewById(R.id.rank);
			holder.tvPlayerName = (TextView) v.findViewById(R.id.player_name);
			holder.tvPlayerTeam = (TextView) v.findViewById(R.id.player_team);
			holder.tvOpponent = (TextView) v.findViewById(R.id.opponent);
			holder.ivPlayerImage = (ImageView) v.findViewById(R.id.player_image);
			holder.tvAccuracyLeader = (TextView) v.findViewById(R.id.accuracy_player);
			holder.tvTotalPredictions = (TextView) v.findViewById(R.id.total_prediction);
			holder.tvSeasonAccuracy = (TextView) v.findViewById(R.id.season_accuracy);
			holder.tvActual = (TextView) v.findViewById(R.id.actual);
			holder.tvLineName = (TextView) v.findViewById(R.id.line_name);
			holder.tvLine = (TextView) v.findViewById(R.id.line);
			holder.vgExpertArea = (ViewGroup) v.findViewById(R.id.expert_area);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		final Lines l = getItem(position);
		if (l != null) {
			holder.tvRank.setText(l.rank);
			
			// The name is wrapped in <u> tags and parsed with Html.fromHtml to show it underlined.
			// The name is not escaped, so any markup characters in it are parsed as HTML too.
			String nameText = "<u>" + l.player.name + "</u>";
			holder.tvPlayerName.setText(Html.fromHtml(nameText), TextView.BufferType.SPANNABLE);
			
			holder.tvPlayerTeam.setText(l.player.team);
			holder.tvOpponent.setText(l.opponent);
			
			ImageLoader.getInstance().displayImage(l.player.imageUrl, holder.ivPlayerImage, mOptions);
			
			// With no expert, the whole expert area is hidden rather than cleared field by field.
			if (l.expert != null) {
				holder.vgExpertArea.setVisibility(View.VISIBLE);
				holder.tvAccuracyLeader.setText(l.expert.username);
				// Reattached on each bind so that the tap opens the profile of this row's expert,
				// not that of the row the view last showed.
				holder.tvAccuracyLeader.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Utils.openUserProfile(mContext, String.valueOf(l.expert.id));
					}
				});

				holder.tvTotalPredictions.setText(String.valueOf(l.expert.totalPredictions));
				
				holder.tvSeasonAccuracy.setText(l.expert.accuracy);
				// The area gets the dark-gray background when the expert id equals the stored user
				// id. Resource 0 removes the background, so recycled rows lose the shading; a null
				// mUserId never matches.
				holder.vgExpertArea.setBackgroundResource(l.expert.id.equals(mUserId) ? R.color.dark_gray : 0);
			} else {
				holder.vgExpertArea.setVisibility(View.GONE);
			}
			
			holder.tvActual.setText(l.line.actual);
			holder.tvLineName.setText(l.line.name);
			holder.tvLine.setText(l.line.predicted);

			// Tapping the player name passes the player's id as text and the player's name to
			// Utils.openUserProfile.
			holder.tvPlayerName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Utils.openUserProfile(mContext, String.valueOf(l.player.id), l.player.name);
				}
			});
		}
		
		return v;
	}
	
	/**
	 * Caches the row's child views so that rebinding skips findViewById.
	 */
	private class ViewHolder {
		public TextView tvRank;
		public TextView tvPlayerName;
		public TextView tvPlayerTeam;
		public TextView tvOpponent;
		public ImageView ivPlayerImage;
		public TextView tvAccuracyLeader;
		public TextView tvTotalPredictions;
		public TextView tvSeasonAccuracy;
		public TextView tvActual;
		public TextView tvLineName;
		public TextView tvLine;
		public ViewGroup vgExpertArea;
	}
}
