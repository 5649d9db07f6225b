/*
 * Binds a list of NewsItem objects to rows inflated from news_list_item, keeping a ViewHolder in
 * each row's tag so recycled rows reuse it. Each getView call looks the child views up again,
 * fills name, time, position and the HTML title and details, and loads the photo through the
 * shared ImageLoader with the options given at construction or later via setOptions. The row is
 * then styled by its read and favorite state. An item flagged isMoreItem becomes a loading row
 * whose spinner or error text is chosen from moreRequestFailed, and the setter alone does not
 * redraw anything: the change shows when getView next runs. After layout, a one-shot listener
 * narrows the name so that name and position share the holder's width.
 */
package com.teldavia.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldavia.android.R;
import com.teldavia.android.bo.NewsItem;
import com.teldavia.android.utils.DateUtils;
import com.teldavia.android.utils.Utils;

import java.util.ArrayList;

public class NewsInfoAdapter extends ArrayAdapter<NewsItem> {
	
	private static final String TAG = NewsInfoAdapter.class.getSimpleName();
	
	/**
	 * This is the same list object handed to the ArrayAdapter superclass, and getView reads rows
	 * from it directly by position.
	 */
	private ArrayList<NewsItem> items;
	private Context CurrentContext;
	
    protected boolean moreRequestFailed;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    
    /**
     * Row colors are resolved once here, so getView does not query Resources for them on every
     * bind.
     */
    private int colorGreen;
    private int colorReadGreen;
    private int colorGray;
    private int colorTitle;
    private int colorDetail;
    private int colorFadedOrange;
    private int colorOrange;
	
