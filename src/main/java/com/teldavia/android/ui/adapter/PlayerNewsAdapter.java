/*
 * Adapts a caller-owned list of news entries to rows that show either a news item's title,
 * description and date, or a "load more" placeholder. The moreRequestFailed flag decides whether
 * that placeholder shows a progress bar or an error message. The flag is read only when a row is
 * bound, so a change appears on the next redraw.
 */
package com.teldavia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldavia.android.R;
import com.teldavia.android.model.NewsItem;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.utils.Utils;

import java.util.ArrayList;

public class PlayerNewsAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Held by reference, so items the caller adds show up after notifyDataSetChanged.
	 */
	private ArrayList<NewsListItem> mPlayerNewsList;
    private boolean moreRequestFailed;
	public PlayerNewsAdapter(Context context,ArrayList<NewsListItem> playerNewsList){
		this.mContext = context;
		this.mPlayerNewsList = playerNewsList;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mPlayerNewsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPlayerNewsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		if(mPlayerNewsList.size() > 0) {
			return mPlayerNewsList.get(position).Id;
		}else {
			return 0;
		}
	}

	static class NewsHolder {
		TextView tvNewsTitle;
		TextView tvNewsDescription;
		TextView tvNewsDate;
        TextView tvErrorMsg;
        ProgressBar pbLoading;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View newsListItem = convertView;
		NewsHolder holder;
        // Every element must be a NewsItem, or this cast throws ClassCastException.
        NewsItem newsItem = (NewsItem)getItem(position);

		if(newsListItem == null){
			holder = new NewsHolder();
			newsListItem = inflater.inflate(R.layout.player_news_list_item, null);
			holder.tvNewsTitle = (TextView)newsListItem.findViewById(R.id.tv_news_title);
			holder.tvNewsDescription = (TextView)newsListItem.findViewById(R.id.tv_news_description);
			holder.tvNewsDate = (TextView)newsListItem.findViewById(R.id.news_date);
            holder.tvErrorMsg = (TextView)newsListItem.findViewById(R.id.tv_error);
            holder.pbLoading = (ProgressBar)newsListItem.findViewById(R.id.pbLoading);
		}else{
			holder = (NewsHolder)convertView.getTag();
		}

        if(newsItem.isMoreItem) {
            // "load more" row: clear the texts, show progress or error
            holder.tvNewsTitle.setText("");
            holder.tvNewsDescription.setText("");
            holder.tvNewsDate.setText("");
            if( isMoreRequestFailed() ) {
                holder.pbLoading.setVisibility(View.GONE);
                holder.tvErrorMsg.setVisibility(View.VISIBLE);
            }else {
                holder.pbLoading.setVisibility(View.VISIBLE);
                holder.tvErrorMsg.setVisibility(View.GONE);
            }
        }else {
            holder.tvNewsTitle.setText(newsItem.title);
            holder.tvNewsDescription.setText(newsItem.details);
            holder.tvNewsDate.setText( Utils.getMMMDD(newsItem.time) );

            // Both indicators are hidden here because a recycled view may come from the
            // placeholder row.
            holder.pbLoading.setVisibility(View.GONE);
            holder.tvErrorMsg.setVisibility(View.GONE);
        }
		// The tag is set after every bind, so a newly inflated row carries its holder when it is
		// handed back for reuse.
		newsListItem.setTag(holder);
		return newsListItem;
	}

    public boolean isMoreRequestFailed() {
        return moreRequestFailed;
    }

    /**
     * Only stores the flag. The adapter does not call notifyDataSetChanged itself, so the
     * placeholder row changes only when the list next redraws it.
     */
    public void setMoreRequestFailed(boolean moreRequestFailed) {
        this.moreRequestFailed = moreRequestFailed;
    }
}
