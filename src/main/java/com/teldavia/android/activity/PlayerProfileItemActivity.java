/*
 * Shows one player's profile and lets the user open that player's news, comments and web links or
 * mark the player a favorite. onCreate wires the header tabs and calls loadPlayerProfileItem,
 * which starts a PlayerLineInfoThread with this activity as its IPlayerLineView and shows a
 * progress dialog. The result comes back through UpdateArray, which stores the first item and
 * posts MSGNEWFEEDITEMINFO to viewUpdateHandler, so the dialog is dismissed and the views are
 * filled in handleMessage rather than in the callback. Favorite clicks post ADD or DELETE on a new
 * thread and report back through the same handler. SelectedPlayerProfileItem is shared by the
 * callback, the handler and every click listener.
 */
package com.teldavia.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.teldavia.android.R;
import com.teldavia.android.bo.PlayerItem;
import com.teldavia.android.bo.PlayerProfileItem;
import com.teldavia.android.http.HttpHelper;
import com.teldavia.android.http.PlayerLineInfoThread;
import com.teldavia.android.utils.ImageLoader;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.view.TextOnlyButton;
import com.teldavia.android.view.TransparentPanel;

import java.util.List;

/**
 * Implementing IPlayerLineView is what lets the PlayerLineInfoThread created in
 * loadPlayerProfileItem hand its result back through UpdateArray.
 */
public class PlayerProfileItemActivity extends TrackedActivity implements IPlayerLineView {
    /**
     * Menu item ids that onOptionsItemSelected matches.
     */
    private static final int ABOUT_ACTIVITY_ID = 2;
    private static final int EXIT_ACTIVITY_ID = 3;
    /**
     * Message codes for viewUpdateHandler after a favorite request finishes. They must stay
     * distinct from MSGNEWFEEDITEMINFO (1) because all three share one switch.
     */
    protected static final int ADDED_FAVORITE = 102;
    protected static final int DELETED_FAVORITE = 101;

    private Animation animHide;
    private Animation animShow;

    /**
     * Favorite toggle image, looked up in onCreate. Both the handler and
     * setSelectedPlayerProfileItem swap its drawable, so it must be set before any profile is
     * rendered.
     */
    ImageView star;
    TransparentPanel popup;
    protected static final int MSGNEWFEEDITEMINFO = 1;
    /**
     * Stays null until UpdateArray receives a non-empty list. A non-null empty list resets it to
     * null, while a null FeedObject leaves the previous value in place. Every click listener below
     * reads it at click time, not at setup time.
     */
    private PlayerProfileItem SelectedPlayerProfileItem = null;

    ImageLoader imageLoader = null;

    PlayerLineInfoThread playerlineinfothread;
    /**
     * Holds whichever progress dialog was shown last: the loading dialog, or the one created on
     * each favorite click. The handler dismisses only this latest one.
     */
    private ProgressDialog waitingfordata;
    SharedPreference sp;
    HttpHelper hp;

    /**
     * Built by the field initializer while the activity is constructed, so it is bound to the main
     * thread's looper and handleMessage may safely touch views.
     */
    Handler viewUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSGNEWFEEDITEMINFO:
                    // The null check covers a message arriving with no dialog assigned. After a
                    // load, the dialog is dismissed even when no profile came back.
                    if (waitingfordata != null)
                        waitingfordata.dismiss();

                    UpdateList();
                    break;
                case DELETED_FAVORITE:
                    if (waitingfordata != null)
                        waitingfordata.dismiss();

                    // The flag and the star flip whatever text postData returned. That text is
                    // only logged, so the next click toggles from this local value.
                    SelectedPlayerProfileItem.IsFavorite = false;
                    Log.e("REMOVED FAVORITE", "REMOVED");
                    star.setImageResource(R.drawable.star_off_dtl);

