/*
 * Lists the players the user follows for the current sport and lets them select players and
 * unfollow them. Each onStart reads the sport (using NFL when the stored value is "nothing") and
 * runs FavoritePlayersTask, which posts the credentials and sport to the favorites endpoint,
 * parses the XML reply into favoritePlayers and rebinds the list. The edit action toggles
 * editMode; in that mode tapping a row's icon records its position and player id in checkedItems,
 * and onPrepareOptionsMenu uses favoritePlayers and checkedItems to choose between the add, edit
 * and discard actions. Discard sends the checked ids through UnfollowPlayerTask, which afterwards
 * marks the follow list as changed for other screens and reloads from the server. Running tasks
 * are cancelled in onStop, and a shared-preference listener closes the screen when the logout flag
 * is set to "yes".
 */
package com.teldavia.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.teldavia.android.Constants;
import com.teldavia.android.R;
import com.teldavia.android.bo.FavoriteItem;
import com.teldavia.android.handlers.FavoriteItemHandler;
import com.teldavia.android.http.HttpHelper;
import com.teldavia.android.utils.FlurryHelper;
import com.teldavia.android.utils.LogManager;
import com.teldavia.android.utils.SharedPreference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

public class FavoriteActivity extends DrawerActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private static final String TAG = FavoriteActivity.class.getSimpleName();
	/**
	 * When true, rows show check icons instead of photos and icon taps toggle selection instead of
	 * reloading the photo.
	 */
	private boolean editMode;
    private List<FavoriteItem> favoritePlayers;
    private ListView listView;
    private FavoriteAdapter favoriteAdapter;
    /**
     * Maps list position to player id for the rows picked for unfollowing; a non-empty map swaps
     * the edit action for discard, and it is cleared on back, on a row tap, on cancel and after an
     * unfollow.
     */
    private SparseArray<String> checkedItems;
    private String selectedType;
    /**
     * Format string that takes the number of followed players and becomes the action bar title.
     */
    private String followedPlayers;

    private UnfollowPlayerTask unfollowTask;
    private FavoritePlayersTask playersTask;

    private String email;
    private String token;
    private TextView empty;
    private ProgressBar progressBar;

    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_activity);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        listView = (ListView) findViewById(R.id.favorite_player_list);
        favoritePlayers = new ArrayList<>();
        favoriteAdapter = new FavoriteAdapter();
        checkedItems = new SparseArray<>();
        followedPlayers = getString(R.string.following_sport);
        email = SharedPreference.getData(getApplicationContext(), "EMAIL");
        token = SharedPreference.getData(getApplicationContext(), "APPTOKEN");
        // The title shows a count of 0 until the first load finishes.
        getSupportActionBar().setTitle(String.format(followedPlayers, 0));
        // The news type spinner comes from the drawer base class and is hidden on this screen.
        newsTypeSpinner.setVisibility(View.GONE);
        empty = (TextView)findViewById(R.id.empty);
        progressBar = (ProgressBar) findViewById(R.id.pbFollowing);
        imageLoader = ImageLoader.getInstance();
        listView.setOnItemClickListener(playerItemClickListener);
    }

	@Override
    protected void onStart() 
    {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        selectedType = SharedPreference.getData(this, "SPORT_ITEM");
        // A stored value of "nothing" is replaced by NFL, so the request and the empty text always
        // name a sport.
        if(selectedType.equals("nothing"))
            selectedType = "NFL";
        empty.setText(String.format(getString(R.string.no_favorites), selectedType));
        // Loading in onStart means the list is refreshed every time the screen becomes visible
        // again, for example after adding players on the players screen.
        playersTask = new FavoritePlayersTask();
        playersTask.execute();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Listens for the logout flag while resumed; the listener is removed in onDestroy.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		getMenuInflater().inflate(R.menu.discard, menu);
		return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId())
        {
            case R.id.action_add:
                FlurryHelper.logFlurryEvent("FollowPlayer", "addFavPlayer", "menuItemAdd");
                Intent intent = new Intent(this, PlayersScreenActivity.class);
                // Brings an existing players screen to the front instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                result = true;
                break;
            case R.id.action_edit:
                // Toggle edit mode.
                FlurryHelper.logFlurryEvent("FollowPlayer", null, "menuItemEdit");
                // Redrawing the rows swaps every unchecked icon between photo and grey check
                // according to the new mode.
                editMode = !editMode;
                favoriteAdapter.notifyDataSetChanged();
                result = true;
                break;
            case R.id.action_discard:
                // Unfollow selected players.
                String deleteIds = new String();
                // Each id is followed by "!", so checked ids 12 and 34 give "12!34!"; SparseArray
                // iterates in ascending key order, so ids appear in list-position order.
                for (int i = 0; i < checkedItems.size(); i++)
                {
                    deleteIds += checkedItems.valueAt(i) + "!";
                }
                // Send request to server, then remove players.
                FlurryHelper.logFlurryEvent("UnfollowPlayer", "deleteFavPlayers", "menuItemUnfollow");
                unfollowTask = new UnfollowPlayerTask();
                // The three arguments become params[0], params[1] and params[2] in
                // UnfollowPlayerTask.doInBackground.
                unfollowTask.execute(email, token, deleteIds);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // With players shown, add is hidden and either edit (nothing checked) or discard
        // (something checked) is visible; with no players, only add is visible.
        if (favoritePlayers != null && !favoritePlayers.isEmpty())
        {
            // Change in/out menu item.
            MenuItem addButton = menu.findItem(R.id.action_add);
            addButton.setVisible(false);

            MenuItem editButton;
            MenuItem deleteButton;

            if (checkedItems.size() == 0)
            {
                deleteButton = menu.findItem(R.id.action_discard);
                deleteButton.setVisible(false);
                editButton = menu.findItem(R.id.action_edit);
                editButton.setVisible(true);
            } else
            {
                editButton = menu.findItem(R.id.action_edit);
                editButton.setVisible(false);
                deleteButton = menu.findItem(R.id.action_discard);
                deleteButton.setVisible(true);
            }
        } else
        {
            MenuItem addButton = menu.findItem(R.id.action_add);
            addButton.setVisible(true);
            MenuItem editButton = menu.findItem(R.id.action_discard);
            editButton.setVisible(false);
            editButton = menu.findItem(R.id.action_edit);
            editButton.setVisible(false);
        }
        return true;
    }

    /**
     * Clears the current list, parses the XML with FavoriteItemHandler and replaces the list with
     * the handler's players; on a SAXException the error is logged and the list stays empty. The
     * adapter reads the field on every call, so it sees the replacement list.
     */
    private void parseData(String xml)
    {
        favoritePlayers.clear();
        FavoriteItemHandler handler = new FavoriteItemHandler();
        try
        {
            Xml.parse(xml, handler);
            favoritePlayers = handler.getPlayers();
        }
        catch(SAXException ex)
        {
            LogManager.e(TAG, "##### --> " + ex);
        }
    }

    /**
     * Empties the shown list at once and fetches the followed players again from the server.
     */
    private void filterSelected()
    {
        favoritePlayers.clear();
        favoriteAdapter.notifyDataSetChanged();
        playersTask = new FavoritePlayersTask();
        playersTask.execute();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only the logout key is checked, and the screen closes only when its value is "yes" in
        // any case.
        if(key.equals("PREF_LOGGED_OUT"))
        {
            String loggedOut = sharedPreferences.getString(key, "no");
            if(loggedOut.equalsIgnoreCase("yes"))
            {
                finish();
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
        // Both tasks are cancelled with interruption; a cancelled unfollow also resets edit mode
        // and the selection through onCancelled.
        if (playersTask != null && !playersTask.isCancelled())
            playersTask.cancel(true);
        if (unfollowTask != null && !unfollowTask.isCancelled())
            unfollowTask.cancel(true);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onBackPressed()
    {
        if(checkedItems.size() > 0) {
            editMode = false;
            checkedItems.clear();
            favoriteAdapter.notifyDataSetChanged();
            supportInvalidateOptionsMenu();
        } else {
            super.onBackPressed();
        }
    }

    public class FavoriteAdapter extends BaseAdapter
    {

        private LayoutInflater inflater = LayoutInflater.from(FavoriteActivity.this);

        @Override
        public int getCount()
        {
            return favoritePlayers.size();
        }

        @Override
        public Object getItem(int position)
        {
            return favoritePlayers.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are simply list positions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final ItemHolder holder;
            final FavoriteItem player = (FavoriteItem) getItem(position);

            // A new row inflates the layout and builds its holder; a recycled row reuses the
            // holder stored as its tag, which is set below on both paths.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.favorites_item, null);
                holder = new ItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.player_image);
                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                holder.text2 = (TextView) convertView.findViewById(R.id.text2);
            } else
            {
                holder = (ItemHolder) convertView.getTag();
            }

            holder.text1.setText(player.getName());
            holder.text2.setText(player.getPosition());

            // If selected than holder.icon(ImageView) should be not updated when loading image
            if (checkedItems.get(position) == null)
            {
                if (editMode)
                {
                    holder.icon.setBackgroundResource(R.drawable.bg_check);
                    holder.icon.setImageResource(R.drawable.ic_checked);
                } else
                {
                    holder.icon.setBackgroundResource(0);
                    // A null image or the string "false" means no photo: any pending load for this
                    // view is cancelled and the image cleared, so a recycled row does not keep
                    // another player's photo.
                    if (player.getImage() != null && !player.getImage().equals("false"))
                        imageLoader.displayImage(player.getImage(), holder.icon, options);
                    else
                    {
                        imageLoader.cancelDisplayTask(holder.icon);
                        holder.icon.setImageDrawable(null);
                    }
                }
            } else
            {
                holder.icon.setBackgroundResource(R.drawable.bg_check);
                holder.icon.setImageResource(R.drawable.ic_checked_green);
            }

            // The click listener is set on each bind so it captures this row's position and
            // player.
            holder.icon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final ImageView icon = (ImageView) v;
                    if (editMode)
                    {
                        if (checkedItems.get(position) == null)
                        {
                            icon.setBackgroundResource(R.drawable.bg_check);
                            icon.setImageResource(R.drawable.ic_checked_green);
                            // Records the row's player id under its position, then rebuilds the
                            // menu so edit or discard appears to match the selection.
                            checkedItems.put(position, player.getId());
                        } else
                        {
                            icon.setBackgroundResource(R.drawable.bg_check);
                            icon.setImageResource(R.drawable.ic_checked);
                            checkedItems.delete(position);
                        }
                        supportInvalidateOptionsMenu();
                    } else
                    {
                        // Outside edit mode, tapping the icon loads the player's photo again.
                        imageLoader.displayImage(player.getImage(), icon, options);
                    }
                }
            });

            convertView.setTag(holder);
            return convertView;
        }

        class ItemHolder
        {
            ImageView icon;
            TextView text1;
            TextView text2;
        }
    }

    /**
     * Tapping a row leaves edit mode, drops any selection, then opens the player profile with the
     * player's id and name.
     */
    private AdapterView.OnItemClickListener playerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            editMode = false;
            checkedItems.clear();
            favoriteAdapter.notifyDataSetChanged();
            supportInvalidateOptionsMenu();
            final FavoriteItem player = favoritePlayers.get(position);
            Intent intent = new Intent(FavoriteActivity.this, PlayerProfileItemActivity.class);
            intent.putExtra("FROM_ACTIVITY", 14);
            intent.putExtra("SELECTED_PLAYER_ITEM", player.getId());
            intent.putExtra("SELECTED_PLAYER_NAME", player.getName());
            startActivity(intent);
        }
    };



    /**
     * Takes no parameters; all request values come from the activity's fields and the stored
     * session id.
     */
    private class FavoritePlayersTask extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The progress bar replaces both the list and the empty text while loading.
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params)
        {
            final String containerId = SharedPreference.getData(FavoriteActivity.this, SharedPreference.SESSION_ID);
            final String query = Constants.buildApiUrl(FavoriteActivity.this, "/Api/v3/myfavplayers.xml");
            // Posts email, token and sport to the favorites URL with the stored session id; a null
            // result is treated below as a failed load.
            return HttpHelper.postData(email, token, selectedType, query, containerId, FavoriteActivity.this);
        }

        @Override
        protected void onPostExecute(final String result)
        {
            super.onPostExecute(result);
			if (result != null)
			{
				runOnUiThread(new Runnable()
				{
                    @Override
                    public void run()
                    {
                        parseData(result);
                        progressBar.setVisibility(View.GONE);

                        if (favoritePlayers.size() > 0)
                        {
                            empty.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            // A fresh adapter is set on each successful load; the scroll listener
                            // keeps image loading running during normal scrolling and pauses it
                            // during flings.
                            favoriteAdapter = new FavoriteAdapter();
                            listView.setAdapter(favoriteAdapter);
                            final PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, false, true);
                            listView.setOnScrollListener(listener);
                        } else {
                            listView.setVisibility(View.GONE);
                            empty.setVisibility(View.VISIBLE);
                        }
                        // The title count follows the parsed list, including 0 when the reply held
                        // no players.
                        getSupportActionBar().setTitle(String.format(followedPlayers, favoritePlayers.size()));
                        supportInvalidateOptionsMenu();
                    }
                });
			}
			else
			{
				// On a null result the previous list is kept visible if it has players, otherwise
				// the empty text is shown.
				progressBar.setVisibility(View.GONE);
				if (favoritePlayers.isEmpty())
					empty.setVisibility(View.VISIBLE);
				else
					listView.setVisibility(View.VISIBLE);
			}
		}
    }

    private class UnfollowPlayerTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FavoriteActivity.this.showProgressDialog("", getString(R.string.dm_remove_favorite));
        }

        /**
         * If the task is cancelled, the dialog is closed and the selection and edit mode are reset
         * as if the user backed out.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            FavoriteActivity.this.hideProgressDialog();
            editMode = false;
            checkedItems.clear();
            favoriteAdapter.notifyDataSetChanged();
            supportInvalidateOptionsMenu();
        }

        @Override
        protected String doInBackground(String... params) {
            String containerId = SharedPreference.getData(FavoriteActivity.this, SharedPreference.SESSION_ID);
            String postUrl = Constants.buildApiUrl(FavoriteActivity.this, "/Api/v3/deletefavplayers.xml");
            // Request parameters arrive in the order email, token, then the "!"-joined ids.
            return HttpHelper.postData(params[0], params[1], params[2], postUrl, containerId, FavoriteActivity.this);
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            // Refresh list.
            // Notify all other activity that fav players list was changed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FavoriteActivity.this.hideProgressDialog();
                    editMode = false;
                    // Sets the shared follow-invalidate flag to "true"; the result string from the
                    // server is not checked before this is done.
                    SharedPreference.putData(FavoriteActivity.this, SharedPreference.PREF_FOLLOW_INVALIDATE, "true");

                    // Looks up each player's id among the checked values; a non-negative index
                    // means the player was selected and is removed from the local list.
                    for (Iterator<FavoriteItem> iterator = favoritePlayers.iterator(); iterator.hasNext(); ) {
                        FavoriteItem currentPlayer = iterator.next();
                        int index = checkedItems.indexOfValue(currentPlayer.getId());
                        if (index >= 0)
                            iterator.remove();
                    }
                    // The list is then cleared and reloaded from the server, so the shown players
                    // come from the server reply rather than the local removal.
                    filterSelected();
                    favoriteAdapter.notifyDataSetChanged();
                    checkedItems.clear();
                    supportInvalidateOptionsMenu();
                }
            });
        }
    }
		
}
