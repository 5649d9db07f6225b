/*
 * Shows a paged list of news items filtered by a position key (offense, defense, qb and so on),
 * loading one page at a time from a JSON endpoint as the user scrolls. loadNewsList starts a
 * NewsTask, which fetches the page named by the pageNumber field and parses it into tempList off
 * the main thread. On success, UpdateList appends that page to newsList, the list the adapter
 * shows. The mLoading flag is set when a load starts and cleared when it ends, so the scroll
 * listener cannot start overlapping loads; onStop cancels a running task and onStart restarts it.
 * A failed first page offers a retry dialog, while a failed later page is flagged on the adapter.
 */
package com.teldavia.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.teldavia.android.Constants;
import com.teldavia.android.R;
import com.teldavia.android.activity.BrowserActivity;
import com.teldavia.android.activity.NewsItemActivity;
import com.teldavia.android.adapter.NewsInfoAdapter;
import com.teldavia.android.bo.NewsItem;
import com.teldavia.android.http.HttpHelper;
import com.teldavia.android.utils.FlurryHelper;
import com.teldavia.android.utils.JsonUtil;
import com.teldavia.android.utils.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Relies on imageLoader, options, mDialog, TAG and the progress-dialog helpers from
 * PlayerlineBaseFragment.
 */
public class SubNewsFeedFragment extends PlayerlineBaseFragment {
	
	protected ListView listView;
	private ArrayList<NewsItem> newsList = new ArrayList<NewsItem>();
	/**
	 * Replaced by each successful NewsTask with the freshly parsed page; UpdateList copies it into
	 * newsList.
	 */
	private List<NewsItem> tempList = new ArrayList<NewsItem>();
	private NewsInfoAdapter newsAdapter;
	/**
	 * Latest load, kept so refreshList, onStop and onStart can cancel or inspect it.
	 */
	private NewsTask mTask;
	/**
	 * Position key placed in the request URL and used to pick the analytics event and progress
	 * text; falls back to offense when the argument is missing.
	 */
	private String mPosition;
	public static final String EXTRA_POSITION = "EXTRA_POSITION";
	private SubNewsfeedAttached subNewsfeedAttached;
	/**
	 * Zero-based index of the page last requested; NewsTask reads this field, not the string
	 * handed to loadNewsList, when building the URL.
	 */
	private int pageNumber = 0;
	/**
	 * True from the start of a load until its result is handled, blocking scroll-triggered loads
	 * in between.
	 */
	private boolean mLoading = false;
	
