/*
 * Shows the players the user follows for the selected sport, lets the user select rows for
 * removal, and lets the user switch notifications per player. The activity is the view for
 * FollowedPlayersPresenter: lifecycle, menu, back and click events are forwarded to the presenter,
 * which reports progress, results, the empty state and errors through the FollowedPlayersView
 * callbacks. The presenter owns the player list, the edit-mode flag and the checked-item map keyed
 * by list position. The inner FavoriteAdapter reads all three on every render and also tracks
 * player ids whose notification change is still pending. onCreate looks up the views that onStart
 * and the callbacks write to, so it must run first.
 */
package com.teldavia.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.flurry.android.FlurryAgent;
import com.google.common.eventbus.Subscribe;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.UserLoggedOutEvent;
import com.teldavia.android.listener.EnableDisableNotification;
import com.teldavia.android.model.followed.FollowedPlayer;
import com.teldavia.android.mvp.presenter.FollowedPlayersPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.FollowedPlayersView;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.ui.dialog.ProRequiredDialog;
import com.teldavia.android.ui.view.MyCustomSwitch;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.ads.FlurryHelper;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The Class FavoriteActivity.
 */
public class FavoriteActivity extends DrawerActivity implements EnableDisableNotification, NetworkErrorDialog
    .OnNetworkErrorDialogActionsPerformed, IPlayerLineView,
                                                                AdapterView.OnItemClickListener, FollowedPlayersView {


    private static final String TAG = FavoriteActivity.class.getSimpleName();

    /**
     * listView.
     */
    private ListView listView;

    /**
     * The favorite adapter.
     */
    private FavoriteAdapter favoriteAdapter;

    /**
     * The selection type.
     */
    private String selectedType;

    private ImageLoader imageLoader;

    /**
     * Format pattern for the toolbar title, read from resources in onCreate and filled with the
     * current player count on every title update.
     */
    private String followedPlayers;

    private ProgressBar progressBar;

    private Button mBtnFindPlayerToFollow;

    /**
     * Captured in onCreateOptionsMenu and null until the options menu is first created, which
     * successLoadFollowedPlayers checks before touching it.
     */
    private Menu mMenu;

    private TextView mTvEmpty;

    private LinearLayout mLlEmpty;

    /**
     * Bound through the presenters binder using provideFollowedPlayersPresenter; onCreate reads it
     * right after super.onCreate, so it must be set by then.
     */
    @InjectPresenter
    FollowedPlayersPresenter presenter;


    @Override protected void onStart() {
        super.onStart();

        presenter.onStart();

        FlurryAgent.onStartSession(this, "FLURRY_API_KEY_PLACEHOLDER");
        // A stored value of "nothing" falls back to NFL; the resulting sport fills the empty-state
        // text and the tracking parameter.
        selectedType = SharedPreference.getData(this, "SPORT_ITEM");
        if (selectedType.equals("nothing")) {
            selectedType = "NFL";
        }
        mTvEmpty.setText(String.format(getString(R.string.no_favorites), selectedType));


        PLTrackingHelper trackingHelper = new PLTrackingHelper(this);
        Map<String, String> trackingParams = new HashMap<>();
        trackingParams.put("sport", selectedType);
        trackingHelper.trackContentView("FollowedPlayers", trackingParams);

        // Reloads on every start, so returning from another screen refreshes the list; results
        // arrive through the view callbacks below.
        presenter.loadFollowedPlayers();
    }

    /*
    * On create method.
    * */
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.favorite_activity);

        listView = (ListView) findViewById(R.id.favorite_player_list);
        setSupportActionBar(toolbar);
        // This adapter is not attached to the list here; successLoadFollowedPlayers replaces it
        // with a fresh one and attaches that.
        favoriteAdapter = new FavoriteAdapter();
        followedPlayers = getString(R.string.following_sport);

        // Uses any list the presenter already holds, or 0 when the list is null; for example, a
        // held list of 4 players fills the pattern with 4.
        setToolbarTitle(String.format(followedPlayers, presenter.getPlayers() != null ? presenter.getPlayers()
            .size() : 0));

        // The spinner inherited from the base screen has no role here and is hidden.
        newsTypeSpinner.setVisibility(View.GONE);
        mTvEmpty = (TextView) findViewById(R.id.empty);
        mLlEmpty = (LinearLayout) findViewById(R.id.ll_empty_container);
        progressBar = (ProgressBar) findViewById(R.id.pbFollowing);
        mBtnFindPlayerToFollow = (Button) findViewById(R.id.btn_find_player_to_follow);

        imageLoader = ImageLoader.getInstance();

        // Lets focusable children inside rows, such as the notification switch, take focus.
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(this);
        // The activity itself handles the button in onClick, which dispatches on the view id.
        mBtnFindPlayerToFollow.setOnClickListener(this);
    }

    @ProvidePresenter FollowedPlayersPresenter provideFollowedPlayersPresenter() {
        return new FollowedPlayersPresenter(this);
    }

    /*
    * It populates the options menu.
    * */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.discard, menu);

        // Kept so successLoadFollowedPlayers can adjust the buttons directly.
        mMenu = menu;

        return super.onCreateOptionsMenu(menu);

    }

    /*
    * Event Handler when any option clicked.
    * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_add:
                presenter.add();
                break;

            case R.id.action_discard:
                presenter.removePlayers();
                break;

            // Edit toggles the presenter's edit mode. Every row is then redrawn so its icon
            // switches between the photo and a check box.
            case R.id.action_edit:
                presenter.edit();
                FlurryHelper.logFlurryEvent("FollowPlayer", null, "menuItemEdit");
                favoriteAdapter.notifyDataSetChanged();
                break;

            default:
                return super.onOptionsItemSelected(item);

        }
        // Returning true marks the handled items as consumed so the superclass does not process
        // them as well.
        return true;
    }

    @Override public void onStop() {
        super.onStop();

        // Mirrors onStart: the presenter is stopped and the analytics session started there is
        // ended.
        presenter.onStop();
        FlurryAgent.onEndSession(this);

    }


    /**
     * Runs after every supportInvalidateOptionsMenu call, so button visibility always follows the
     * current list and selection.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setupMenuButtons(menu);
        return true;
    }

    /**
     * Called by a row's switch listener for pro users; the presenter reports the outcome through
     * successEnableDisableNotifications or failedApiRequest.
     */
    public void onEnabledDisabledNotifications (boolean isEnabled, String playerId) {
        presenter.enableDisableNotifications(isEnabled, playerId);
    }

    /**
     * Only the find-player button is handled. REORDER_TO_FRONT brings an existing players screen
     * forward instead of stacking a new one.
     */
    @Override public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_find_player_to_follow:
                Intent intent = new Intent(FavoriteActivity.this, PlayersScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
        }

    }

    @Override public void onRetryClicked() {
        presenter.retryLastFailedRequest();
    }

    /**
     * Attaches the dialog's message as extra info before starting the inherited feedback flow.
     */
    @Override public void onSendFeedbackClicked(String message) {
        setZendeskFeedbackAdditionalInfo(message);
        onSendFeedback();
    }

    /**
     * Opening a profile first clears the selection so no rows stay checked. The extras pass the
     * player's id and name, the fixed source value 14 and the referrer "following".
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        presenter.getCheckedItems().clear();
        favoriteAdapter.notifyDataSetChanged();

        FollowedPlayer player = presenter.getPlayers().get(position);

        Intent intent = new Intent(FavoriteActivity.this,
             PlayerProfileItemActivity.class);
        intent.putExtra("FROM_ACTIVITY", 14);
        intent.putExtra("SELECTED_PLAYER_ITEM", player.getId());
        intent.putExtra("SELECTED_PLAYER_NAME", player.getName());
        intent.putExtra("arg_referer", "following");
        startActivity(intent);
    }

    /**
     * Back cancels a selection before leaving. With one or more checked rows it leaves edit mode,
     * clears the checks and rebuilds the menu. With none checked, even in edit mode, it closes the
     * screen.
     */
    @Override public void onBackPressed() {
        if (presenter.getCheckedItems().size() > 0) {
            presenter.setEditMode(false);
            presenter.getCheckedItems().clear();
            favoriteAdapter.notifyDataSetChanged();
            supportInvalidateOptionsMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Three states: with players and nothing checked only edit shows; with players and at least
     * one check only discard shows; with a null or empty list only add shows. For example, 5
     * players with 2 checked leave discard as the only visible button.
     */
    private void setupMenuButtons(Menu menu) {
        if (presenter.getPlayers() != null && !presenter.getPlayers().isEmpty()) {
            MenuItem itemAdd = menu.findItem(R.id.action_add);
            itemAdd.setVisible(false);

            if (presenter.getCheckedItems().size() == 0) {
                MenuItem itemDiscard = menu.findItem(R.id.action_discard);
                itemDiscard.setVisible(false);

                MenuItem itemEdit = menu.findItem(R.id.action_edit);
                itemEdit.setVisible(true);
            } else {
                MenuItem itemEdit = menu.findItem(R.id.action_edit);
                itemEdit.setVisible(false);

                MenuItem itemDiscard = menu.findItem(R.id.action_discard);
                itemDiscard.setVisible(true);
            }
        } else {
            MenuItem itemAdd = menu.findItem(R.id.action_add);
            itemAdd.setVisible(true);

            MenuItem itemDiscard = menu.findItem(R.id.action_discard);
            itemDiscard.setVisible(false);

            MenuItem itemEdit = menu.findItem(R.id.action_edit);
            itemEdit.setVisible(false);
        }
    }

    /**
     * hideProgress reverses both of these changes.
     */
    @Override public void startLoadFollowedPlayers() {
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * No screen-wide change is needed here, because the row has already swapped its switch for a
     * progress bar.
     */
    @Override public void startEnableDisableNotifications() {

    }

    /**
     * Any failure first drops every pending notification marker, so rows stop showing progress
     * bars and redraw their switches from each player's stored flag.
     */
    @Override public void failedApiRequest(ErrorType errorType, BaseServerEvent event) {
        if (favoriteAdapter.hasPendingUpdateRequests()) {
            favoriteAdapter.completeAllPendingUpdateRequests();
        }

        // Network and timeout errors open the retry dialog, and server errors and alerts go to the
        // inherited handlers. The casts require the event class to match the error type. Any other
        // error type gets no message.
        switch (errorType) {
            case NO_INTERNET:
            case CONNECTION_TIMEOUT:
                showNetworkErrorDialog((NetworkErrorEvent) event);
                break;
            case SERVER_ERROR:
                handleServerError((NetworkErrorEvent) event);
                break;
            case SERVER_ALERT:
                handleServerAlert((ServerAlertEvent) event);
                break;
        }
    }

    /**
     * Hides the empty state, updates the count and installs a new adapter. The new adapter reads
     * the presenter's current players and starts with no pending switch markers.
     */
    @Override public void successLoadFollowedPlayers() {
        mLlEmpty.setVisibility(View.GONE);
        setToolbarTitle(String.format(followedPlayers, presenter.getPlayers().size()));

        supportInvalidateOptionsMenu();
        favoriteAdapter = new FavoriteAdapter();
        listView.setAdapter(favoriteAdapter);
        // The menu is adjusted directly only if it already exists; otherwise onPrepareOptionsMenu
        // sets it up when it is created.
        if (mMenu != null) {
            Log.d(TAG, "menu not null");
            setupMenuButtons(mMenu);
            setToolbarTitle(String.format(followedPlayers, presenter.getPlayers() != null ?
                presenter.getPlayers().size(): 0));
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * The title shows 0 and the empty container replaces the list. The menu rebuild then leaves
     * only the add button visible.
     */
    @Override public void emptyFollowedPlayers() {
        setToolbarTitle(String.format(followedPlayers, 0));
        supportInvalidateOptionsMenu();
        mLlEmpty.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override public void onRemovedPlayers() {
        hideProgressDialog();
    }

    /**
     * A blocking dialog covers the removal until onRemovedPlayers hides it.
     */
    @Override public void startRemovePlayers() {
        showProgressDialog("", getString(R.string.dm_remove_favorite));
    }

    /**
     * Reads the count from the presenter's list at the time of the call, so the title shows
     * however many players that list still holds.
     */
    @Override public void onFinilizedRemovingPlayers() {
        setToolbarTitle(String.format(followedPlayers, presenter.getPlayers().size()));
    }

    /**
     * Posted to the UI thread because it changes the player model and redraws the adapter. It sets
     * the flag on the first player with the matching id, clears that id's pending marker, and
     * redraws so the row shows its switch again.
     */
    @Override public void successEnableDisableNotifications(final boolean isEnabled, final String playerId) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                for (FollowedPlayer player : presenter.getPlayers()) {
                    if (player.getId().equals(playerId)) {
                        player.setNotifications(isEnabled);
                        break;
                    }
                }

                favoriteAdapter.completeItemNotificationStateUpdating(playerId);
                favoriteAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Handler for the logout event from the event bus; it closes this screen.
     */
    @Subscribe
    public void onUserLoggedOut(UserLoggedOutEvent event) {
        Log.d(TAG, "onUserLoggedOut");
        finish();

    }

    /**
     * The Class FavoriteAdapter.
     */
    public class FavoriteAdapter extends BaseAdapter {

        /**
         * Ids of players whose notification change has been sent but not yet confirmed; rows for
         * these ids show a progress bar instead of the switch. A player toggled twice still has
         * one entry.
         */
        private Set<String> mNotificationsUpdatePlayerIds = new HashSet<>();


        /**
         * The inflater.
         */
        private LayoutInflater inflater;

        public FavoriteAdapter() {
            this.inflater = LayoutInflater.from(FavoriteActivity.this);
        }

        /*
        * Count of the list items.
        * */
        @Override
        public int getCount() {
            // A null player list counts as empty.
            return presenter.getPlayers() == null ? 0 : presenter.getPlayers().size();
        }

        @Override
        public Object getItem(int position) {
            return presenter.getPlayers().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        /**
         * Together with getItemViewType, every position is its own view type, so a recycled row is
         * only reused for the same position.
         */
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final FollowedPlayer player = (FollowedPlayer) getItem(position);

            ItemHolder viewHolder;
            // New rows inflate the layout and look up their children once; the holder is stored as
            // the tag below so recycled rows can reuse it.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.favorites_item, null);

                viewHolder = new ItemHolder();

                viewHolder.icon = (ImageView) convertView.findViewById(R.id.player_image);
                viewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
                viewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
                viewHolder.mSwitchNotifications = (MyCustomSwitch) convertView.findViewById(R.id.switch_notifications);
                viewHolder.mSwitchProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_switch);
                viewHolder.mLlNotificationSection = (LinearLayout) convertView.findViewById(R.id.ll_notification_section);

            } else {

                viewHolder = (ItemHolder) convertView.getTag();

            }

            viewHolder.text1.setText(player.getName());
            viewHolder.text2.setText(player.getPosition());
            updateNotificationItemState(viewHolder, player.getId(), player);

            // Unchecked rows show an empty check box in edit mode and the player's photo
            // otherwise; checked rows always show the green check. Checks are keyed by list
            // position.
            if (presenter.getCheckedItems().get(position) == null) {
                if (presenter.isEditMode()) {
                    viewHolder.icon.setBackgroundResource(R.drawable.bg_check);
                    viewHolder.icon.setImageResource(R.drawable.ic_checked);
                } else {
                    viewHolder.icon.setBackgroundResource(0);
                    // A null image URL or the literal "false" clears the icon.
                    if (player.getImageUrl() != null && !player.getImageUrl().equals("false")) {
                        imageLoader.displayImage(player.getImageUrl(), viewHolder.icon,
                                 options);
                    } else {
                        // Cancelling any pending load stops an earlier image from appearing on
                        // this view after it is cleared.
                        imageLoader.cancelDisplayTask(viewHolder.icon);
                        viewHolder.icon.setImageDrawable(null);
                    }
                }
            } else {
                viewHolder.icon.setBackgroundResource(R.drawable.bg_check);
                viewHolder.icon.setImageResource(R.drawable.ic_checked_green);
            }

            // In edit mode, a tap toggles this position in the checked map, storing the player id,
            // and rebuilds the menu so edit and discard swap. Outside edit mode, a tap reloads the
            // photo.
            viewHolder.icon.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {

                    ImageView favIcon = (ImageView) v;
                    if (presenter.isEditMode()) {
                        if (presenter.getCheckedItems().get(position) == null) {
                            favIcon.setBackgroundResource(R.drawable.bg_check);
                            favIcon.setImageResource(R.drawable.ic_checked_green);
                            presenter.getCheckedItems().put(position, player.getId());
                        } else {
                            favIcon.setBackgroundResource(R.drawable.bg_check);
                            favIcon.setImageResource(R.drawable.ic_checked);
                            presenter.getCheckedItems().delete(position);
                        }
                        supportInvalidateOptionsMenu();
                    } else {
                        imageLoader.displayImage(player.getImageUrl(),
                            favIcon, options);
                    }

                }
            });

            convertView.setTag(viewHolder);

            return convertView;
        }

        /**
         * A pending id shows the progress bar. Otherwise the switch takes the player's stored flag
         * and is set with false as its second argument, the same form the listener uses for
         * changes made in code.
         */
        private void updateNotificationItemState(final ItemHolder viewHolder, final String playerId,
            final FollowedPlayer player) {
            if (mNotificationsUpdatePlayerIds.contains(playerId)) {
                viewHolder.mSwitchNotifications.setVisibility(View.GONE);
                viewHolder.mSwitchProgressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mSwitchNotifications.setChecked(player.isNotifications(), false);
                viewHolder.mSwitchNotifications.setVisibility(View.VISIBLE);
                viewHolder.mSwitchProgressBar.setVisibility(View.GONE);
            }

            // A new listener is attached on every bind so it captures this row's player and
            // holder.
            viewHolder.mSwitchNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isSwitchedOn) {

                    // Only pro users can change notifications. The presenter gets the switch's new
                    // state, the row swaps to a progress bar, and the id stays pending until
                    // success or failure clears it.
                    if (ConfigManager.getInstance().getProConfig().isPro()) {
                        onEnabledDisabledNotifications(viewHolder.mSwitchNotifications.isChecked(), playerId);

                        compoundButton.setVisibility(View.GONE);
                        viewHolder.mSwitchProgressBar.setVisibility(View.VISIBLE);

                        mNotificationsUpdatePlayerIds.add(playerId);

                        // mark as not processed when change the state programmatically
                        viewHolder.mSwitchNotifications.setChecked(viewHolder.mSwitchNotifications.isChecked(), false);
                    } else {
                        // Non-pro users get an upgrade dialog described as "Watching Switch >
                        // Followed Players". Adding it with state loss allowed lets the
                        // transaction commit even after the activity has saved its state.
                        String description = new StringBuilder("Watching Switch")
                            .append(" > ").append("Followed Players")
                            .toString();

                        ProRequiredDialog dialog = ProRequiredDialog.newInstance(description);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(dialog, null);
                        transaction.commitAllowingStateLoss();
                        // Puts the switch back to the stored flag, undoing the user's toggle.
                        viewHolder.mSwitchNotifications.setChecked(player.isNotifications(), false);
                    }
                }
            });
        }

        /**
         * Clears one pending marker; the caller redraws afterwards.
         */
        public void completeItemNotificationStateUpdating(String playerId) {
            mNotificationsUpdatePlayerIds.remove(playerId);
        }

        public boolean hasPendingUpdateRequests() {
            return mNotificationsUpdatePlayerIds.size() > 0;
        }

        /**
         * Redraws only when something was pending, since with an empty set no row shows a progress
         * bar.
         */
        public void completeAllPendingUpdateRequests() {
            if (mNotificationsUpdatePlayerIds.size() > 0) {
                mNotificationsUpdatePlayerIds.clear();
                notifyDataSetChanged();
            } else {
                mNotificationsUpdatePlayerIds.clear();
            }
        }

        /**
         * Cached child views of one row, reused while the row is recycled.
         */
        class ItemHolder {
            ImageView icon;
            TextView text1;
            TextView text2;
            LinearLayout mLlNotificationSection;
            MyCustomSwitch mSwitchNotifications;
            ProgressBar mSwitchProgressBar;
        }
    }

    
}
