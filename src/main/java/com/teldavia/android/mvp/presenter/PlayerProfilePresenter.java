/*
 * Drives the player profile screen. Its load and follow methods record the request type, tell the
 * view state that work has started, and send a request through PlayerlineService, passing this
 * presenter along; the @Subscribe handlers then take the result events and update the view.
 * mUserProfile is the shared state: it is set by onPlayerProfileLoaded or by setProfile, and many
 * methods read mUserProfile.data, so a profile must be in place before news loading, follow
 * toggling, link handling, tracking or comment navigation. The handle methods share one pattern:
 * return if the URL is null, track an event, then open InternalBrowser with the URL and a label.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.db.PlayerLineDatabaseAdapter;
import com.teldavia.android.eventbus.PlayerProfileLoaded;
import com.teldavia.android.eventbus.PlayerProfileNewsLoaded;
import com.teldavia.android.eventbus.follow.AddedFollowedPlayerEvent;
import com.teldavia.android.eventbus.follow.RemovedFollowedPlayerEvent;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.model.player.Player;
import com.teldavia.android.model.user.UserProfile;
import com.teldavia.android.model.user.UserProfileData;
import com.teldavia.android.mvp.utils.RequestType;
import com.teldavia.android.mvp.view.PlayerProfileView;
import com.teldavia.android.ui.activity.InternalBrowser;
import com.teldavia.android.utils.LoginUtils;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlayerProfilePresenter extends BaseItemPresenter<PlayerProfileView> {

    private static String TAG = "PlayerProfilePresenter";
    /**
     * Page index sent by loadPlayerNews. It starts at 0 and rises by one after each news result
     * that has items, so the first call asks for "0" and, after that succeeds, the next asks for
     * "1".
     */
    private int newsPage = 0;
    /**
     * Null until a profile event with data arrives or setProfile is called; most methods below
     * dereference its data field.
     */
    private UserProfile mUserProfile;
    /**
     * Used only to store the loaded player as a recent player; it is opened and closed around each
     * write.
     */
    private PlayerLineDatabaseAdapter mDbAdapter;

    public PlayerProfilePresenter(Context context) {
        super(context);
        mDbAdapter = new PlayerLineDatabaseAdapter(context);
    }

    public void loadPlayerProfile(String playerId) {
        // The request type goes into the inherited mCurrentRequest field before the call, so it
        // names the request now in flight.
        mCurrentRequest = RequestType.PLAYER_PROFILE;
        getViewState().startLoadPlayerProfile();
        // The result is handled by onPlayerProfileLoaded when a PlayerProfileLoaded event is
        // posted.
        PlayerlineService.getPlayerProfile(mContext, playerId, this);
    }

    public void loadPlayerNews() {
        mCurrentRequest = RequestType.PLAYER_NEWS;
        getViewState().startLoadPlayerNews();
        // Needs mUserProfile to be loaded first, because the player id comes from it. The current
        // newsPage is sent as a string.
        PlayerlineService.getPlayerProfileNews(mContext, mUserProfile.data.playerId, String.valueOf(newsPage), this);
    }

    public void followUnfollowPlayer() {
        if (!LoginUtils.isLoggedIn(mContext)) {
            getViewState().askToLogin();
            return;
        }

        // isFavorite must be non-null here. Only the exact text "True" counts as followed, so
        // "true" or any other value sends a follow request instead.
        boolean isFollow = mUserProfile.data.isFavorite.equals("True");
        mCurrentRequest = isFollow ? RequestType.UNFOLLOW : RequestType.FOLLOW;
        // The view is told which way the toggle goes, because isFollow true means an unfollow is
        // in progress.
        getViewState().startFollowUnfollow(isFollow);
        if (isFollow) {
            // send request to unfollow
            PlayerlineService.removeFollowedPlayer(mContext, mUserProfile.data.playerId, this);
        } else {
            // send request to follow player
            PlayerlineService.addFollowedPlayer(mContext, mUserProfile.data.playerId, this);
        }

    }

    public int getNewsPage() {
        return newsPage;
    }

    public void setNewsPage(int newsPage) {
        this.newsPage = newsPage;
    }

    public UserProfile getProfile() {
        return mUserProfile;
    }

    public UserProfileData getProfileData() {
        return mUserProfile.data;
    }

    public void setProfile(UserProfile profile) {
        mUserProfile = profile;
    }

    public void onCommentGroupClick(ArrayList<CommentItem> newsComments, final String newsItemId) {

        // Builds the pager list from the comments' news items, filling the player fields from the
        // loaded profile, and then opens the pager with the clicked newsItemId.
        ArrayList<NewsListItem> listNewsForViewPager = new ArrayList<NewsListItem>();
        for (CommentItem comment : newsComments) {
            NewsListItem n = null;
            // Comments with a null news id or the id "0" have no news item and are skipped.
            if (comment.newsItemId != null && !"0".equals(comment.newsItemId)) {
                n = new NewsListItem();
                // The id is parsed as a long, so a non-numeric id throws NumberFormatException.
                n.Id = Long.parseLong(comment.newsItemId);
                n.ID = comment.newsItemId;
                n.ItemID = mUserProfile.data.playerId;
                n.timePst = comment.newsItemCreatedDate;
                n.Name = mUserProfile.data.playerName;
                n.title = comment.newsItemTitle;
                n.Position = mUserProfile.data.position;
                n.imageUrl = mUserProfile.data.imageUrl;
                // Skips an item equal, by NewsListItem's own equals, to one already in the list,
                // so several comments on the same news item do not add repeats.
                if (!listNewsForViewPager.contains(n)) {
                    listNewsForViewPager.add(n);
                }
            }
        }

        Utils.openNewsViewPager(mContext, listNewsForViewPager, mUserProfile.data.playerId, newsItemId, null, true);
    }

    public void handleYoutube() {
        // A missing URL makes the call a no-op: nothing is tracked and no browser opens.
        // handleTwitter, handleArticles, handleBio and handleBlogs below follow the same steps
        // with their own field, event name and label.
        if (mUserProfile.data.youtubeUrl == null) {
            return;
        }
        trackEvent("PlayerVideos");
        Intent openTwitterIntent = new Intent(mContext, InternalBrowser.class);
        openTwitterIntent.putExtra("arg_url", mUserProfile.data.youtubeUrl);
        openTwitterIntent.putExtra("arg_resource_name", mContext.getString(R.string.profile_youtube_label));
        mContext.startActivity(openTwitterIntent);
    }

    public void handleTwitter() {
        if (mUserProfile.data.twitter == null) {
            return;
        }
        trackEvent("PlayerTweets");
        Intent openTwitterIntent = new Intent(mContext, InternalBrowser.class);
        openTwitterIntent.putExtra("arg_url", mUserProfile.data.twitter);
        openTwitterIntent.putExtra("arg_resource_name", mContext.getString(R.string.profile_twitter_label));
        mContext.startActivity(openTwitterIntent);
    }

    public void handleArticles() {
        if (mUserProfile.data.googleNews == null) {
            return;
        }
        trackEvent("PlayerRecentArticles");
        Intent openTwitterIntent = new Intent(mContext, InternalBrowser.class);
        openTwitterIntent.putExtra("arg_url", mUserProfile.data.googleNews);
        openTwitterIntent.putExtra("arg_resource_name", mContext.getString(R.string.profile_google_article_label));
        mContext.startActivity(openTwitterIntent);
    }

    public void handleBio() {
        if (mUserProfile.data.wikipediaBiography == null) {
            return;
        }
        trackEvent("PlayerBio");
        Intent openTwitterIntent = new Intent(mContext, InternalBrowser.class);
        openTwitterIntent.putExtra("arg_url", mUserProfile.data.wikipediaBiography);
        openTwitterIntent.putExtra("arg_resource_name", mContext.getString(R.string.profile_wikipedia_label));
        mContext.startActivity(openTwitterIntent);
    }

    public void handleBlogs() {
        if (mUserProfile.data.blog == null) {
            return;
        }
        trackEvent("PlayerBlogs");
        Intent openTwitterIntent = new Intent(mContext, InternalBrowser.class);
        openTwitterIntent.putExtra("arg_url", mUserProfile.data.blog);
        openTwitterIntent.putExtra("arg_resource_name", mContext.getString(R.string.profile_blog_label));
        mContext.startActivity(openTwitterIntent);
    }

    public void handleStats() {
        if (mUserProfile.data.statsUrl == null) {
            return;
        }
        trackEvent("PlayerWeeklyStats");
        // An empty statsUrl passes the null check above, so the PlayerWeeklyStats event is still
        // tracked, but a stats_link_na toast is shown instead of opening the browser.
        if (mUserProfile.data.statsUrl != null && !mUserProfile.data.statsUrl.equals("")) {
            Intent openTwitterIntent = new Intent(mContext, InternalBrowser.class);
            openTwitterIntent.putExtra("arg_url", mUserProfile.data.statsUrl);
            openTwitterIntent.putExtra("arg_resource_name", mContext.getString(R.string.profile_weekly_label));
            mContext.startActivity(openTwitterIntent);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.stats_link_na), Toast.LENGTH_SHORT).show();
        }
    }

    public void trackContentView(String category) {
        // Builds a new tracker on each call and sends the player id and name with the given
        // category.
        PLTrackingHelper mTracker = new PLTrackingHelper(mContext);
        Map<String, String> params = new HashMap();
        params.put("id", mUserProfile.data.playerId);
        params.put("playerName", mUserProfile.data.playerName);
        mTracker.trackContentView(category, params);
    }

    public void trackEvent(String action) {
        PLTrackingHelper mTracker = new PLTrackingHelper(mContext);
        Map<String, String> params = new HashMap();
        params.put("id", mUserProfile.data.playerId);
        params.put("label", mUserProfile.data.playerName);

        // The player id is parsed with Long.valueOf, so it must be numeric; "123" is sent as 123L,
        // and a non-numeric id throws NumberFormatException.
        mTracker.trackEvent(action, "Player", mUserProfile.data.playerName, Long.valueOf(mUserProfile.data.playerId), params);
    }

    public void handleChangeNotificationsState(boolean state) {
        // Notification changes are limited to Pro users. Anyone else gets the Pro dialog and
        // nothing is changed.
        if (!ConfigManager.getInstance().getProConfig().isPro()) {
            getViewState().showProRequiredDialog();
            return;
        }

        if (state) {
            // enablePlayerNotifications and disablePlayerNotifications are inherited and receive
            // the loaded player's id.
            enablePlayerNotifications(mUserProfile.data.playerId);
        } else {
            disablePlayerNotifications(mUserProfile.data.playerId);
        }
    }

    @Subscribe
    public void onPlayerProfileLoaded(PlayerProfileLoaded eventBus) {
        UserProfile profile = eventBus.getPlayerProfile();

        // An event with no profile or no data is ignored. The previous profile stays, and the view
        // is not told anything.
        if (profile != null && profile.data != null) {
            mUserProfile = profile;
            // save in db recent player
            mDbAdapter.open();
            // Records the player as recent under the sport stored at "SPORT_ITEM", so it shows up
            // in that sport's recent list.
            mDbAdapter.addRecentPlayer(new Player(mUserProfile.data.playerId, mUserProfile.data.playerName, mUserProfile.data.position),
                    SharedPreference.getData(mContext, "SPORT_ITEM"));
            mDbAdapter.close();

            getViewState().successLoadPlayerProfile();
        }
    }

    @Subscribe
    public void onPlayerNewsLoaded(PlayerProfileNewsLoaded eventBus) {
        // The page advances only when items came back. A null result leaves newsPage unchanged, so
        // the next load asks for the same page again.
        if (eventBus.getPlayerProfileNewsData() != null && eventBus.getPlayerProfileNewsData().getNewsListItems() != null) {
            newsPage = newsPage + 1;
            getViewState().successLoadPlayerNews(eventBus.getPlayerProfileNewsData().getNewsListItems());
        }
    }

    @Subscribe
    public void onFollowedPlayer(AddedFollowedPlayerEvent eventBus) {
        // Only a non-null, successful response reaches the view; a failed response gets no view
        // call here.
        if (eventBus.getResponse() != null && eventBus.getResponse().success) {
            getViewState().successFollowUnfollow(true);
        }
    }

    @Subscribe
    public void onUnfollowedPlayer(RemovedFollowedPlayerEvent eventBus) {
        // Same success check as onFollowedPlayer, reporting false for the unfollow.
        if (eventBus.getResponse() != null && eventBus.getResponse().success) {
            getViewState().successFollowUnfollow(false);
        }
    }

}