	/**
	 * Implemented by a host activity that wants the shown position; it is told on attach, on
	 * activity creation and after a refresh.
	 */
	public interface SubNewsfeedAttached{
		public void onSubAttached(String position);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment never receives the refresh menu action handled below.
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()){
			case R.id.action_refresh:
				refreshList();
				break;
				
			default:
				result = super.onOptionsItemSelected(item);
				
		}
		return result;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof SubNewsfeedAttached){
			subNewsfeedAttached = (SubNewsfeedAttached)activity;
			// Assumes arguments were set; a fragment created without them fails here.
			subNewsfeedAttached.onSubAttached(getArguments().getString(EXTRA_POSITION));
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// refreshList checks this for null, so the old activity is not called after detach.
		subNewsfeedAttached = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.news_list, null);
		listView = (ListView)rootView.findViewById(R.id.player_news_list);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mPosition = getArguments().getString(EXTRA_POSITION);
		if (mPosition == null)
			mPosition = "offense";
		
		// Starts again from page 0 with an empty list each time the view is set up, so the first
		// load below fills it.
		pageNumber = 0;
		newsList.clear();
		PauseOnScrollListener onScrollListener = new PauseOnScrollListener(imageLoader, false, true){
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				
				boolean loadMore = false;
				// With no visible rows, such as an empty list, nothing is loaded.
				if (visibleItemCount != 0){
					// Loads ahead when the last visible row is within five of the end, e.g. 12
					// first visible plus 4 visible is 16, which is at least 20 minus 5, so a list
					// of 20 asks for more.
					loadMore = (firstVisibleItem + visibleItemCount >= totalItemCount - 5);
				}
					
				if (loadMore) {
					// Clears the flag set by a failed page load before asking for the next page.
					if (newsAdapter != null)
						newsAdapter.setMoreRequestFailed(false);
					
					loadNextPage();
				}
			}
		};
				
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(newsItemClickListener);
		Log.i(TAG, "News info adapter from SubNewsFeedFragment");
		newsAdapter = new NewsInfoAdapter(getActivity(), R.layout.news_list_item, newsList, options);
		listView.setAdapter(newsAdapter);
		newsAdapter.notifyDataSetChanged();
		loadNewsList(String.valueOf(pageNumber));
		
		if (getActivity() instanceof SubNewsfeedAttached) {
			subNewsfeedAttached = (SubNewsfeedAttached)getActivity();
			subNewsfeedAttached.onSubAttached(getArguments().getString(EXTRA_POSITION));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		newsAdapter.notifyDataSetChanged();
	}
	
	public void refreshList(){
		if (mTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so the old request's page is not appended
			// to the emptied list.
			mTask.cancel(true);
		}
		newsList.clear();
		newsAdapter.clear();
		tempList.clear();
		
		// Setting the adapter again puts the list back at its top.
		listView.setAdapter(newsAdapter);
		
		if (getArguments() != null){
			mPosition = getArguments().getString(EXTRA_POSITION, "offense");
		} else {
			mPosition = "offense";
		}
		
		pageNumber = 0;
		loadNewsList("0");
		
		if (subNewsfeedAttached != null)
			subNewsfeedAttached.onSubAttached(mPosition);
	}
	
	private AdapterView.OnItemClickListener newsItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView tvDetails = (TextView) view.findViewById(R.id.text_detail_url);
            // Items carrying a details URL open in the in-app browser; the others open the news
            // detail screen.
            String txtValue = newsList.get(position).DetailsUrl;
            if (txtValue != null && !txtValue.equals("")) {
            	// The URL sent is read from the row's text view, not from DetailsUrl itself.
            	String url = tvDetails.getText().toString().trim();
                Intent browserActivity = new Intent(getActivity(), BrowserActivity.class);
                browserActivity.putExtra("SELECTED_ACTION", 0);
                browserActivity.putExtra("SELECTED_FEED_URL", String.valueOf(url));
                startActivity(browserActivity);
            } else {		
            	NewsItem newsItem = newsList.get(position);
            	// Tapping the placeholder row flagged isMoreItem does nothing.
            	if (!newsItem.isMoreItem){
            		newsItem.UpdateReadStatus(getActivity());
            		
            		Intent intent = new Intent(getActivity(), NewsItemActivity.class);
            		intent.putExtra("FROM_ACTIVITY", 1);
            		intent.putExtra("EXTRA_NEWS_FOR", 1);
            		intent.putExtra("NEWS_ITEM_INDEX", position);
            		intent.putExtra("EXTRA_PAGE_NUMBER", pageNumber);
            		intent.putExtra("EXTRA_PLAYER_ID", "0");
            		// Hands the detail screen every loaded item, the tapped index and the current
            		// page number.
            		intent.putParcelableArrayListExtra("LOADED_NEWS_ITEMS", newsList);
            		startActivity(intent);
            	}
            }
		}
		
	};
	
	@Override
	public void onStart() {
		super.onStart();
		// Starts again the page whose load was stopped in onStop.
		if (mTask != null && mTask.isCancelled() && mLoading) {
			// mLoading is still true after onStop cancels a task, because a cancelled task never
			// reaches onPostExecute, which would clear it; the same page is requested again.
			loadNewsList(String.valueOf(pageNumber));
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (mTask != null && !mTask.isCancelled() ){
			mTask.cancel(true);
		}
	}
	
	private void loadNextPage() {
		// Ignores scroll events while a page is in flight, so each page is requested once.
		if ( !mLoading ) {
			mLoading = true;
			pageNumber++;
			loadNewsList(String.valueOf(pageNumber));
		}
	}
	
	private void loadNewsList(String pageNumber) {
	
		// Set here as well, so the first load and refreshes also block scroll-triggered loads.
		mLoading = true;
		String progressMessage ;
		
		// Each known key picks its own analytics event and label for the loading message; any
		// other key gets the generic event and message.
		if (mPosition.equals("offense")){
			FlurryHelper.logFlurryEvent("NewsListOffense", "newsList", null);
			progressMessage = String.format(getString(R.string.loading_sub_news_msg),getString(R.string.offense_only));	
		} else if(mPosition.equals("defense")){
			FlurryHelper.logFlurryEvent("NewsListDefense", "newsList", null);
			progressMessage = String.format(getString(R.string.loading_sub_news_msg),getString(R.string.defense_only));
		} else if(mPosition.equals("qb")){
			FlurryHelper.logFlurryEvent("NewsListQB", "newsList", null);
			progressMessage = String.format(getString(R.string.loading_sub_news_msg),getString(R.string.quarterbacks));
		} else if(mPosition.equals("rb")){
			FlurryHelper.logFlurryEvent("NewsListRB", "newsList", null);
			progressMessage = String.format(getString(R.string.loading_sub_news_msg),getString(R.string.running_backs));
		} else if(mPosition.equals("wr")){
			FlurryHelper.logFlurryEvent("NewsListWR", "newsList", null);
			progressMessage = String.format(getString(R.string.loading_sub_news_msg),getString(R.string.wide_receivers));
		} else if(mPosition.equals("te")){
			FlurryHelper.logFlurryEvent("NewsListTE", "newsList", null);
			progressMessage = String.format(getString(R.string.loading_sub_news_msg),getString(R.string.tight_ends));
		} else if(mPosition.equals("k")){
			FlurryHelper.logFlurryEvent("NewsListK", "newsList", null);
			progressMessage = String.format(getString(R.string.loading_sub_news_msg),getString(R.string.kickers));
		}else{
			FlurryHelper.logFlurryEvent("NewsList", "newsList", null);
			progressMessage = getString(R.string.loading_news_msg);
		}
		
		// The task needs the host activity for preferences and HTTP, so it starts only while
		// attached.
		if (isAdded()){
			String dialogHeader = getString(R.string.loading_dialog_header);
			// Only the first page shows a blocking progress dialog; later pages load behind the
			// visible list.
			if (Integer.valueOf(pageNumber) == 0){
				showProgressDialog(dialogHeader, progressMessage);
			}
			
			mTask = new NewsTask();
			mTask.execute();
		}
	}
	
	/**
	 * The declared String parameters are not used; the task reads the fragment's fields instead.
	 */
	private class NewsTask extends AsyncTask<String, Void, Integer >{
		
		private String sessionId;
		private String sportType;
		private String url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sportType = SharedPreference.getData(getActivity(), "SPORT_ITEM");
			sportType = sportType.toLowerCase();
			Log.i(TAG, "Sport Type = "+ sportType);
			sessionId = SharedPreference.getData(getActivity(), SharedPreference.SESSION_ID);
			// E.g. sport nfl, position qb and page 2 fill the pattern as nfl/qb/2.json.
			url = String.format(Constants.buildApiUrl(getActivity(), "/Api/v3/newslist/%s/%s/%d.json"), sportType, mPosition, pageNumber);
			Log.i(TAG, "URL = " + url);
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			// Stays -1 for a null or empty response, so that counts as a failure.
			int result = -1;
			String jsonData = HttpHelper.doGet(url, sessionId, getActivity());
			if (!(jsonData == null || jsonData.equals(""))){
				try {
					// Assigned on the background thread; UpdateList reads it only after
					// onPostExecute runs on the main thread.
					tempList = JsonUtil.parseNewsFeed(jsonData);
					result = 0;
				} catch (JSONException ex){
					result = -1;
					Log.e(TAG, "## --> " + ex);
				} catch (NullPointerException ex){
					result = -1;
					Log.e(TAG, "## --> " + ex);
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			// After detach there is no activity, and the result is dropped.
			if (getActivity() != null){
				getActivity().runOnUiThread(new Runnable() {
					
					public void run() {
						hideProgressDialog();
						if (isAdded()){
							if (result == 0){
								UpdateList();
							} else {
								// Cleared so a later scroll can ask for a page again.
								mLoading = false;
								
								// A failed first page leaves the list empty, so the user is
								// offered a retry; a failed later page only marks the adapter.
								if (pageNumber == 0){
									showRetryDialog();
								}else if (newsAdapter !=null){
									newsAdapter.setMoreRequestFailed(true);
									newsAdapter.notifyDataSetChanged();
								}
							}
						}
						
					}
				});
			}
			
		}
		
	}
	
	private void UpdateList(){
		
		// Drops a trailing placeholder before appending, e.g. [a, b, more] plus [c, d, more]
		// becomes [a, b, c, d, more].
		if (hasMoreItem())
			newsList.remove(newsList.size()-1);
		
		for (NewsItem item : tempList){
			newsList.add(item);
		}
		
		newsAdapter.notifyDataSetChanged();
		mLoading = false;
	}
	
	/**
	 * True only when the list is non-empty and its last item is flagged isMoreItem.
	 */
	private boolean hasMoreItem(){
		boolean result = false;
		
		if (newsList != null && newsList.size() > 0){
			if (newsList.get(newsList.size()-1).isMoreItem)
				result = true;
		}
		
		return result;
	}
	
	private void showRetryDialog() {
		if (isAdded()){
			// mDialog holds one dialog at a time; each way of closing it sets mDialog back to null
			// so a later failure can show it again.
			if (mDialog == null){
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
				mBuilder.setTitle(R.string.app_name);
				mBuilder.setMessage(R.string.retry_data_load);
				mBuilder.setIcon(android.R.drawable.ic_dialog_info);
				mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface dialog) {
						mDialog = null;
					}
				});
				
				addSendFeedbackButton(mBuilder);
				
				mBuilder.setNeutralButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// Retry repeats refreshList's reset and reload of page 0, but neither
						// cancels a task nor notifies the host activity.
						newsList.clear();
						newsAdapter.clear();
						tempList.clear();
						
						listView.setAdapter(newsAdapter);
												
						pageNumber = 0;
						loadNewsList("0");
						dialog.dismiss();
						mDialog = null;
					}
				});
				
				mBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mDialog = null;
					}
				});
				
				mDialog = mBuilder.create();
				mDialog.show();
			}
		}
	}
}
