/*
 * Shows news sources as rows with an icon, name, pro-only label and checkbox, and keeps a list of
 * per-source checked states. getView styles each row from the source's checked flag and records a
 * state entry the first time the source is bound. The checkbox handler finds that entry again, so
 * a row must be bound before it can be toggled. A tap sticks only for a logged-in pro user: the
 * source, its entry and the row styling are updated together, and the whole state list goes to the
 * listener. For anyone else the tap is undone, followed by a login prompt or a pro-required event.
 */
package com.teldavia.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NeedShowProRequiredDialogEvent;
import com.teldavia.android.listener.NewsSourceSelectedListener;
import com.teldavia.android.model.NewsSourceState;
import com.teldavia.android.model.config.newslist.NewsSource;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.utils.managers.ConfigManager;

import java.util.ArrayList;

public class NewsSourcesAdapter extends ArrayAdapter<NewsSource> {

    /**
     * One entry per bound source. contains and indexOf match entries through NewsSourceState's
     * equals, and this same list object is passed to the listener and returned by
     * getNewsSourcesStates.
     */
    private ArrayList<NewsSourceState> mNewsSourcesStates = new ArrayList<NewsSourceState>();
    private ArrayList<String> mExcludedNewsSources;

    /**
     * Each adapter holds its own listener, passed in at construction.
     */
    private NewsSourceSelectedListener sListener;
    private AppCompatActivity mActivity;
    DisplayImageOptions displayOptions;
    /**
     * The activity must be a BaseActionBarActivity, because the click handler casts it to one for
     * the login checks. The Handler in the display options is created on the calling thread, so
     * the constructor has to run on a thread with a Looper, normally the main thread.
     */
    public NewsSourcesAdapter(AppCompatActivity activity, int layoutResId, ArrayList<NewsSource> newsSourcesList, NewsSourceSelectedListener listener){
        super(activity, layoutResId, newsSourcesList);
        // Icons are cached in memory and on disk and decoded at a power-of-two sample size in
        // RGB_565 to save memory. The category drawable is shown while loading, on failure and for
        // an empty URI, and resetViewBeforeLoading clears a recycled row's old icon first.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnFail(R.drawable.ic_resource_category)
                .showImageForEmptyUri(R.drawable.ic_resource_category)
                .showImageOnLoading(R.drawable.ic_resource_category)
                .handler(new Handler())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        mActivity = activity;
        sListener = listener;
    }