	public NewsInfoAdapter(Context context, int textViewResourceId,
			ArrayList<NewsItem> items, DisplayImageOptions options) {
		super(context, textViewResourceId, items);

		this.items = items;
		this.CurrentContext = context;
		Resources res = CurrentContext.getResources();
		colorGreen = res.getColor(R.color.pl_green);
		colorReadGreen = res.getColor(R.color.pl_text_477559);
		colorGray = res.getColor(R.color.text_darker_grey);
		colorTitle = res.getColor(R.color.pl_text_999999);
		colorDetail = res.getColor(R.color.pl_text_dddddd);
		colorFadedOrange = res.getColor(R.color.faded_orange);
		colorOrange = res.getColor(R.color.orange);
		imageLoader = ImageLoader.getInstance();
		this.options = options;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		NewsItem CurrentItem = items.get(position);
		ViewHolder holder;

		// A row is inflated only when no recycled view is offered. The empty holder is stored in
		// the tag, so later calls for the recycled row get the same holder back.
		if (convertView == null) {
			convertView = ((LayoutInflater) CurrentContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.news_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		

		if (items != null && position + 1 <= items.size()) {
			// The lookups run on every bind, not only after inflating, so the holder's fields are
			// filled even though the inflate branch leaves them empty.
			holder.photo = (ImageView) convertView
					.findViewById(R.id.iv_player_photo);
			holder.name = (TextView) convertView
					.findViewById(R.id.text_player_name);
			holder.position = (TextView) convertView
					.findViewById(R.id.text_player_position);
			holder.time = (TextView) convertView
					.findViewById(R.id.text_player_time);
			holder.title = (TextView) convertView
					.findViewById(R.id.text_player_title);
			holder.details = (TextView) convertView
					.findViewById(R.id.text_player_details);
			holder.more = (ProgressBar) convertView.findViewById(R.id.more);
			holder.detailUrl = (TextView) convertView.findViewById(R.id.text_detail_url);
			holder.sepView = convertView.findViewById(R.id.sep_view);
			holder.errorView = (TextView) convertView.findViewById(R.id.tv_error);
			holder.llFollowLine = (LinearLayout) convertView.findViewById(R.id.ll_follow_line);
			
			// setWidth in the layout listener below pins both the minimum and maximum width.
			// Resetting them here undoes a narrowed width left on a recycled row; without this, a
			// long name would stay clipped to the previous row's width.
			holder.name.setMinWidth(0);
			holder.name.setMaxWidth(Integer.MAX_VALUE);
			holder.name.setText(CurrentItem.Name);
			
			if(holder.time != null){
				// A null Time_Pst gives an empty time. Any exception while converting to
				// device-relative time, parsing or formatting also blanks the field instead of
				// failing the whole row.
				try {
					String time = "";
					if(CurrentItem.Time_Pst != null){
						time = DateUtils.getFormmatedDate(DateUtils.parseDate(Utils.getTimeRelativeToDevice(CurrentItem.Time_Pst)));
					}
					holder.time.setText(time);
				} catch (Exception e) {
					holder.time.setText("");
				}
			}
			
			if(holder.position != null)
				holder.position.setText(CurrentItem.Position);
			
			// A null or empty title clears the text, so a recycled row never shows the previous
			// item's title. The details below follow the same rule.
			if(holder.title != null && CurrentItem.Title != null && CurrentItem.Title.length() > 0){
				holder.title.setText(Html.fromHtml(CurrentItem.Title));
			}else if(holder.title != null){
				holder.title.setText("");
			}
			
			if(holder.details != null && CurrentItem.Details != null && CurrentItem.Details.length() > 0){
				holder.details.setText(Html.fromHtml(CurrentItem.Details));
			}else if(holder.details != null){
				holder.details.setText("");
			}
			
			// The string "false" counts as no image, just like null. Passing an empty URI still
			// goes through the loader, which applies its empty-URI handling from options instead
			// of leaving the recycled row's old photo in place.
			if (CurrentItem.ImageUrl != null && !(CurrentItem.ImageUrl.equals("false"))) {
				imageLoader
						.displayImage(CurrentItem.ImageUrl, holder.photo, options);
			} else {
				imageLoader.displayImage("", holder.photo, options);
			}
			
			// The details URL is set as text on a view that stays GONE in both branches, so it is
			// carried on the row rather than displayed.
			if(holder.detailUrl != null && CurrentItem.DetailsUrl != null && CurrentItem.DetailsUrl.length() > 0){
				holder.detailUrl.setText(Html.fromHtml(CurrentItem.DetailsUrl));
				holder.detailUrl.setVisibility(View.GONE);
			}else if(holder.detailUrl != null){
				holder.detailUrl.setText("");
				holder.detailUrl.setVisibility(View.GONE);
			}

			// On the "more" row, name and position are INVISIBLE so they still take up space,
			// while photo, title and details are GONE. The normal-item branch sets every one of
			// these back to VISIBLE, which recycled rows need.
			if (CurrentItem.isMoreItem) {
				holder.name.setVisibility(View.INVISIBLE);
				holder.photo.setVisibility(View.GONE);
				holder.title.setVisibility(View.GONE);
				holder.details.setVisibility(View.GONE);
				holder.position.setVisibility(View.INVISIBLE);
				
				// When the last load-more request failed, the error text replaces the progress
				// spinner. Otherwise the spinner shows and the error is hidden.
				if(isMoreRequestFailed()){
					holder.more.setVisibility(View.GONE);
					holder.errorView.setVisibility(View.VISIBLE);
				}else{
					holder.more.setVisibility(View.VISIBLE);
					holder.errorView.setVisibility(View.GONE);
				}
			} else {
				holder.title.setVisibility(View.VISIBLE);
				holder.photo.setVisibility(View.VISIBLE);
				holder.details.setVisibility(View.VISIBLE);
				holder.more.setVisibility(View.GONE);
				holder.errorView.setVisibility(View.GONE);
				holder.name.setVisibility(View.VISIBLE);
				holder.position.setVisibility(View.VISIBLE);

				// Read state is recomputed from the context on every bind and cached on the item,
				// so a change made elsewhere shows up the next time the row is drawn.
				CurrentItem.IsRead = CurrentItem
						.isNewsItemRead(CurrentContext);
				
				// Read rows use the light selector, the sep_read separator and grey title and
				// details. A favorite shows the follow line with name and line in the read green;
				// any other item hides the line and uses faded orange for the name. Unread rows
				// below use the same scheme with stronger colors.
				if (CurrentItem.IsRead) {
					convertView.setBackgroundResource(R.drawable.list_selector_light);
					holder.sepView.setBackgroundColor(CurrentContext.getResources().getColor(R.color.sep_read));
					
					if (CurrentItem.IsFavorite) {
						holder.llFollowLine.setVisibility(View.VISIBLE);
						holder.llFollowLine.setBackgroundColor(colorReadGreen);
						holder.name.setTextColor(colorReadGreen);
					} else {
						holder.llFollowLine.setVisibility(View.GONE);
						holder.name.setTextColor(colorFadedOrange);
					}
					holder.title.setTextColor(colorGray);
					holder.details.setTextColor(colorGray);
					
				} else {
					convertView.setBackgroundResource(R.drawable.list_selector_bg);
					holder.sepView.setBackgroundColor(CurrentContext.getResources().getColor(R.color.sep_unread));
					
					if (CurrentItem.IsFavorite) {
						holder.llFollowLine.setVisibility(View.VISIBLE);
						holder.llFollowLine.setBackgroundColor(colorGreen);
						holder.name.setTextColor(colorGreen);
					} else {
						holder.llFollowLine.setVisibility(View.GONE);
						holder.name.setTextColor(colorOrange);
					}
					holder.title.setTextColor(colorTitle);
					holder.details.setTextColor(colorDetail);
				}
				
				if(holder.detailUrl != null && CurrentItem.DetailsUrl != null && CurrentItem.DetailsUrl.length() > 0){
					holder.detailUrl.setText(Html.fromHtml(CurrentItem.DetailsUrl));
					holder.detailUrl.setVisibility(View.GONE);
				}else if(holder.detailUrl != null){
					holder.detailUrl.setText("");
					holder.detailUrl.setVisibility(View.GONE);
				}
			}

			final View view = convertView.findViewById(R.id.name_holder);
			
			// Shrink the name so that name and position fit in the holder together
			ViewTreeObserver vt = view.getViewTreeObserver();
			// A new listener is added on each bind and removes itself on its first callback, so it
			// measures once per bind. For example, with a 300 px holder, a 220 px name and a 120
			// px position, 340 > 300, so the name is set to 180 px.
			vt.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				public void onGlobalLayout() {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					int cw = view.getWidth();
					TextView tv = (TextView) view
							.findViewById(R.id.text_player_name);
					TextView txt2 = (TextView) view
							.findViewById(R.id.text_player_position);
					int w1 = tv.getWidth();
					int w2 = txt2.getWidth();

					// The name is only ever shrunk here. It regains its width through the min/max
					// reset earlier in getView.
					if (cw < (w1 + w2)) {
						int w = cw - w2;
						tv.setWidth(w);
					}
				}
			});
		}

		return convertView;
	}
	
	/**
	 * Affects only rows bound after the call, because getView reads options each time it loads a
	 * photo.
	 */
	public void setOptions(DisplayImageOptions displayOptions) {
		options = displayOptions;
	}
	
	/**
	 * @return the moreRequestFailed
	 */
	public boolean isMoreRequestFailed() {
		return moreRequestFailed;
	}

	/**
	 * @param moreRequestFailed the moreRequestFailed to set
	 */
	public void setMoreRequestFailed(boolean moreRequestFailed) {
		this.moreRequestFailed = moreRequestFailed;
	}

	/**
	 * Caches the row's child views. It is stored as the row's tag and refilled by getView on every
	 * bind.
	 */
	public static class ViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView position;
		public TextView time;
		public TextView title;
		public TextView details;
		public ProgressBar more;
		public View sepView;
		public LinearLayout llFollowLine;
		public TextView detailUrl;
		public TextView errorView;
		
	}

}