                    break;
                case ADDED_FAVORITE:
                    if (waitingfordata != null)
                        waitingfordata.dismiss();
                    Log.e("ADDED FAVORITE", "ADDED");
                    SelectedPlayerProfileItem.IsFavorite = true;
                    star.setImageResource(R.drawable.star_on_dtl);
                    break;
            }
        }

    };

    /**
     * Called when the activity is first created.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView. Calling requestWindowFeature or
        // requestFeature after it throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        setContentView(R.layout.player_profile_item);

        hp = new HttpHelper();
        sp = new SharedPreference();
        // Looked up here, before loadPlayerProfileItem, because the handler and
        // setSelectedPlayerProfileItem use star without a null check.
        star = (ImageView) findViewById(R.id.star);

        // Header Navigation Defines start
        Button NewsButton = (Button) findViewById(R.id.NewsButton);
        NewsButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PlayerProfileItemActivity.this, NewsListActivity.class);
                startActivity(intent);
            }

        });

        Button LinesButton = (Button) findViewById(R.id.LinesButton);
        LinesButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The lines screen is shown in a web view
                Intent intent = new Intent(PlayerProfileItemActivity.this, WebViewActivity.class);
                // Only the tab opens WebViewActivity with action 2 and an empty feed URL. The
                // per-player link buttons below pass a URL and their own action codes.
                intent.putExtra("SELECTED_ACTION", 2);
                intent.putExtra("SELECTED_FEED_URL", "");

                startActivity(intent);
            }

        });

        Button PlayersButton = (Button) findViewById(R.id.PlayersButton);
        PlayersButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PlayerProfileItemActivity.this, PlayersScreenActivityNew.class);
                startActivity(intent);
            }

        });

        Button FavoritesButton = (Button) findViewById(R.id.Favoritesicon);
        FavoritesButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PlayerProfileItemActivity.this, FavoriteActivity.class);
                startActivity(intent);
            }

        });

        Button MyaccountButton = (Button) findViewById(R.id.myaccount);
        MyaccountButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PlayerProfileItemActivity.this, MyAccountActivity.class);
                startActivity(intent);
            }
        });

        // Header Navigation Defines End

        loadPlayerProfileItem();

        // Highlight the tab the user came from
        int fromActivity = getIntent().getExtras().getInt("FROM_ACTIVITY");
        // Highlights the tab matching the FROM_ACTIVITY value the caller passed. For example, 14
        // marks Favorites and 3 marks Players. Any other value leaves every tab in its default
        // background.
        switch (fromActivity) {
            case 3:
                PlayersButton.setBackgroundResource(R.drawable.players_pressed_blue);
                break;
            case 1:
                NewsButton.setBackgroundResource(R.drawable.news_pressed_blue);
                break;
            case 2:
                LinesButton.setBackgroundResource(R.drawable.lines_pressed_blue);
                break;
            case 14:
                FavoritesButton.setBackgroundResource(R.drawable.favorites_pressed_blue);
                break;

            default:
                break;
        }
    }

    private void loadPlayerProfileItem() {

        // These defaults are used only when the intent carries no extras bundle.
        String ID = "0";
        String Label = "";
        Bundle bundle = this.getIntent().getExtras();
        int fromActivity = getIntent().getExtras().getInt("FROM_ACTIVITY");
        if (bundle != null) {
            // Callers from the favorites screen (14) pass the player's id and name as plain
            // strings. Other callers pass a parcelable PlayerItem, whose Position is shown
            // immediately with placeholder values while the full profile loads.
            if (fromActivity == 14) {
                ID = getIntent().getExtras().getString("SELECTED_PLAYER_ITEM");
                Label = getIntent().getExtras().getString("SELECTED_PLAYER_NAME");
            } else {
                PlayerItem SelectedPlayerItem = (PlayerItem) bundle.getParcelable("SELECTED_PLAYER_ITEM");
                setSelectedPlayerItem(SelectedPlayerItem);
                ID = SelectedPlayerItem.ItemID;
                Label = SelectedPlayerItem.Name;
            }
        }

        TextView tv = (TextView) findViewById(R.id.PageLabel);
        String loadingHeader = getResources().getString(R.string.laoding_dialog_header);
        String loadingMessage = getResources().getString(R.string.laoding_profile_item_msg);

        tv.setText(Label);

        // The worker is given this activity as its view and the player ID. Its result arrives
        // through UpdateArray.
        playerlineinfothread = new PlayerLineInfoThread(this, 5, ID);
        playerlineinfothread.start();

        // Showing the dialog after start() is still in time. The handler's message is processed on
        // the main thread only after onCreate returns, and by then waitingfordata is assigned.
        waitingfordata = ProgressDialog.show(PlayerProfileItemActivity.this, loadingHeader, loadingMessage);
    }

    @Override
    public void UpdateArray(Object FeedObject, boolean isMoreItems) {

        if (FeedObject != null) {
            SelectedPlayerProfileItem = null;
            if (((List<PlayerProfileItem>) FeedObject).size() != 0) {
                SelectedPlayerProfileItem = ((List<PlayerProfileItem>) FeedObject).get(0);
            }
        }
        // Views are not updated here. The message is queued so that UpdateList runs inside
        // handleMessage on the main thread.
        Message m = new Message();
        m.what = MSGNEWFEEDITEMINFO;
        viewUpdateHandler.sendMessage(m);
    }

    private void UpdateList() {
        // Called from handleMessage after each loaded result.
        setSelectedPlayerProfileItem();
    }

    /**
     * Fills only the position from the list item. The other fields get fixed placeholders until
     * setSelectedPlayerProfileItem overwrites them. A null item leaves the layout untouched.
     */
    private void setSelectedPlayerItem(PlayerItem SelectedPlayerItem) {
        if (SelectedPlayerItem != null) {
            View MainView = findViewById(R.id.PlayerProfileItemLayout);
            ((TextView) MainView.findViewById(R.id.position_text)).setText(SelectedPlayerItem.Position);
            ((TextView) MainView.findViewById(R.id.player_jersey_number)).setText("#");
            ((TextView) MainView.findViewById(R.id.height_weight_text)).setText("--/--");
            ((TextView) MainView.findViewById(R.id.birth_date_text)).setText("MM/DD/YYYY");
            ((TextView) MainView.findViewById(R.id.team_text)).setText("--");
            ((TextView) MainView.findViewById(R.id.college_text)).setText("--");
            ((TextView) MainView.findViewById(R.id.experience_text)).setText("--");
        }
    }

    private void setSelectedPlayerProfileItem() {
        // With no profile, nothing is rendered and no link or star listener is attached. The
        // screen keeps whatever setSelectedPlayerItem or the layout put there.
        if (SelectedPlayerProfileItem != null) {
            View MainView = findViewById(R.id.PlayerProfileItemLayout);
            ((TextView) MainView.findViewById(R.id.position_text)).setText(SelectedPlayerProfileItem.Position);
            ((TextView) MainView.findViewById(R.id.player_jersey_number)).setText(SelectedPlayerProfileItem.JerseyNo);
            ((TextView) MainView.findViewById(R.id.height_weight_text)).setText(SelectedPlayerProfileItem.HeightWeight);
            ((TextView) MainView.findViewById(R.id.birth_date_text)).setText(SelectedPlayerProfileItem.BirthDate);
            ((TextView) MainView.findViewById(R.id.team_text)).setText(SelectedPlayerProfileItem.Team);
            ((TextView) MainView.findViewById(R.id.college_text))
                    .setText(Html.fromHtml(SelectedPlayerProfileItem.College));
            ((TextView) MainView.findViewById(R.id.experience_text)).setText(SelectedPlayerProfileItem.Experience);
            ((TextView) MainView.findViewById(R.id.experience_label)).setText(SelectedPlayerProfileItem.Sport
                    + " Experience");

            // A null or empty ImageUrl skips loading, leaving the layout's own image in
            // player_image.
            if (SelectedPlayerProfileItem.ImageUrl != null && SelectedPlayerProfileItem.ImageUrl.length() > 0) {
                // A new ImageLoader is created on each render. The view is tagged with the URL
                // before DisplayImage is given that view.
                imageLoader = new ImageLoader(this);
                ((ImageView) MainView.findViewById(R.id.player_image)).setTag(SelectedPlayerProfileItem.ImageUrl);
                imageLoader.DisplayImage(SelectedPlayerProfileItem.ImageUrl, this,
                        ((ImageView) MainView.findViewById(R.id.player_image)));
            }

            // Top Links
            View UserActivitiesView = findViewById(R.id.PlayerInfoLayout1);

            final TextOnlyButton LatestNewsButton = ((TextOnlyButton) UserActivitiesView
                    .findViewById(R.id.latest_news_label));
            // Counts are strings formatted with %s. For example, NewsCount "4" gives "Latest News
            // (4)".
            LatestNewsButton.setText(String.format("Latest News (%s)", SelectedPlayerProfileItem.NewsCount));
            LatestNewsButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {

                    // A null or "0" news count shows a toast instead of opening an empty list. Any
                    // other string opens PlayerNewsListActivity.
                    if (SelectedPlayerProfileItem.NewsCount != null && !"0".equals(SelectedPlayerProfileItem.NewsCount)) {

                        Intent intent = new Intent(PlayerProfileItemActivity.this, PlayerNewsListActivity.class);
                        intent.putExtra("SELECTED_PLAYER_PROFILE", SelectedPlayerProfileItem.ItemID);
                        // Forwards the FROM_ACTIVITY value this screen was started with.
                        intent.putExtra("FROM_ACTIVITY", getIntent().getExtras().getInt("FROM_ACTIVITY"));

                        startActivity(intent);

                    } else {

                        Toast.makeText(PlayerProfileItemActivity.this, "No News Items for this player",
                                Toast.LENGTH_LONG).show();

                    }
                }

            });

            final TextOnlyButton PlayerCommentsButton = ((TextOnlyButton) UserActivitiesView
                    .findViewById(R.id.user_comments_label));
            // Unlike news, the comments list opens regardless of CommentsCount.
            PlayerCommentsButton.setText(String.format("User Comments (%s)", SelectedPlayerProfileItem.CommentsCount));
            PlayerCommentsButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {

                    Intent intent = new Intent(PlayerProfileItemActivity.this, PlayerCommentsListActivity.class);
                    intent.putExtra("SELECTED_PLAYER_PROFILE", SelectedPlayerProfileItem.ItemID);
                    intent.putExtra("FROM_ACTIVITY", getIntent().getExtras().getInt("FROM_ACTIVITY"));

                    startActivity(intent);
                }

            });

            // Player Links
            View LinksView = findViewById(R.id.PlayerInfoLayout2);

            // Each link button passes its own action code (8, 10, 11, 12) and the matching link
            // field to WebViewActivity. The link is read when the button is clicked.
            final TextOnlyButton WikipediaButton = (TextOnlyButton) LinksView.findViewById(R.id.wikipedia_label);
            WikipediaButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {

                    Intent intent = new Intent(PlayerProfileItemActivity.this, WebViewActivity.class);
                    intent.putExtra("SELECTED_ACTION", 8);
                    intent.putExtra("SELECTED_FEED_URL", SelectedPlayerProfileItem.WikipediaLink);
                    intent.putExtra("FROM_ACTIVITY", getIntent().getExtras().getInt("FROM_ACTIVITY"));

                    startActivity(intent);
                }

            });

            final TextOnlyButton YoutubeButton = (TextOnlyButton) LinksView.findViewById(R.id.youtube_label);
            YoutubeButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {

                    // YouTube is the only link opened with ACTION_VIEW, so the system chooses the
                    // app that handles the parsed URI instead of WebViewActivity.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(SelectedPlayerProfileItem.YoutubeLink));
                    startActivity(browserIntent);
                }

            });

            final TextOnlyButton GoogleButton = (TextOnlyButton) LinksView.findViewById(R.id.google_article_label);
            GoogleButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {

                    Intent intent = new Intent(PlayerProfileItemActivity.this, WebViewActivity.class);
                    intent.putExtra("SELECTED_ACTION", 10);
                    intent.putExtra("SELECTED_FEED_URL", SelectedPlayerProfileItem.GoogleLink);
                    intent.putExtra("FROM_ACTIVITY", getIntent().getExtras().getInt("FROM_ACTIVITY"));

                    startActivity(intent);
                }

            });

            final TextOnlyButton TwitterButton = (TextOnlyButton) LinksView.findViewById(R.id.twitter_label);
            TwitterButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {

                    Intent intent = new Intent(PlayerProfileItemActivity.this, WebViewActivity.class);
                    intent.putExtra("SELECTED_ACTION", 11);
                    intent.putExtra("SELECTED_FEED_URL", SelectedPlayerProfileItem.TwitterLink);
                    Log.e("twitter link", SelectedPlayerProfileItem.TwitterLink);
                    intent.putExtra("FROM_ACTIVITY", getIntent().getExtras().getInt("FROM_ACTIVITY"));

                    startActivity(intent);
                }

            });

            final TextOnlyButton BlogButton = (TextOnlyButton) LinksView.findViewById(R.id.blog_label);
            BlogButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {

                    Intent intent = new Intent(PlayerProfileItemActivity.this, WebViewActivity.class);
                    intent.putExtra("SELECTED_ACTION", 12);
                    intent.putExtra("SELECTED_FEED_URL", SelectedPlayerProfileItem.BlogLink);
                    intent.putExtra("FROM_ACTIVITY", getIntent().getExtras().getInt("FROM_ACTIVITY"));

                    startActivity(intent);
                }

            });

            // Set Favorite Star
            if (SelectedPlayerProfileItem.IsFavorite) {
                Log.e("IS FAVORITE", "IS FAVORITE");
                star.setImageResource(R.drawable.star_on_dtl);
            } else {
                Log.e("NOT IS FAVORITE", "NOT IS FAVORITE");
                star.setImageResource(R.drawable.star_off_dtl);
            }

            // Add or remove from favorite list
            star.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {

                    // Check if logged in first
                    String Islogin = SharedPreference.getData(getApplicationContext(), "ISLOGIN");

                    // Counts as logged in only when ISLOGIN is exactly "TRUE" and APPTOKEN is not
                    // the "nothing" value.
                    if (Islogin.equals("TRUE")
                            && !SharedPreference.getData(getApplicationContext(), "APPTOKEN").equals("nothing")) {

                        // If user has added to favorite we should remove if not
                        // we should add it
                        if (SelectedPlayerProfileItem.IsFavorite) {

                            waitingfordata = ProgressDialog.show(PlayerProfileItemActivity.this, "",
                                    "Removing player from favorites.");

                            // postData runs on a new thread so the network call stays off the main
                            // thread. The thread then posts DELETED_FAVORITE, letting the handler
                            // dismiss this dialog and update the star.
                            new Thread() {
                                public void run() {
                                    String message = HttpHelper.postData(SharedPreference.getData(
                                            getApplicationContext(), "EMAIL"), SharedPreference.getData(
                                            getApplicationContext(), "APPTOKEN"), SelectedPlayerProfileItem.ItemID,
                                            "DELETE");
                                    Log.e("", message);
                                    Message m = new Message();
                                    m.what = DELETED_FAVORITE;
                                    viewUpdateHandler.sendMessage(m);
                                }
                            }.start();
                        } else {

                            waitingfordata = ProgressDialog.show(PlayerProfileItemActivity.this, "",
                                    "Adding player to favorites.");

                            // Mirrors the DELETE branch with "ADD", and the handler then sets
                            // IsFavorite to true and shows the filled star.
                            new Thread() {
                                public void run() {
                                    String message = HttpHelper.postData(SharedPreference.getData(
                                            getApplicationContext(), "EMAIL"), SharedPreference.getData(
                                            getApplicationContext(), "APPTOKEN"), SelectedPlayerProfileItem.ItemID,
                                            "ADD");

                                    Log.e("", message);
                                    Message m = new Message();
                                    m.what = ADDED_FAVORITE;

                                    viewUpdateHandler.sendMessage(m);
                                }
                            }.start();
                        }

                    } else {
                        // Not logged in: offer to open the account screen
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            // Only the positive button is handled; any other choice just closes
                            // the dialog.
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        startActivity(new Intent(PlayerProfileItemActivity.this, MyAccountActivity.class));
                                        break;
                                }
                            }
                        };

                        // The dialog has a single "Ok" button, which opens MyAccountActivity.
                        new AlertDialog.Builder(PlayerProfileItemActivity.this)
                                .setMessage("You need to be logged in to use this functionality.")
                                .setPositiveButton("Ok", dialogClickListener).show();
                    }
                }
            });
        }
    }

    /**
     * Returns true without adding items.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /* Handles item selections */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selections whose ids are neither 2 nor 3 do nothing, but true is still returned, marking
        // the selection as consumed.
        switch (item.getItemId()) {
            case ABOUT_ACTIVITY_ID:
                handleMenuAbout();
                break;
            case EXIT_ACTIVITY_ID:
                handleMenuExit();
                break;

        }
        return true;
    }

    private void handleMenuAbout() {
        View view = View.inflate(this, R.layout.about, null);
        TextView textView = (TextView) view.findViewById(R.id.message);
        // LinkMovementMethod makes links in the about message respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(R.string.about_message);
        // The later setPositiveButton call replaces the earlier one on the builder, so the dialog
        // shows one "OK" button whose empty listener just lets it close.
        new AlertDialog.Builder(this).setTitle(getResources().getText(R.string.about_title)).setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    private void handleMenuExit() {

        // Ends the whole app process immediately, without finish() or the usual onPause and
        // onDestroy calls on any open activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