    public static class ViewHolder {
        public LinearLayout mLlNewsSourceContainer;
        public ImageView mIvIcon;
        public TextView mTvNewsSourceName;
        public CheckBox mCbNewsSource;
        public TextView mTvProOnly;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.news_source_list_item, null);
            holder = new ViewHolder();
            holder.mLlNewsSourceContainer = (LinearLayout) convertView.findViewById(R.id.ll_news_source_item_container);
            holder.mIvIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.mTvNewsSourceName = (TextView) convertView.findViewById(R.id.tv_news_source_name);
            holder.mCbNewsSource = (CheckBox) convertView.findViewById(R.id.cb_news_source);
            holder.mTvProOnly = (TextView) convertView.findViewById(R.id.tv_news_pro_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NewsSource newsSourceItem = getItem(position);

        /*Set News source Icon*/
        ImageLoader.getInstance().displayImage(newsSourceItem.getSourceIcon(), holder.mIvIcon, displayOptions);
        /*Set News source Name*/
        holder.mTvNewsSourceName.setText(newsSourceItem.getDisplayName());
        /*Set News source Type (Pro|Free)*/
        if (newsSourceItem.isProOnly()) {
            holder.mTvProOnly.setVisibility(View.VISIBLE);
        } else {
            holder.mTvProOnly.setVisibility(View.GONE);
        }

        // Both branches set every style because the row may be recycled from a source in the other
        // state: unchecked rows get gray text, the unpressed background and a gray tint over the
        // icon, while checked rows get green text, the pressed background and an untinted icon.
        if(!newsSourceItem.isChecked()){
                holder.mCbNewsSource.setChecked(false);
                holder.mTvNewsSourceName.setTextColor(mActivity.getResources().getColor(R.color.light_gray));
                holder.mLlNewsSourceContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.filter_item_unpressed_color));
                holder.mIvIcon.setColorFilter(ContextCompat.getColor(mActivity, R.color.light_gray), PorterDuff.Mode.SRC_ATOP);
        }else{
                holder.mCbNewsSource.setChecked(true);
                holder.mTvNewsSourceName.setTextColor(mActivity.getResources().getColor(R.color.pl_green));
                holder.mLlNewsSourceContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.filter_item_pressed_color));
                holder.mIvIcon.clearColorFilter();
        }

        // Records the source with its shown state; a source already recorded keeps its existing
        // entry, so binding the row again adds no duplicate.
        NewsSourceState currentNewsSourceState = new NewsSourceState(newsSourceItem, holder.mCbNewsSource.isChecked());
        if(!mNewsSourcesStates.contains(currentNewsSourceState)) {
            mNewsSourcesStates.add(currentNewsSourceState);
        }

        final ViewHolder viewHolder = holder;


        // The listener is replaced on every bind, so a recycled checkbox acts on the source now
        // shown in its row.
        holder.mCbNewsSource.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View currentView) {
                CheckBox selectedItem = (CheckBox)currentView;
                // CheckBox toggles itself before onClick runs, so isChecked already holds the new
                // value; its negation is the state before the tap, used to undo the toggle when it
                // is not allowed.
                boolean oppositeSelection = !selectedItem.isChecked();

                if (((BaseActionBarActivity) mActivity).isLoggedIn()) {
                    if (ConfigManager.getInstance().getProConfig().isPro()) {
                        newsSourceItem.setChecked(selectedItem.isChecked());
                        NewsSourceState state = new NewsSourceState(newsSourceItem, selectedItem.isChecked());

                        // Finds the entry added when the row was bound and updates it in place, so
                        // the list sent to the listener reflects this tap.
                        int position = mNewsSourcesStates.indexOf(state);
                        mNewsSourcesStates.get(position).setChecked(selectedItem.isChecked());
                        if(selectedItem.isChecked()){
                            viewHolder.mTvNewsSourceName.setTextColor(mActivity.getResources().getColor(R.color.pl_green));
                            viewHolder.mLlNewsSourceContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.filter_item_pressed_color));
                            viewHolder.mIvIcon.clearColorFilter();
                        }else{
                            viewHolder.mTvNewsSourceName.setTextColor(mActivity.getResources().getColor(R.color.light_gray));
                            viewHolder.mLlNewsSourceContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.filter_item_unpressed_color));
                            viewHolder.mIvIcon.setColorFilter(ContextCompat.getColor(mActivity, R.color.light_gray), PorterDuff.Mode.SRC_ATOP);
                        }
                        sListener.onNewsSourceSelected(mNewsSourcesStates);
                    } else {
                        // Logged in but not pro: restore the earlier state and post an event
                        // asking for the pro-required dialog.
                        selectedItem.setChecked(oppositeSelection);
                        BusProvider.getInstance().post(new NeedShowProRequiredDialogEvent());
                    }

                } else {
                    // Not logged in: restore the earlier state and ask the activity to show login
                    // options.
                    selectedItem.setChecked(oppositeSelection);
                    ((BaseActionBarActivity) mActivity).showLoginOptions();
                }
            }
        });
        return convertView;
    }

    public void setExcludedNewsSources(ArrayList<String> mExcludedNewsSources) {
        this.mExcludedNewsSources = mExcludedNewsSources;
    }
    /**
     * Returns the live list rather than a copy, so later clicks change what the caller holds.
     */
    public ArrayList<NewsSourceState> getNewsSourcesStates(){
        return mNewsSourcesStates;
    }
}
