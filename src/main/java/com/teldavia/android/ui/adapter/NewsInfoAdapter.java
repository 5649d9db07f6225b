/*
 * Binds a list of news rows of three kinds to views: plain news items, prediction rows with
 * higher/lower buttons, and native ad rows from Flurry, AppLovin MAX or internal ads. getView
 * picks the kind with getType, reuses or inflates a layout with its holder, and fills it from the
 * NewsListItem. A prediction tap marks the position as in flight, locks the row and sends a
 * request through the shared listener. The owner then calls finalizePredictionItemUpdate,
 * handlePredictionItemError or handlePredictionItemAlert, which find the row holder kept per
 * position and either animate it out and remove the item after a delay, or reset its buttons.
 */
package com.teldavia.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.flurry.android.ads.FlurryAdNative;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.teldavia.android.R;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.prediction.NewsListPredictionItem;
import com.teldavia.android.utils.DateUtils;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.ads.FLurryAdsHelper;
import com.teldavia.android.utils.ads.InternalAdsHelper;
import com.teldavia.android.utils.ads.MaxAdsHelper;
import com.teldavia.android.utils.ads.PLAdsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NewsInfoAdapter extends ArrayAdapter<NewsListItem>
{
	private static final String TAG = "NewsInfoAdapter";

	/**
	 * View kinds returned by getType; getView switches on them to choose the layout and holder
	 * class.
	 */
	private static final int TYPE_DEFAULT_NEWS_ITEM = 0;
	private static final int TYPE_PREDICTION_NEWS_ITEM = 1;
	private static final int TYPE_ADS = 2;

	/**
	 * Static, so every adapter instance sends prediction requests to the listener given to the
	 * most recently constructed adapter.
	 */
	private static OnUpdatePredictionNewsItemListener sUpdatePredictionItemListener;

	/**
	 * Page number appended to the request key built in the prediction click handlers, e.g. page 2
	 * gives "newslist/2".
	 */
	private int mCurrentNewsFeedPage = 0;

	protected ImageLoader imageLoader;

	protected DisplayImageOptions options;

	private Context mContext;

	private int colorGreen;

	private int colorReadGreen;

	private int colorGray;

	private int colorTitle;

	private int colorDetail;

	private int colorDetailRead;

	private int colorFadedOrange;

	private int colorOrange;

	/**
	 * Same list passed to the ArrayAdapter superclass, so removing from it here changes what the
	 * adapter reports once notifyDataSetChanged runs.
	 */
	private ArrayList<NewsListItem> items;
	
	private AppCompatActivity mActivity;

	/**
	 * Chooses, on the "more" row, between a spinner (false) and the error text (true).
	 */
	protected boolean moreRequestFailed;

	/*
	Newsfeed prediction info
	 */
	private PredictionItemHolder predictionItemHolder;
	/**
	 * Positions with a prediction request in flight; getView keeps these rows locked with the
	 * spinner shown, and the finalize, error and alert handlers remove the position.
	 */
	private Set<Integer> mPredictionsUpdateIds = new HashSet<>();
	/**
	 * Prediction row holder last bound to each list position.
	 */
	private Map<Integer, PredictionItemHolder> mPredictionHolders = new HashMap<>();

	/**
	 * Holder of the ad row being bound; the showFlurryAds, showListItem and error helpers all act
	 * on this field, so they only affect the row getView is binding at that moment.
	 */
	private AdsItemHolder adsItemHolder;
	/**
	 * Created in setActivity; internal-ad rows use it, so it stays null until setActivity has been
	 * called.
	 */
	private InternalAdsHelper adsHelper;
	/**
	 * Milliseconds between a finished prediction and removal of its item from the list.
	 */
	private static final int DELAY_BEFORE_REMOVE_NEWS_ITEM = 500;

	/**
	 * Views of a plain news row, found once at inflation and kept as the row's tag so a recycled
	 * row skips findViewById.
	 */
	public static class ViewHolder {
		public TextView name;
		public TextView time;
		public TextView position;
		public TextView title;
		public TextView details;
		public ImageView photo;
		public ImageView ivNewsSourceLogo;
		public TextView detailUrl;
		public ProgressBar more;
		public LinearLayout llFollowLine;
		public View sepView;
		public TextView errorView;
	}

	/**
	 * Reads all text and line colours once so getView only applies ints. It keeps the caller's
	 * list as items and stores the listener in the shared static field.
	 */
	public NewsInfoAdapter(Context context, int textViewResourceId, ArrayList<NewsListItem> objects, DisplayImageOptions options, OnUpdatePredictionNewsItemListener listener) {
		super( context, textViewResourceId, objects );
		items = objects;
		mContext = context;
		mContext.getResources();

		colorGreen = ContextCompat.getColor(mContext, R.color.pl_green);
		colorReadGreen = ContextCompat.getColor(mContext, R.color.pl_text_477559);
		colorGray = ContextCompat.getColor(mContext, R.color.text_darker_grey);
		colorTitle = ContextCompat.getColor(mContext, R.color.pl_text_dddddd);
		colorDetail = ContextCompat.getColor(mContext, R.color.pl_text_999999);
		colorDetailRead = ContextCompat.getColor(mContext, R.color.lighter_grey);
		colorFadedOrange = ContextCompat.getColor(mContext, R.color.faded_orange);
		colorOrange = ContextCompat.getColor(mContext, R.color.orange);
		imageLoader = ImageLoader.getInstance();
		this.options = options;
		sUpdatePredictionItemListener = listener;
	}

	/**
	 * Sets the page used in the key of later prediction requests; it does not refresh rows.
	 */
	public void setCurrentNewsFeedPage(int mCurrentNewsFeedPage) {
		this.mCurrentNewsFeedPage = mCurrentNewsFeedPage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View row = convertView;
		final NewsListItem CurrentItem = items.get(position);
		int type = getType(position);
		Log.w(TAG, "getView: " + position + "|" + type);
		// The list may hand back a row inflated for another kind, so each case checks the class of
		// the tag and inflates anew when it does not match.
		switch (type) {
			case TYPE_DEFAULT_NEWS_ITEM: {
				// Check if We Have a View to reuse....
				if (row == null || ! (row.getTag() instanceof ViewHolder )) {
					// If No View to reuse, then create a new View...
					LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
					// Inflated without a parent, so the list's layout parameters are applied when
					// the row is attached.
					row = inflater.inflate( R.layout.news_list_item, null );
					holder = new ViewHolder();
					holder.photo = (ImageView) row.findViewById( R.id.iv_player_photo );
					holder.name = (TextView) row.findViewById( R.id.text_player_name );
					holder.position = (TextView) row.findViewById( R.id.text_player_position );
					holder.time = (TextView) row.findViewById( R.id.text_player_time );
					holder.title = (TextView) row.findViewById( R.id.text_player_title );
					holder.details = (TextView) row.findViewById( R.id.text_player_details );
					holder.more = (ProgressBar) row.findViewById( R.id.more );
					holder.detailUrl = (TextView) row.findViewById( R.id.text_detail_url );
					holder.sepView = row.findViewById( R.id.sep_view );
					holder.errorView = (TextView) row.findViewById(R.id.tv_error);
					holder.llFollowLine = (LinearLayout) row.findViewById( R.id.ll_follow_line );
					holder.ivNewsSourceLogo = (ImageView) row.findViewById(R.id.iv_news_source_logo);
					row.setTag( holder );

				} else {
					holder = (ViewHolder) row.getTag();
				}
				if (items != null && position + 1 <= items.size()) {
					holder.name.setText( CurrentItem.Name );

					// Time Stamp
					if (holder.time != null) {
						try {
							if (CurrentItem.timePst != null) {
								// The PST time is shifted to the device's zone and then formatted;
								// any exception leaves the field blank instead of failing the row.
								String formattedDate = DateUtils.getFormattedDate(Utils.getTimeRelativeToDevice(CurrentItem.timePst));
								holder.time.setText(formattedDate);
							}
						} catch (Exception e) {
							holder.time.setText( "" );
						}
					}


					// Position
					if (holder.position != null) {
						holder.position.setText( CurrentItem.Position );
					}

					// Title
					if (holder.title != null && CurrentItem.title != null && CurrentItem.title.length() > 0) {
						// Titles may hold HTML markup, so they are rendered as styled text; a null
						// or empty title clears text left over from a recycled row.
						holder.title.setText( Html.fromHtml( CurrentItem.title ) );
					} else if (holder.title != null) {
						holder.title.setText( "" );
					}

					// Read state is looked up again on each bind and stored on the item, because
					// the logo load callback below reads it later.
					CurrentItem.isRead = CurrentItem.isNewsItemRead(mContext);

					// News source Logo
					if(CurrentItem.sourceLogo != null)
					{
						final ViewHolder logoHolder = holder;
						// The logo loads asynchronously; the callback sets the bitmap itself,
						// greys it with the darker grey colour through mActivity when the item is
						// read, and otherwise clears any filter.
						imageLoader.displayImage(CurrentItem.sourceLogo, holder.ivNewsSourceLogo, Utils.getDisplayImageOptionsForNewsSourceLogo(), new ImageLoadingListener() {
							@Override
							public void onLoadingStarted (String imageUri, View view){

							}

							@Override
							public void onLoadingFailed (String imageUri, View view, FailReason failReason){

							}

							@Override
							public void onLoadingCancelled (String imageUri, View view){

							}

							@Override
							public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage){
								logoHolder.ivNewsSourceLogo.setImageBitmap(loadedImage);
								if(CurrentItem.isRead)
								{
									logoHolder.ivNewsSourceLogo.getDrawable().setColorFilter(ContextCompat.getColor(mActivity, R.color.text_darker_grey), PorterDuff.Mode.SRC_ATOP);
								} else {
									logoHolder.ivNewsSourceLogo.getDrawable().clearColorFilter();
								}
							}
						});
					}

					// Details
					if (holder.details != null && CurrentItem.details != null && CurrentItem.details.length() > 0) {
						holder.details.setText( Html.fromHtml( CurrentItem.details ) );
					} else if (holder.details != null) {
						holder.details.setText( "" );
					}

					// Player Photo
					if (CurrentItem.imageUrl != null && !CurrentItem.imageUrl.equals( "false" )) {
						// A "false" URL is treated like no URL. An empty URI still goes through
						// the loader, so a recycled row does not keep the previous photo.
						imageLoader.displayImage( CurrentItem.imageUrl, holder.photo, options );
					} else {
						imageLoader.displayImage( "", holder.photo, options );
					}

					// Details URL
					if (holder.detailUrl != null && CurrentItem.DetailsUrl != null && CurrentItem.DetailsUrl.length() > 0) {
						holder.detailUrl.setText( Html.fromHtml( CurrentItem.DetailsUrl ) );
						holder.detailUrl.setVisibility( View.GONE );
					} else if (holder.detailUrl != null) {
						holder.detailUrl.setText( "" );
						holder.detailUrl.setVisibility( View.GONE );
					}

					// The "more" row keeps name and position INVISIBLE so they still take up
					// space, while photo, title and details are GONE.
					if (CurrentItem.isMoreItem) { // IF News List Contains More News Items...
						holder.name.setVisibility( View.INVISIBLE );
						holder.photo.setVisibility( View.GONE );
						holder.title.setVisibility( View.GONE );
						holder.details.setVisibility( View.GONE );
						holder.position.setVisibility( View.INVISIBLE );
						// The flag set by setMoreRequestFailed decides whether the row shows the
						// loading spinner or the error text.
						if (isMoreRequestFailed()) {
							holder.more.setVisibility( View.GONE );
							holder.errorView.setVisibility( View.VISIBLE );
						} else {
							holder.more.setVisibility( View.VISIBLE );
							holder.errorView.setVisibility( View.GONE );
						}
					} else {
						holder.title.setVisibility( View.VISIBLE );
						holder.photo.setVisibility( View.VISIBLE );
						holder.details.setVisibility( View.VISIBLE );
						holder.more.setVisibility( View.GONE );
						holder.errorView.setVisibility( View.GONE );
						holder.name.setVisibility( View.VISIBLE );
						holder.position.setVisibility( View.VISIBLE );

						// Read and unread rows differ in background and colours; favourites get
						// the green line and green name in both, darker green when read. Other
						// names are orange, faded when read.
						if (CurrentItem.isRead) {
							row.setBackgroundResource( R.drawable.list_selector_light );
							// Favorite
							if (CurrentItem.isFavorite()) {
								holder.llFollowLine.setVisibility( View.VISIBLE );
								holder.llFollowLine.setBackgroundColor( colorReadGreen );
								holder.name.setTextColor( colorReadGreen );
							} else {
								holder.llFollowLine.setVisibility( View.GONE );
								holder.name.setTextColor( colorFadedOrange );
							}
							holder.title.setTextColor( colorGray );
							holder.details.setTextColor( colorDetailRead );
						} else {
							row.setBackgroundResource( R.drawable.list_selector_bg );
							// Favorite
							if (CurrentItem.isFavorite()) {
								holder.llFollowLine.setVisibility( View.VISIBLE );
								holder.llFollowLine.setBackgroundColor( colorGreen );
								holder.name.setTextColor( colorGreen );
							} else {
								holder.llFollowLine.setVisibility( View.GONE );
								holder.name.setTextColor( colorOrange );
							}
							holder.title.setTextColor( colorTitle );
							holder.details.setTextColor( colorDetail );
						}

						// Details URL
						if (holder.detailUrl != null && CurrentItem.DetailsUrl != null && CurrentItem.DetailsUrl.length() > 0) {
							holder.detailUrl.setText( Html.fromHtml( CurrentItem.DetailsUrl ) );
							holder.detailUrl.setVisibility( View.GONE );
						} else if (holder.detailUrl != null) {
							holder.detailUrl.setText( "" );
							holder.detailUrl.setVisibility( View.GONE );
						}
					}
					// Truncate Player Name if Needed
					holder.name.setMinWidth(0);
					// Resets width limits from an earlier bind, because setWidth below pins both
					// minimum and maximum and would otherwise carry over to a recycled row.
					holder.name.setMaxWidth(Integer.MAX_VALUE);
					final View view = row.findViewById(R.id.name_holder);
					// Widths are only known after layout, so the check runs on the next global
					// layout pass.
					view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Removed first so the check runs once per bind instead of on every
							// layout pass.
							view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							final int w = view.getWidth();
							final TextView name = (TextView)view.findViewById(R.id.text_player_name);
							final TextView pos = (TextView)view.findViewById(R.id.text_player_position);
							final int w1 = name.getWidth();
							final int w2 = pos.getWidth();
							// When name and position together are wider than their container, the
							// name is narrowed to the space left. For a 300 px container, a 220 px
							// name and a 120 px position, 340 > 300, so the name gets 180 px.
							if (w < w1 + w2) {
								name.setWidth(w - w2);
							}
						}
					});
				}
			}
				break;
			case TYPE_PREDICTION_NEWS_ITEM:
				// Check if We Have a View to reuse....
				if (row == null || ! (row.getTag() instanceof PredictionItemHolder )) {
					// If No View to reuse, then create a new View...
					LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
					row = inflater.inflate( R.layout.news_list_prediction_list_item, null );
					// The holder is kept in a field rather than a local, because lockUIAfterClick,
					// unlockUI, restoreUItoDefaultState, finalizePredictionItemUpdate and the
					// error handlers all work on it. Click, finalize and error-with-message code
					// first point it at the row of their own position.
					predictionItemHolder = new PredictionItemHolder();
					predictionItemHolder.mIvPlayerAvatar = (ImageView) row.findViewById( R.id.iv_player_photo );
					predictionItemHolder.mLLFollowLine = (LinearLayout) row.findViewById( R.id.ll_follow_line );
					predictionItemHolder.mTvPlayerName = (TextView) row.findViewById( R.id.text_player_name );
					predictionItemHolder.mTvPlayerPosition = (TextView) row.findViewById( R.id.text_player_position );
					predictionItemHolder.mTvPlayerPredictionTitle = (TextView)row.findViewById( R.id.prediction_title_tv );
					predictionItemHolder.mLlPlayerPredictionHigher = (LinearLayout) row.findViewById( R.id.prediction_bar_predict_higher_ll );
					predictionItemHolder.mIvPlayerPredictionHigher = (ImageView) row.findViewById( R.id.prediction_bar_higher_iv );
					predictionItemHolder.mTvPlayerPredictionHigher = (TextView) row.findViewById( R.id.prediction_bar_higher_tv );
					predictionItemHolder.mLlPlayerPredictionLower = (LinearLayout) row.findViewById( R.id.prediction_bar_predict_lower_ll );
					predictionItemHolder.mIvPlayerPredictionLower = (ImageView) row.findViewById( R.id.prediction_bar_lower_iv );
					predictionItemHolder.mTvPlayerPredictionLower = (TextView) row.findViewById( R.id.prediction_bar_lower_tv );
					predictionItemHolder.mLlPlayerPredictionValue = (LinearLayout) row.findViewById( R.id.ll_prediction_bar_value );
					predictionItemHolder.mTvPlayerPredictionValue = (TextView) row.findViewById( R.id.predict_value_tv );
					predictionItemHolder.mTvPlayerPredictionName = (TextView) row.findViewById( R.id.prediction_name_tv );
					predictionItemHolder.mTvPredictionReceived = (TextView)row.findViewById(R.id.tv_prediction_received);
					predictionItemHolder.mRlMain = (RelativeLayout) row.findViewById(R.id.rl_main);
					predictionItemHolder.mPbPrediction = (ProgressBar)row.findViewById(R.id.pb_prediction);
					row.setTag( predictionItemHolder );

				} else {
					predictionItemHolder = (PredictionItemHolder)row.getTag();
				}
				// A recycled holder may still be mapped to its old position. Dropping that entry
				// first means a finish for the old position finds no holder and skips the
				// animation, instead of animating the row now shown at the new position.
				mPredictionHolders.values().remove(predictionItemHolder);
				mPredictionHolders.put(position, predictionItemHolder);
				// Captured per bind so the click handlers act on this row even if the shared field
				// has since moved to another row.
				final PredictionItemHolder rowHolder = predictionItemHolder;

				// Player Photo
				if (CurrentItem.getNewsItemPrediction().playerImageUrl != null && !CurrentItem.getNewsItemPrediction().playerImageUrl.equals( "false" )) {
					imageLoader.displayImage( CurrentItem.getNewsItemPrediction().playerImageUrl, predictionItemHolder.mIvPlayerAvatar, options );
				} else {
					imageLoader.displayImage( "", predictionItemHolder.mIvPlayerAvatar, options );
				}

				predictionItemHolder.mTvPlayerName.setText(CurrentItem.getNewsItemPrediction().playerName);
				predictionItemHolder.mTvPlayerPosition.setText( CurrentItem.getNewsItemPrediction().position );
				predictionItemHolder.mTvPlayerPredictionTitle.setText( CurrentItem.getNewsItemPrediction().title );
				predictionItemHolder.mTvPlayerPredictionValue.setText( CurrentItem.getNewsItemPrediction().lines.predicted );
				predictionItemHolder.mTvPlayerPredictionName.setText( CurrentItem.getNewsItemPrediction().lines.name );

				// Favorite Lines Colorize
				if ("true".equals( CurrentItem.getNewsItemPrediction().isFavorite.toLowerCase() )) {
					// isFavorite is a string here and counts as a favourite when it equals "true"
					// ignoring case.
					predictionItemHolder.mLLFollowLine.setVisibility( View.VISIBLE );
					predictionItemHolder.mLLFollowLine.setBackgroundColor( colorGreen );
					predictionItemHolder.mTvPlayerName.setTextColor( colorGreen );
				} else {
					predictionItemHolder.mLLFollowLine.setVisibility( View.GONE );
					predictionItemHolder.mTvPlayerName.setTextColor( colorOrange );
				}

				// Higher tap: shows the chosen arrow and text, hides the other option, marks the
				// position in flight and locks the row before sending an "up" request.
				predictionItemHolder.mLlPlayerPredictionHigher.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						// Other binds may have moved the shared field, and lockUIAfterClick only
						// works on the field, so it is pointed back at this row first.
						predictionItemHolder = rowHolder;
						// Arrow
						predictionItemHolder.mIvPlayerPredictionHigher.setImageResource( R.drawable.predicted_higher_icon );
						// Predict Text
						predictionItemHolder.mTvPlayerPredictionHigher.setText( mContext.getString( R.string.predicted_higher_text ) );
						predictionItemHolder.mLlPlayerPredictionLower.setVisibility( LinearLayout.INVISIBLE );

						// Recorded before the request so that, if the row is rebound while the
						// request is pending, getView keeps it locked with the spinner shown.
						mPredictionsUpdateIds.add(position);
						predictionItemHolder.mPbPrediction.setVisibility(View.VISIBLE);
						lockUIAfterClick();

						if(sUpdatePredictionItemListener != null) {
							String key = "newslist/";
							// Key is "newslist/" followed by the current page number.
							key += String.valueOf(mCurrentNewsFeedPage) != null ? String.valueOf(mCurrentNewsFeedPage) : null;
							// Request carries the line type, direction, the sport read from shared
							// preferences in lower case, the player id, the key and the predicted
							// value; the position lets the owner call back with the result.
							sUpdatePredictionItemListener.onStartPredictionItemUpdate(new NewsListPredictionItem(CurrentItem.getNewsItemPrediction().lines.typeId, "up", SharedPreference.getData(mContext, "SPORT_ITEM").toLowerCase(), CurrentItem.getNewsItemPrediction().playerId, key, CurrentItem.getNewsItemPrediction().lines.predicted), position);
						}
					}
				} );

				// Lower tap mirrors the higher handler, with the lower arrow and text and
				// direction "down".
				predictionItemHolder.mLlPlayerPredictionLower.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						predictionItemHolder = rowHolder;
						// Arrow
						predictionItemHolder.mIvPlayerPredictionLower.setImageResource( R.drawable.predicted_lower_icon );
						// Predict Text
						predictionItemHolder.mTvPlayerPredictionLower.setText( mContext.getString( R.string.predicted_lower_text ) );
						predictionItemHolder.mLlPlayerPredictionHigher.setVisibility( LinearLayout.INVISIBLE );

						mPredictionsUpdateIds.add(position);
						predictionItemHolder.mPbPrediction.setVisibility(View.VISIBLE);
						lockUIAfterClick();

						if(sUpdatePredictionItemListener != null) {
							String key = "newslist/";
							key += String.valueOf(mCurrentNewsFeedPage) != null ? String.valueOf(mCurrentNewsFeedPage) : null;
							sUpdatePredictionItemListener.onStartPredictionItemUpdate(new NewsListPredictionItem(CurrentItem.getNewsItemPrediction().lines.typeId, "down", SharedPreference.getData(mContext, "SPORT_ITEM").toLowerCase(), CurrentItem.getNewsItemPrediction().playerId, key, CurrentItem.getNewsItemPrediction().lines.predicted), position);
						}
					}
				} );

				// Tapping the player name opens that player's profile, tagged with the source
				// "prediction within news feed".
				predictionItemHolder.mTvPlayerName.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.openUserProfile(mContext, CurrentItem.getNewsItemPrediction().playerId, CurrentItem.getNewsItemPrediction().playerName, "prediction within news feed");

					}
				} );

				// In-flight rows stay locked with the spinner. Any other row is fully reset,
				// because a recycled holder may still be slid out, showing "received" or
				// mid-animation from a finished prediction.
				if (mPredictionsUpdateIds.contains(position)) {
					predictionItemHolder.mPbPrediction.setVisibility(View.VISIBLE);
					lockUIAfterClick();
				}
				else {
					Log.d(TAG, "canceling animation for item at " + position);
					predictionItemHolder.mRlMain.clearAnimation();
					predictionItemHolder.mTvPredictionReceived.clearAnimation();
					predictionItemHolder.mRlMain.setVisibility(View.VISIBLE);
					predictionItemHolder.mTvPredictionReceived.setVisibility(View.GONE);
					restoreUItoDefaultState();

					predictionItemHolder.mPbPrediction.setVisibility(View.GONE);
					unlockUI();
				}

				break;

			case TYPE_ADS:

				// Same reuse rule as above, keyed on AdsItemHolder, for the ad row layout.
				if (row == null || ! (row.getTag() instanceof AdsItemHolder)) {
					// If No View to reuse, then create a new View...
					LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
					row = inflater.inflate( R.layout.list_flurry_ads_item, null);

					adsItemHolder = new AdsItemHolder();
					adsItemHolder.mLlAdsBanner = (LinearLayout)row.findViewById(R.id.ll_ad_container);
					adsItemHolder.mLlAdsMainData = (LinearLayout)row.findViewById(R.id.ll_ads_main_data);
					adsItemHolder.mTvAdsHeadline = (TextView)row.findViewById(R.id.tv_ads_headline);
					adsItemHolder.mTvAdsSummary = (TextView)row.findViewById(R.id.tv_ads_summary);
					adsItemHolder.mTvAdsCallToAction = (TextView)row.findViewById(R.id.tv_ads_call_to_action);
					adsItemHolder.mTvAdsBranding = (TextView)row.findViewById(R.id.tv_tv_ads_branding_title);
					adsItemHolder.mIvMainLogo = (ImageView)row.findViewById(R.id.iv_main_ads_image);
					adsItemHolder.mIvBrandingLogo = (ImageView)row.findViewById(R.id.iv_ads_branding_logo);
					adsItemHolder.mTvFlurryError = (TextView)row.findViewById(R.id.tv_flurry_error);
					row.setTag(adsItemHolder);
				} else {
					adsItemHolder = (AdsItemHolder)row.getTag();
				}

				// Providers are tried in a fixed order: Flurry, then MAX, then internal ads. Only
				// the first flag that is set is used.
				if(CurrentItem.isShowFlurryAd()) {

					adsItemHolder.mIvMainLogo.setVisibility(View.GONE);
					adsItemHolder.mLlAdsMainData.setVisibility(View.VISIBLE);

					final FlurryAdNative flurryAd = CurrentItem.getFlurryAdNative();

					if(flurryAd != null) {
						Log.d(TAG, "flurry ad at position " + position);
						showFlurryAds(flurryAd);
					} else {
						final int errorCode = CurrentItem.getFlurryAdErrorCode();
						// An error code of 0 or less shows nothing extra and leaves the row as set
						// just above.
						if (errorCode > 0) {
							showFlurryAdsError(errorCode);
						}
					}
				} else if(CurrentItem.isShowMaxAd()) {

					adsItemHolder.mIvMainLogo.setVisibility(View.GONE);
					adsItemHolder.mLlAdsMainData.setVisibility(View.GONE);

					MaxAd nativeAd = CurrentItem.getMaxAd();

					if(nativeAd != null) {
						Log.d(TAG, "MoPub(MAX) ad at position " + position);

						// The MAX ad is rendered into a freshly built native view each bind, using
						// a loader created for that ad's unit id.
						MaxNativeAdView maxNativeAdView = MaxAdsHelper.buildMaxNativeAdView(mContext);
						MaxNativeAdLoader maxNativeAdLoader = new MaxNativeAdLoader(nativeAd.getAdUnitId(), mContext);
						maxNativeAdLoader.render(maxNativeAdView, nativeAd);

						// A reused row that already holds three children loses the last one before
						// the new view is appended, so repeated binds do not keep growing the
						// container.
						if(adsItemHolder.mLlAdsBanner.getChildCount() == 3) {
							adsItemHolder.mLlAdsBanner.removeViewAt(2);
						}
						adsItemHolder.mLlAdsBanner.addView(maxNativeAdView);
					} else {
						Log.d(TAG, "MoPub(MAX) Ad native is null");
						String errorText = CurrentItem.getMaxNativeAdError();
						showApplovinAdsError(errorText);
					}
				} else if(CurrentItem.showInternalAds()) {

					adsItemHolder.mIvMainLogo.setVisibility(View.GONE);
					adsItemHolder.mLlAdsMainData.setVisibility(View.VISIBLE);
					final PLAdsItem nativeAd = CurrentItem.getPlAdsItem();

					// Internal ads show only when the helper allows them for this app; otherwise
					// the whole ad row collapses.
					if(nativeAd != null && adsHelper.canDisplayProAdsForCurrentAppId(nativeAd)) {
						Log.d(TAG, "internal ad with name " + nativeAd.getTitle() + " at position " + position);
						adsHelper.displayInternalAdsAsListItem(adsItemHolder, options, nativeAd);
					} else  {
						showListItem(false);
					}
				}


				break;
		}
		return row;
	}

	/**
	 * Prediction data wins over ad flags, so an item with both is shown as a prediction row; items
	 * with neither are plain news.
	 */
	private int getType(int position) {
		if(items.get(position).getNewsItemPrediction() != null) {
			return TYPE_PREDICTION_NEWS_ITEM;
		}
		if(items.get(position).isShowFlurryAd() || items.get(position).isShowMaxAd() || items.get(position).showInternalAds()) {
			return TYPE_ADS;
		}

		return TYPE_DEFAULT_NEWS_ITEM;
	}

	/**
	 * Also builds the internal ads helper from this activity, which internal-ad rows need. The
	 * logo tint of read items reads the activity's resources too.
	 */
	public void setActivity(AppCompatActivity activity) {
		this.mActivity = activity;
		adsHelper = new InternalAdsHelper(mActivity);
	}

	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}

	/**
	 * Read on each bind of the "more" row; a change shows only after the row is redrawn.
	 */
	public boolean isMoreRequestFailed() {
		return moreRequestFailed;
	}

	public void setMoreRequestFailed(boolean moreRequestFailed) {
		this.moreRequestFailed = moreRequestFailed;
	}


	/*
	Newsfeed prediction helper
	 */
	private void restoreUItoDefaultState() {
		// Puts the shared holder's buttons back to the unpicked arrows and texts and shows both
		// options, undoing what a click changed.
		predictionItemHolder.mPbPrediction.setVisibility(View.GONE);
		// Arrow
		predictionItemHolder.mIvPlayerPredictionHigher.setImageResource( R.drawable.predict_higher_btn );
		// Predict Text
		predictionItemHolder.mTvPlayerPredictionHigher.setText( mContext.getString( R.string.predict_higher_text ) );
		predictionItemHolder.mLlPlayerPredictionLower.setVisibility( LinearLayout.VISIBLE );
		predictionItemHolder.mIvPlayerPredictionLower.setImageResource( R.drawable.predict_lower_btn );
		// Predict Text
		predictionItemHolder.mTvPlayerPredictionLower.setText( mContext.getString(R.string.predict_lower_text ) );
		predictionItemHolder.mLlPlayerPredictionHigher.setVisibility( LinearLayout.VISIBLE );
	}

	/**
	 * Disables only the main layout of the holder the shared field points at, so callers set the
	 * field to the right row first.
	 */
	private void lockUIAfterClick() {
		predictionItemHolder.mRlMain.setEnabled(false);
	}

	private void unlockUI() {
		predictionItemHolder.mRlMain.setEnabled(true);
	}

	/**
	 * Called when a prediction request succeeds; the position comes from
	 * onStartPredictionItemUpdate. With animate true, the row slides out, "received" fades in, and
	 * the item is removed 500 ms after the fade ends. Otherwise removal is scheduled right away.
	 */
	public void finalizePredictionItemUpdate(final int position, boolean animate) {
		Log.d(TAG, "finalizePredictionItemUpdate for item at " + position);
		mPredictionsUpdateIds.remove(position);
		PredictionItemHolder rowHolder = mPredictionHolders.get(position);
		// No holder is bound to this position, typically because the row was reused for another
		// position, so there is nothing to animate and only the item is removed.
		if (rowHolder == null) {
			removeItemFromListWithDelay(position);
			return;
		}
		predictionItemHolder = rowHolder;
		predictionItemHolder.mPbPrediction.setVisibility(View.GONE);

		// Slides the main content out to the right and leaves it INVISIBLE, so the row keeps its
		// height while the "received" text shows.
		Animation outerAnim = AnimationUtils.makeOutAnimation(mContext, true);
		predictionItemHolder.mRlMain.startAnimation(outerAnim);
		predictionItemHolder.mRlMain.setVisibility(View.INVISIBLE);

		if(animate) {
			Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
			predictionItemHolder.mTvPredictionReceived.startAnimation(fadeInAnimation);
			predictionItemHolder.mTvPredictionReceived.setVisibility(View.VISIBLE);
			// The listener is attached right after the animation starts, before the next frame
			// draws it, so the end callback still fires and schedules the removal.
			fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					Log.d(TAG, "onAnimationStart");
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					removeItemFromListWithDelay(position);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		} else {
			Log.d(TAG, "Removing item without animation");
			removeItemFromListWithDelay(position);
		}
	}

	/**
	 * The Handler takes the looper of the calling thread, so this must be called on a thread with
	 * a looper. The item at the index is taken now and removed 500 ms later.
	 */
	private void removeItemFromListWithDelay(final int position) {
		// The item is taken now, so the later removal deletes this object even if items shift in
		// the meantime.
		final NewsListItem removedItem = items.get(position);
		// The callback runs once after the delay; its boolean return marks the message as handled.
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.d(TAG, "removing item at " + position + " position" );
				// items is the same list handed to ArrayAdapter, so removing here and then
				// notifying changes what the adapter shows.
				// Rows compare equal by Id, and ad and prediction rows all have Id 0, so the
				// taken row is found by identity.
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i) == removedItem) {
						items.remove(i);
						break;
					}
				}
				notifyDataSetChanged();
				return true;
			}
		}).sendEmptyMessageDelayed(0, DELAY_BEFORE_REMOVE_NEWS_ITEM);
	}

	/**
	 * Request failure: clears the in-flight mark and resets the row's buttons if it is still
	 * bound. The message toast shows whether or not the row is bound.
	 */
	public void handlePredictionItemError(int position, String message) {
		mPredictionsUpdateIds.remove(position);
		PredictionItemHolder rowHolder = mPredictionHolders.get(position);
		if (rowHolder != null) {
			predictionItemHolder = rowHolder;
			predictionItemHolder.mPbPrediction.setVisibility(View.GONE);
			unlockUI();
			restoreUItoDefaultState();
		}
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Unlike the error handler, it does not look up the row by position. It resets whatever holder
	 * the shared field points at last, from the latest bind, click or finalize.
	 */
	public void handlePredictionItemAlert(int position) {
		mPredictionsUpdateIds.remove(position);
		predictionItemHolder.mPbPrediction.setVisibility(View.GONE);
		unlockUI();
		restoreUItoDefaultState();
	}

	/**
	 * Copies each Flurry asset the ad has into its view and skips missing ones. The main image is
	 * shown only when the "secImage" asset exists.
	 */
	private void initFlurryNativeAdsLayout(FlurryAdNative ad, AdsItemHolder holder) {
		if(ad.getAsset("headline") != null)
			ad.getAsset("headline").loadAssetIntoView(holder.mTvAdsHeadline);

		if(ad.getAsset("summary") != null)
			ad.getAsset("summary").loadAssetIntoView(holder.mTvAdsSummary);

		if(ad.getAsset("callToAction") != null)
			ad.getAsset("callToAction").loadAssetIntoView(holder.mTvAdsCallToAction);

		if(ad.getAsset("secImage") != null) {
			holder.mIvMainLogo.setVisibility(View.VISIBLE);
			ad.getAsset("secImage").loadAssetIntoView(holder.mIvMainLogo);
		}

		if(ad.getAsset("secHqBrandingLogo") != null)
			ad.getAsset("secHqBrandingLogo").loadAssetIntoView(holder.mIvBrandingLogo);
	}

	/**
	 * With false, the ad row collapses to nothing; with true, the data and banner show together
	 * with the main image view.
	 */
	private void showListItem(boolean isShow) {
		int visibility;
		if (isShow) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}
		adsItemHolder.mLlAdsMainData.setVisibility(visibility);
		adsItemHolder.mLlAdsBanner.setVisibility(visibility);
		adsItemHolder.mIvMainLogo.setVisibility(visibility);
	}

	/**
	 * Shows only the error text in the banner.
	 */
	private void showFlurryErrorListItem(int error) {
		adsItemHolder.mLlAdsBanner.setVisibility(View.VISIBLE);
		adsItemHolder.mLlAdsMainData.setVisibility(View.GONE);
		adsItemHolder.mIvMainLogo.setVisibility(View.GONE);
		adsItemHolder.mTvFlurryError.setVisibility(View.VISIBLE);
		// The caller passes -1 when the ad was fetched but is not displayable, which gives the
		// generic message. A positive code is shown as the Flurry error number.
		String errorText = (error > 0) ? "Got error code " + error + " from Flurry" :
						"Not enough data to display the ads.";
		adsItemHolder.mTvFlurryError.setText(errorText);
	}

	/**
	 * Binds a fetched Flurry ad into the current ad row. When the ad cannot be displayed, it shows
	 * an error or collapses the row, depending on the error setting.
	 */
	public void showFlurryAds(FlurryAdNative ad) {
		// The banner is registered as the tracking view even when the ad then turns out not to be
		// displayable.
		ad.setTrackingView(adsItemHolder.mLlAdsBanner);
		if(FLurryAdsHelper.isAdsAvailableToDisplay(ad)) {
			initFlurryNativeAdsLayout(ad, adsItemHolder);
			showListItem(true);
		} else {
			Log.d(TAG, "flurry fetched but not available");
			boolean showErrors = SharedPreference.getBooleanData(mContext, SharedPreference.SHOW_ADS_ERRORS);
			if(showErrors) {
				showFlurryErrorListItem(-1);
			} else {
				showListItem(false);
			}
		}
	}

	/**
	 * With the show-errors setting on, shows the MAX error text, prefixed "Applovin: ", in the
	 * banner; otherwise the row collapses.
	 */
	private void showApplovinAdsError(String errorDescription) {
		boolean showErrors = SharedPreference.getBooleanData(mContext, SharedPreference.SHOW_ADS_ERRORS);
		if(showErrors) {
			adsItemHolder.mLlAdsBanner.setVisibility(View.VISIBLE);
			adsItemHolder.mLlAdsMainData.setVisibility(View.GONE);
			adsItemHolder.mIvMainLogo.setVisibility(View.GONE);
			adsItemHolder.mTvFlurryError.setVisibility(View.VISIBLE);
			String errorText = "Applovin: " + errorDescription;
			adsItemHolder.mTvFlurryError.setText(errorText);
		} else {
			showListItem(false);
		}
	}

	/**
	 * Same choice for a Flurry load error code: with the setting on, the error item shows;
	 * otherwise the row collapses.
	 */
	public void showFlurryAdsError(int error) {
		boolean showErrors = SharedPreference.getBooleanData(mContext, SharedPreference.SHOW_ADS_ERRORS);
		if(showErrors) {
			showFlurryErrorListItem(error);
		} else {
			showListItem(false);
		}
	}

	/**
	 * Views of a prediction row, kept as the row's tag and also mapped by position in
	 * mPredictionHolders so the result handlers can find the row.
	 */
	public static class PredictionItemHolder
	{
		public ImageView mIvPlayerAvatar;
		public TextView mTvPlayerName;
		public TextView mTvPlayerPosition;
		public LinearLayout mLLFollowLine;
		public TextView mTvPlayerPredictionTitle;
		public LinearLayout mLlPlayerPredictionHigher;
		public ImageView mIvPlayerPredictionHigher;
		public TextView mTvPlayerPredictionHigher;
		public LinearLayout mLlPlayerPredictionLower;
		public ImageView mIvPlayerPredictionLower;
		public TextView mTvPlayerPredictionLower;
		public LinearLayout mLlPlayerPredictionValue;
		public TextView mTvPlayerPredictionValue;
		public TextView mTvPlayerPredictionName;
		public TextView mTvPredictionReceived;
		public RelativeLayout mRlMain;
		public ProgressBar mPbPrediction;
	}
}
