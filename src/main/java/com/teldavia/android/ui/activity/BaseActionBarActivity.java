/*
 * Base screen that other activities extend. It holds the shared login and logout flow for
 * Facebook, Twitter, Google and the app's own login and signup screens, plus progress, alert and
 * network-error dialogs, Zendesk feedback, and a version bar over the content in test builds.
 * Login state lives in SharedPreference values (ISLOGIN, ACCOUNT, PREF_NAVIGATE) that every branch
 * reads and rewrites. Logout and some login results arrive as codes on a static Handler. Social
 * login callbacks request the app config and then call finilizeLogin, which posts bus events;
 * onAppConfigRetrieved may then show the pro-expired dialog. The bus registration runs from
 * onStart to onStop, so the @Subscribe methods only fire while the screen is started.
 */
package com.teldavia.android.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.google.common.eventbus.Subscribe;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.api.utils.NetworkStateChecker;
import com.teldavia.android.db.DataBaseHelper;
import com.teldavia.android.eventbus.AppConfigRetrieved;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.FinalLoginEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.UpdateRenewReminderEvent;
import com.teldavia.android.eventbus.UserLoggedInEvent;
import com.teldavia.android.eventbus.UserLoggedOutEvent;
import com.teldavia.android.eventbus.ZendeskTaskFinishedEvent;
import com.teldavia.android.io.fcm.FcmHelper;
import com.teldavia.android.ui.MvpAppCompatActivity;
import com.teldavia.android.ui.dialog.LoginOptionsDialog;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.ui.fragment.PlayerlineBaseFragment;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.AppVersionBarManager;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.managers.DialogManager;
import com.teldavia.android.utils.managers.LogManager;
import com.teldavia.android.utils.socialnetworks.login.FacebookLoginHelper;
import com.teldavia.android.utils.socialnetworks.login.GoogleLogin;
import com.teldavia.android.utils.socialnetworks.login.TwitterManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;
import com.teldavia.android.utils.tracking.PLTrackingUtils;
import com.teldavia.android.utils.zendesk.ZendeskConfiguration;
import com.teldavia.android.utils.zendesk.ZendeskTask;
import com.twitter.sdk.android.core.Twitter;

import java.text.SimpleDateFormat;
import java.util.Date;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.request.RequestActivity;

/**
 * Implements the callback interfaces of fragments, dialogs and login helpers, which all report
 * back to whichever subclass is on screen.
 */
public class BaseActionBarActivity extends MvpAppCompatActivity implements PlayerlineBaseFragment.BaseCallbacks,
        View.OnClickListener, IPlayerLineView, NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed,
        TwitterManager.TwitterLoginCallback, FacebookLoginHelper.FacebookLoginCallback, LoginOptionsDialog.LoginActionsListener, GoogleLogin.GoogleSignInCallback
{
    protected static final String TAG = "BaseActionBarActivity";
    /**
     * Set by the logout branch of the handler. Cleared by finilizeLogin in both of its branches.
     */
    private boolean isLogoutNow = false;
    /**
     * Set to true by finilizeLogin. Cleared either by onAppConfigRetrieved after the pro-expired
     * check or by onConnectionError when the config request itself fails, so a stale true value
     * cannot trigger that check on some later, unrelated config refresh.
     */
    private boolean finilizingLogin = false;
    /**
     * Static, so it is shared by every instance. onCreate reloads it from the stored APPTOKEN and
     * sets it to null when the stored value is the "nothing" marker.
     */
    public static String APP_TOKEN;
    /**
     * The handler reads msg.what against this value and against ALL_ACCOUNT_LOGOUT, TWITTER_LOGIN,
     * PLAYERLINE_LOGIN and the literal 10. Each code takes its own branch.
     */
    public static final int FACEBOOK_LOGIN = 1;
    public static final int TWITTER_LOGIN = 6;
    final protected static String FRG_FOLLOWED_FEED = "FRG_FOLLOWED_FEED";
    protected static final int NO_INTERNET_CONNECTION = 2;
    protected static final int CONNECTION_TIMEOUT = 4;
    protected static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    protected static final int ALL_ACCOUNT_LOGOUT = 2;
    protected static final int PLAYERLINE_LOGIN = 7;
    /**
     * Built once in onCreate by buildDisplayOptions, so it uses the placeholder for the sport
     * stored at that moment.
     */
    protected DisplayImageOptions options;
    protected NetworkErrorDialog mNetworkErrorDialog;
    protected ProgressDialog progressDialog;
    protected AlertDialog mAlertDialog;
    protected Toolbar toolbar;
    protected TextView mToolbarTitle;
    protected Spinner newsTypeSpinner;
    protected static Handler handler;
    /**
     * Reset to "" for every message the handler dispatches, whatever its code.
     */
    protected String socialLoginResult;
    protected DataBaseHelper mDbHelper;
    protected String sessionId;
    /**
     * Created by showContactDialog or initSendFeedback and cancelled in onStop, so a request still
     * running is stopped when the screen leaves view.
     */
    protected ZendeskTask zendeskSupportTask;
    private View mVersionBarView;
    /**
     * Stored by setZendeskFeedbackAdditionalInfo and passed on by onSendFeedback and
     * onSendFeedbackClicked.
     */
    private String mZendeskFeedbackAdditionInfo;

    /**
     * Type of our current request
     */
    public enum RequestType
    {
        GOOGLE_SIGN_IN,
        FACEBOOK_SIGN_IN,
        TWITTER_SIGN_IN
    }
    /**
     * Set only by the Facebook and Twitter click handlers, and by the Google one once the
     * permission is granted. onRetryClicked switches on it to restart the same login.
     */
    private RequestType mCurrRequestType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Calls super directly so the wrapping override below is skipped. The empty LinearLayout
        // is the content only until a subclass calls setContentView(int).
        super.setContentView(new LinearLayout(this)); //TODO maybe another way?
        mDbHelper = DataBaseHelper.getInstance(this);
        // Lifts every StrictMode check for the calling thread, which here is the main thread, so
        // disk and network calls made on it are not flagged.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Must run after super.onCreate, because getUnknownImage reads preferences and resources
        // through this activity.
        buildDisplayOptions();
        sessionId = SharedPreference.getData(this, SharedPreference.SESSION_ID);
        APP_TOKEN = SharedPreference.getData(this, SharedPreference.APPTOKEN);
        // The code treats the string "nothing" as "no stored value" throughout, so here it becomes
        // null.
        if (APP_TOKEN.equals("nothing"))
            APP_TOKEN = null;
        // The handler is built here and built again in onStart, so a message is served even before
        // the first onStart.
        handleLoginLogoutResults();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with unregister in onStop. Bus events posted while the screen is stopped are not
        // delivered to this instance.
        BusProvider.getInstance().register(this);
        // Rebuilding the handler here makes the most recently started screen the one that receives
        // login and logout messages.
        handleLoginLogoutResults();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView();
        // googleLogin is created anew on every start. The handler's Google logout,
        // onActivityResult, the Google result launcher and onRetryClicked all use it, so they rely
        // on onStart having run first.
        googleLogin = new GoogleLogin(this,this);
        Twitter.initialize(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up button closes this screen instead of starting a parent activity.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        BusProvider.getInstance().unregister(this);

        // Cancels with interruption allowed, so a feedback request started from this screen does
        // not finish after it is stopped.
        if (zendeskSupportTask != null && !zendeskSupportTask.isCancelled())
            zendeskSupportTask.cancel(true);
        // Only the dialog made by showAlertDialog is tracked. It is dismissed and its reference
        // dropped so it does not outlive the visible screen.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        // Stop the analytics tracking
        FlurryAgent.onEndSession(this);

    }

    private void handleLoginLogoutResults() {
        // The handler is static, so every onCreate and onStart replaces it and messages from any
        // instance reach the activity started most recently. It is created on the main thread, so these
        // branches run on the main thread even when a background thread sends the message.
        handler = new Handler()
        {
            @Override
            public void dispatchMessage(Message msg)
            {
                // super.dispatchMessage still runs the default handling before the branches below,
                // which this anonymous subclass leaves empty.
                super.dispatchMessage(msg);
                // Any message closes the progress dialog first, whatever its code. Because the
                // handler runs on the main thread, runOnUiThread runs this at once.
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        hideProgressDialog();
                    }
                });

                // ACCOUNT is read here before it is cleared a few lines below. The provider check
                // depends on that order.
                if (msg.what == ALL_ACCOUNT_LOGOUT)
                {
                    if (SharedPreference.getData(BaseActionBarActivity.this, SharedPreference.ACCOUNT).
                            equals("FACEBOOK"))
                    {
                    }
                    if (SharedPreference.getData(BaseActionBarActivity.this, SharedPreference.ACCOUNT).
                            equals("GOOGLE")) {
                        googleLogin.logout();
                    }
                    // Wipes the stored session: avatar, login flag, provider, pending navigation
                    // and the Twitter flag. The membership-expired dismiss date is reset to 0 as
                    // well.
                    SharedPreference.putData(BaseActionBarActivity.this,
                            SharedPreference.LOGGED_USER_AVATAR, "");
                    SharedPreference.putData(BaseActionBarActivity.this, SharedPreference.ISLOGIN, "FALSE");
                    SharedPreference.putData(BaseActionBarActivity.this, SharedPreference.ACCOUNT, "");
                    SharedPreference.putData(BaseActionBarActivity.this, SharedPreference.PREF_NAVIGATE, "nothing");
                    SharedPreference.putBooleanData(BaseActionBarActivity.this,
                            SharedPreference.IS_LOGGED_IN_TWITTER_ACCOUNT, false);
                    SharedPreference.putLongData(BaseActionBarActivity.this,
                            SharedPreference.MEMBERSHIP_EXPIRED_DIALOG_DISMISS_DATE, 0L);

                    // Lets subscribers refresh any renew reminder now that no one is logged in.
                    BusProvider.getInstance().post(new UpdateRenewReminderEvent());

                    // Written to the default shared preferences, which are separate from the
                    // SharedPreference store. passLoginResult sets the same key back to "no".
                    updateDefaultPreferences("PREF_LOGGED_OUT", "yes");
                    SharedPreference.clearNewsFilterData(BaseActionBarActivity.this);

                    runOnUiThread(new Runnable() {
                        public void run()
                        {
                            showToast(getString(R.string.msg_logout));
                        }
                    });
                    updateVersionBar();

                    // The logout also refetches the config. isLogoutNow makes a later
                    // finilizeLogin made while still logged out post UserLoggedOutEvent instead of login events.
                    isLogoutNow = true;
                    PlayerlineService.getAppConfig(BaseActionBarActivity.this, BaseActionBarActivity.this);
                    BusProvider.getInstance().post(new UserLoggedOutEvent());
                }

                // Only codes 1, 2, 6, 7 and 10 do anything. Other codes just hide the progress
                // dialog and clear socialLoginResult.
                socialLoginResult = "";
                if (msg.what == FACEBOOK_LOGIN)
                {
                    Log.d(TAG, "appToken!_facebook received");
                    // The config request is issued before finilizeLogin sets finilizingLogin. If
                    // the config answer arrived first, the pro-expired check would be skipped.
                    PlayerlineService.getAppConfig(BaseActionBarActivity.this, BaseActionBarActivity.this);
                    updateVersionBar();
                    hideProgressDialog();
                    finilizeLogin();
                }

                if (msg.what == TWITTER_LOGIN)
                {
                    Log.d(TAG, "appToken!_twitter received");
                    // Twitter is the only path here that sends the FCM token silently before the
                    // config refresh.
                    FcmHelper.sendTokenToServerSilentlyIfExist(BaseActionBarActivity.this);
                    PlayerlineService.getAppConfig(BaseActionBarActivity.this, BaseActionBarActivity.this);
                    updateVersionBar();
                    hideProgressDialog();
                    finilizeLogin();
                }
                // Sent by onActivityResult after the app's login or signup screen returns
                // RESULT_OK.
                if (msg.what == PLAYERLINE_LOGIN)
                {
                    passLoginResult();
                }
                // Message code 10 cancels any pending navigation to the followed feed and shows
                // the cannot-login alert with a single OK button.
                if (msg.what == 10) {
                    hideProgressDialog();
                    SharedPreference.putData(BaseActionBarActivity.this, SharedPreference.PREF_NAVIGATE, "nothing");
                    showAlertDialog("", getString(R.string.dialog_cannot_login),
                            android.R.drawable.ic_dialog_alert,
                            getString(R.string.ok));
                }
            }
        };
    }

    /**
     * Any dialog already showing is dismissed first, so at most one progress dialog from this
     * field is visible. It cannot be cancelled by the user, so every path that shows it must reach
     * hideProgressDialog. Exceptions from show, for example when the window is gone, are only
     * logged.
     */
    public void showProgressDialog(String title, String message)
    {
        try
        {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog = ProgressDialog.show(this, title, message);
            progressDialog.setCancelable(false);
        } catch (Exception e)
        {
            LogManager.e(TAG, "## --> " + e);
        }
    }

    public void setZendeskFeedbackAdditionalInfo(String info) {
        mZendeskFeedbackAdditionInfo = info;
    }

    public String getZendeskFeedbackAdditionalInfo() {
        return mZendeskFeedbackAdditionInfo;
    }

    /**
     * Safe to call when nothing is showing. Exceptions from dismiss are logged instead of thrown,
     * since callers run from callbacks that may fire late.
     */
    public void hideProgressDialog()
    {
        try
        {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e)
        {
            LogManager.e(TAG, "## --> " + e);
        }
    }

    /**
     * The built dialog is kept in mAlertDialog so that onStop can dismiss it. The button only
     * closes it, and any build or show exception is logged.
     */
    protected void showAlertDialog(String title, String message, int icon, String btnTitle)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setIcon(icon);
            builder.setPositiveButton(btnTitle, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            mAlertDialog = builder.create();
            mAlertDialog.show();
        } catch (Exception e)
        {
            LogManager.e(TAG, "## --> " + e);
        }
    }

    public void showToast(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The key is lowercased and added to a prefix. For example, a stored "NBA" looks up drawable
     * "unknown_player_nba", and a missing value falls back to "unknown_player_nfl". getIdentifier
     * returns 0 when no such drawable exists.
     */
    protected int getUnknownImage()
    {
        String sport = SharedPreference.getData(this, "SPORT_ITEM");
        if (sport.equals("nothing"))
            sport = "NFL";

        sport = sport.toLowerCase();
        return getResources().getIdentifier("unknown_player_" + sport, "drawable", getPackageName());
    }

    protected void buildDisplayOptions()
    {
        int res = getUnknownImage();
        // The same placeholder is used for empty URIs, failed loads and loading.
        // RoundedBitmapDisplayer(4, 0) rounds corners with radius 4 and margin 0. The handler is
        // bound to the thread running this, which is the main thread when called from onCreate.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(res).showImageOnFail(res)
                .showImageOnLoading(res).
                        displayer(new RoundedBitmapDisplayer(4, 0)).cacheOnDisk(true).handler(new Handler()).build();
    }

    /**
     * Needs a layout with custom_toolbar that holds custom_title and tv_title. The built-in title
     * is hidden, so only the custom TextView shows the text.
     */
    public void setToolbarTitle(String toolbarTitle)
    {
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        View customTitle = toolbar.findViewById(R.id.custom_title);
        customTitle.setVisibility(View.VISIBLE);
        mToolbarTitle = (TextView) customTitle.findViewById(R.id.tv_title);
        mToolbarTitle.setText(toolbarTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }



    /**
     * Acts as a toggle. A logged-in user is logged out, and anyone else gets the login dialog.
     * Each known provider sends ALL_ACCOUNT_LOGOUT from a new thread, but the handler still runs
     * the logout on the main thread. An ACCOUNT value other than the four checked ones does
     * nothing.
     */
    protected void checkLogin()
    {
        if (isLoggedIn())
        {
            PLTrackingUtils.trackEvent(this,
                    "Logout",
                    "Logout",
                    "Logout",
                    "BaseActionBarActivity",
                    null);
            Log.d(TAG, "acc: " + SharedPreference.getData(this, SharedPreference.ACCOUNT));
            if (SharedPreference.getData(BaseActionBarActivity.this, SharedPreference.ACCOUNT).
                    equals(
                            "FACEBOOK"))
            {
                new Thread()
                {
                    public void run()
                    {
                        handler.sendEmptyMessage(ALL_ACCOUNT_LOGOUT);

                    }
                }.start();

            } else
                if (SharedPreference.getData(BaseActionBarActivity.this, SharedPreference.ACCOUNT).
                        equals(
                                "PLAYERLINE"))
                {
                    new Thread()
                    {

                        public void run()
                        {
                            handler.sendEmptyMessage(ALL_ACCOUNT_LOGOUT);
                        }
                    }.start();
                } else
                    if (SharedPreference.getData(BaseActionBarActivity.this, SharedPreference.ACCOUNT).
                            equals(
                                    "GOOGLE"))
                    {
                        // For Google, the login flag is cleared right away, before the handler's
                        // logout branch clears it again.
                        SharedPreference.putData(BaseActionBarActivity.this, SharedPreference.ISLOGIN, "FALSE");
                        new Thread()
                        {
                            public void run()
                            {
                                handler.sendEmptyMessage(ALL_ACCOUNT_LOGOUT);
                            }
                        }.start();
                    } else if(SharedPreference.getData(BaseActionBarActivity.this, SharedPreference.ACCOUNT).
                            equals(
                                    "TWITTER")){
                        new Thread() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(ALL_ACCOUNT_LOGOUT);
                            }
                        }.start();
                    }
        } else
        {
            // The prompt is tracked only when the dialog is shown from here, not from
            // showLoginOptions in general.
            showLoginOptions();
            PLTrackingHelper pltHelper = new PLTrackingHelper(this);
            pltHelper.trackEvent("LoginPrompt", "User", null, null);
        }
    }


    /**
     * Show dialog asking for a contact email
     *
     * @param defaultEmail
     */
    protected void showContactDialog(final String defaultEmail)
    {
        // The email field is prefilled only when the user is logged in with a provider other than
        // Twitter and defaultEmail is not the "nothing" marker. Otherwise it starts empty.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialoglayout = getLayoutInflater().inflate(R.layout.layout_contact_email, null);
        final EditText contactEmailView = (EditText) dialoglayout.findViewById(R.id.et_contact_email);
        final String isLogin = SharedPreference.getData(this, SharedPreference.ISLOGIN);
        final String loggedWithProvider = SharedPreference.getData(this, SharedPreference.ACCOUNT);
        // Set val
        if (isLogin.equals("TRUE") && !loggedWithProvider.equalsIgnoreCase("TWITTER"))
        {
            if (defaultEmail.equals("nothing"))
                contactEmailView.setText("");
            else
                contactEmailView.setText(defaultEmail);
        } else
        {
            contactEmailView.setText("");
        }

        builder.setView(dialoglayout);
        final AlertDialog mDialog = builder.create();
        dialoglayout.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mDialog.dismiss();
            }
        });

        dialoglayout.findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String email = contactEmailView.getText().toString();
                // The only check is non-empty and containing '@'. For example, "a@b" is accepted,
                // while "ab" gets the enter-valid-email toast and the dialog stays open.
                if (email.length() > 0 && email.contains("@"))
                {
                    // Storing the contact email makes initSendFeedback skip this dialog on later
                    // feedback requests.
                    SharedPreference.putData(BaseActionBarActivity.this, SharedPreference.PREF_CONTACT_EMAIL, email);
                    String loggedWithProvider = SharedPreference.getData(BaseActionBarActivity.this, SharedPreference.ACCOUNT);
                    String username = SharedPreference.getData(BaseActionBarActivity.this, SharedPreference.USERNAME);
                    Identity identity;
                    // An empty or "nothing" provider means a logged-out user, who gets an
                    // email-only anonymous identity. Otherwise the stored username is added as the
                    // name.
                    if (loggedWithProvider.equals("") || loggedWithProvider.equals("nothing"))
                    {
                        identity = new AnonymousIdentity.Builder()
                                .withEmailIdentifier(email)
                                .build();
                    } else
                    {
                        identity = new AnonymousIdentity.Builder()
                                .withEmailIdentifier(email)
                                .withNameIdentifier(username)
                                .build();
                    }
                    Zendesk.INSTANCE.setIdentity(identity);
                    PLTrackingHelper plTrackingHelper = new PLTrackingHelper(BaseActionBarActivity.this);
                    plTrackingHelper.trackContentView("FeedbackEnterEmail", null);
                    // The identity is set on Zendesk before the task starts, so the task runs with
                    // this email.
                    zendeskSupportTask = new ZendeskTask(BaseActionBarActivity.this);
                    zendeskSupportTask.execute();
                    mDialog.dismiss();
                } else
                {
                    Toast.makeText(BaseActionBarActivity.this, R.string.enter_valid_email, Toast.LENGTH_SHORT).show();
                }
            }

        });

        mDialog.show();
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Exact, case-sensitive match on "TRUE". A missing value or any other string counts as logged
     * out.
     */
    public boolean isLoggedIn()
    {
        if (SharedPreference.getData(this, SharedPreference.ISLOGIN).equals("TRUE"))
        {
            return true;
        }
        return false;
    }

    /**
     * Not cancellable, and its only button runs checkLogin then showLoginOptions. For a logged-in
     * user, that starts the logout and then offers login again.
     */
    public void showNeedLogoutDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Ooops. We are having issues authenticating you - please login again. If you are still having problems afterwards, please contact us via \"Send Feedback\" link.")
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, final int id)
                            {
                                checkLogin();
                                showLoginOptions();
                            }
                        });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Any network error dialog already showing is dismissed first, so only the newest error is
     * shown. Allowing state loss lets this run from async callbacks after onSaveInstanceState
     * without an exception.
     */
    public void showNetworkErrorDialog(NetworkErrorEvent networkErrorEvent)
    {
        // Make sure to dismiss previous instance of network error dialog (if any)
        if (mNetworkErrorDialog != null
                && mNetworkErrorDialog.getDialog() != null
                && mNetworkErrorDialog.getDialog().isShowing())
        {
            mNetworkErrorDialog.dismissAllowingStateLoss();
        }
        // Create new instance of network error dialog and show it
        mNetworkErrorDialog = NetworkErrorDialog.newInstance(this, networkErrorEvent);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(mNetworkErrorDialog, null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * A new dialog instance is added on every call. Committing with state loss permitted lets it
     * run after the state is saved.
     */
    public void showLoginOptions()
    {
        // Create new instance of dialog and show it
        final LoginOptionsDialog loginOptionsDialog = LoginOptionsDialog.newInstance(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(loginOptionsDialog, null);
        transaction.commitAllowingStateLoss();
    }

    private GoogleLogin googleLogin;
    private FacebookLoginHelper facebookLoginHelper;
    private TwitterManager twitterManager;

    /**
     * The Twitter and Facebook clients get every result first, whatever the request code, because
     * each filters its own codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        // Forward activity results to the Twitter and Facebook login clients
        if (twitterManager != null && twitterManager.getTwitterAuthClient() != null ) {
            twitterManager.getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
        if (facebookLoginHelper != null && facebookLoginHelper.getFbCallbackManager() != null ) {
            facebookLoginHelper.getFbCallbackManager().onActivityResult(requestCode, resultCode, data);
        }

        try
        {
            // 302 and 303 are the request codes used by onLoginClicked and onRegisterClicked. Only
            // a RESULT_OK return counts as a login.
            if (resultCode == RESULT_OK)
            {
                // 302: login screen, 303: signup screen
                if (requestCode == 302 || requestCode == 303)
                {
                    Log.d(TAG, "pl login!");
                    // This check uses whatever config ConfigManager already holds, before the
                    // handler posts PLAYERLINE_LOGIN.
                    showProExpiredDialogIfNeeded();
                    handler.sendEmptyMessage(PLAYERLINE_LOGIN);
                }
            }
            // Request code 306 is passed to googleLogin as a sign-in result whatever the result
            // code. This differs from the launcher below, which ignores non-OK results.
            if (requestCode == 306)
            {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                googleLogin.handleSignInResult(task);
            }
            // super must still run so that FragmentActivity can deliver results to fragments that
            // started them. Only ActivityNotFoundException is caught around this block.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the main thread for PLAYERLINE_LOGIN. It resumes a pending jump to the followed feed
     * that navigateToFollowing stored while the user was logged out.
     */
    public void passLoginResult()
    {
        updateDefaultPreferences("PREF_LOGGED_OUT", "no");
        Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
        if (SharedPreference.getData(this, SharedPreference.PREF_NAVIGATE).equals("following"))
        {
            navigateToFollowing();
        }
    }

    /**
     * When logged in, it clears the pending flag and opens FavoriteActivity in a new task. It
     * returns early, leaving the flag, if this already is that screen. When logged out, it records
     * "following" and shows the login dialog, and passLoginResult resumes later.
     */
    protected void navigateToFollowing()
    {
        if (isLoggedIn())
        {
            if (this instanceof FavoriteActivity)
                return;
            SharedPreference.putData(this, SharedPreference.PREF_NAVIGATE, "nothing");
            PLTrackingUtils.trackEvent(this,
                    "Following",
                    "FollowedPlayers",
                    "FollowedPlayers",
                    "BaseActionBarActivity",
                    null);
            Intent intent = new Intent(this, FavoriteActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else
        {
            SharedPreference.putData(this, SharedPreference.PREF_NAVIGATE, "following");
            showLoginOptions();
        }
    }

    @Override
    public void onSendFeedback()
    {
        initSendFeedback(mZendeskFeedbackAdditionInfo);
    }

    @Override
    public void onClick(View view)
    {
        // Only the ll_debug_view id is handled. addVersionBar makes this activity the version
        // bar's click listener.
        switch (view.getId())
        {
            case R.id.ll_debug_view:
                AppVersionBarManager.getsInstance().handleOnClick(this);
                break;
        }
    }

    @Override
    public void onConnectionError(final Object responseAsString, final boolean responseToStringConversionFailed, final NetworkErrorTypes networkErrorType,
                                  final String networkErrorMessage, final NetworkErrorEvent errorEvent) {
        // The error may come from a background thread, so all handling is moved to the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                final String url = errorEvent!=null && errorEvent.getUrl()!=null ? errorEvent.getUrl() : null;
                // A failed config request is ignored without a dialog, and clears finilizingLogin
                // because onAppConfigRetrieved will not come for it.
                if(url !=null && url.endsWith("/Api/v3/config.json")) {
                    Log.d(TAG, "no internet when trying to get config. Do nothing");
                    finilizingLogin = false;
                    return;
                }
                // Only timeouts and missing connections show the retry dialog. Other error types
                // just hide the progress dialog.
                switch (networkErrorType) {
                    case CONNECTION_TIMEOUT:
                    case NO_INTERNET_CONNECTION:
                        showNetworkErrorDialog(errorEvent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Facebook and Twitter retries build a new helper, because each success callback releases the
     * helper it used. The Google retry reuses the googleLogin created in onStart.
     */
    @Override
    public void onRetryClicked()
    {
        // Dismiss current network error dialog
        if (mNetworkErrorDialog != null)
        {
            mNetworkErrorDialog.dismiss();
        }
        // Retry our current request
        switch (mCurrRequestType)
        {
            case GOOGLE_SIGN_IN:
                googleLogin.login();
                break;
            case FACEBOOK_SIGN_IN:
                facebookLoginHelper = new FacebookLoginHelper(this,this);
                facebookLoginHelper.login();
                break;
            case TWITTER_SIGN_IN:
                twitterManager = new TwitterManager(this,this);
                twitterManager.login();
                break;
        }
    }

    /**
     * Stores the text first, so a later onSendFeedback uses the same additional info.
     */
    @Override
    public void onSendFeedbackClicked(String additionalInfo) {
        setZendeskFeedbackAdditionalInfo(additionalInfo);
        initSendFeedback(mZendeskFeedbackAdditionInfo);
    }

    /**
     * The config request comes before finilizeLogin, so the login flag is already set when the
     * config event arrives. The helper is released once this callback has used it.
     */
    @Override
    public void onTwitterLoginSucceed() {
        FcmHelper.checkPlayServicesAndSendTokenIfAvailable(this);
        hideProgressDialog();
        PlayerlineService.getAppConfig(BaseActionBarActivity.this, BaseActionBarActivity.this);
        updateVersionBar();
        twitterManager.release();
        finilizeLogin();
    }

    @Override
    public void onTwitterLoginFailure(String errorUrl) {
        Log.d(TAG, "onTwitterLoginFailure with message: "+errorUrl);
        // When offline, the error goes through onConnectionError as NO_INTERNET_CONNECTION and
        // shows the retry dialog. When online, the dialog names Twitter and carries the error URL.
        if(!NetworkStateChecker.isNetworkAvailable(this)) {
            onConnectionError(null, false, NetworkErrorTypes.NO_INTERNET_CONNECTION, "", new NetworkErrorEvent("Response not available", "No internet connection", "", null));
        } else {
            showNetworkErrorDialog(new NetworkErrorEvent("Not available", errorUrl, "Twitter", null));
        }
    }

    @Override
    public void onFacebookLoginSucceed() {
        FcmHelper.checkPlayServicesAndSendTokenIfAvailable(this);
        hideProgressDialog();
        PlayerlineService.getAppConfig(BaseActionBarActivity.this, BaseActionBarActivity.this);
        updateVersionBar();
        facebookLoginHelper.release();
        finilizeLogin();
    }

    @Override
    public void onFacebookLoginFailure(String errorUrl) {
        // Same split as the Twitter failure, with Facebook named in the dialog.
        if(!NetworkStateChecker.isNetworkAvailable(this)) {
            onConnectionError(null, false, NetworkErrorTypes.NO_INTERNET_CONNECTION, "", new NetworkErrorEvent("Response not available", "No internet connection", "", null));
        } else {
            showNetworkErrorDialog(new NetworkErrorEvent("Not available", errorUrl, "Facebook", null));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the test-build version bar each time a logged-in user returns to the screen.
        if (isLoggedIn()) {
            updateVersionBar();
        }
    }

    @Subscribe
    public void onAppConfigRetrieved(AppConfigRetrieved appConfigRetrieved) {
        // ConfigManager is rebuilt on every config event. The pro-expired check runs only for the
        // first config after a login, and then clears the flag.
        ConfigManager.getInstance().init(this);
        if(finilizingLogin) {
            showProExpiredDialogIfNeeded();
            finilizingLogin = false;
        }
    }



    /**
     * Registered as a field initializer, so it exists before the activity is created, which
     * registerForActivityResult requires. Results other than RESULT_OK are dropped without any
     * callback to googleLogin.
     */
    ActivityResultLauncher<Intent> googleSignInResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Log.w(TAG, "googleSignInResultLauncher: "+ result.getResultCode());
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    googleLogin.handleSignInResult(task);
                }
            });

    /**
     * Receives a GoogleSignInClient posted on the bus and starts its sign-in screen through the
     * launcher above.
     */
    @Subscribe
    public void onGoogleSignIn(GoogleSignInClient googleSignInClient) {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        googleSignInResultLauncher.launch(signInIntent);
    }

    /**
     * getAppConfig is always issued before this sets finilizingLogin. The pro-expired check in
     * onAppConfigRetrieved only runs if the config event arrives after the flag is set. A pending
     * logout flag applies only while logged out: the call then posts UserLoggedOutEvent and clears
     * the flag instead of posting login events. A logged-in call clears the flag too.
     */
    private void finilizeLogin() {
        finilizingLogin = true;
        if(isLogoutNow && !isLoggedIn()) {
            isLogoutNow = false;
            BusProvider.getInstance().post(new UserLoggedOutEvent());
        } else if(isLoggedIn()) {
            isLogoutNow = false;
            Log.d(TAG, "sending login event...");
            BusProvider.getInstance().post(new FinalLoginEvent());
            BusProvider.getInstance().post(new UserLoggedInEvent(null));
        }
    }

    /**
     * Errors from the config endpoint are ignored, leaving any progress dialog as it is. All other
     * errors close it and show the network error dialog.
     */
    protected void handleServerError(final NetworkErrorEvent networkErrorEvent) {
        final String url = networkErrorEvent!=null && networkErrorEvent.getUrl()!=null ? networkErrorEvent.getUrl() : null;
        if(url !=null && url.endsWith("/Api/v3/config.json")) {
            return;
        }
        hideProgressDialog();
        showNetworkErrorDialog(networkErrorEvent);
    }

    /**
     * Passes icon 0 and a fixed "OK" button, and closes any progress dialog first.
     */
    protected void handleServerAlert(final ServerAlertEvent serverAlertEvent) {
        hideProgressDialog();
        DialogManager.getInstance().showServerAlertDialog(this, serverAlertEvent.getTitle(),
                serverAlertEvent.getMessage(), 0, "OK");
    }

    protected void showProExpiredDialogIfNeeded() {
        final String proExpiredDt = ConfigManager.getInstance().getProConfig().getProExpiresDt();
        Log.d(TAG, "expire_date: " + proExpiredDt);
        // The all-zero timestamp is treated as having no expiry date, so no dialog is shown.
        if("0000-00-00 00:00:00".equals(proExpiredDt)) {
            Log.d(TAG, "expire_date is invalid");
            return;
        }
        // Shown only when the stored expiry is already in the past. The date is shown in MM/dd/yy
        // form with a two-digit year.
        if(checkIfUserProExpired(proExpiredDt)) {
            final Date date = Utils.stringToDate(proExpiredDt);
            final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
            final String formattedDate = sdf.format(date.getTime());
            DialogManager.getInstance().showProExpiredDialog(this, formattedDate);
        }
    }

    /**
     * Uses commit rather than apply, so the value is written before this method returns.
     */
    protected void updateDefaultPreferences(final String key, final String value) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    @Subscribe
    public void onZendeskTaskFinished(final ZendeskTaskFinishedEvent zendeskTaskFinishedEvent) {
        hideProgressDialog();
        try {
            // Skips opening the request screen when this activity is already finishing. Errors
            // while building it are logged, and the progress dialog is closed either way.
            if (!isFinishing()) {
                final String proExpiredDate = getProExpiresDateIfExists();
                // Tags are built from the task result and the pro expiry date read from the
                // current config.
                ZendeskConfiguration zendeskConfig = new ZendeskConfiguration(BaseActionBarActivity.this, zendeskTaskFinishedEvent.getResult(), proExpiredDate);
                RequestActivity.builder().withTags(zendeskConfig.getTags()).show(BaseActionBarActivity.this);
                PLTrackingHelper pltHelper = new PLTrackingHelper(BaseActionBarActivity.this);
                pltHelper.trackContentView("FeedbackTypeMessage", null);
            }
        } catch (Exception e) {
            LogManager.e(TAG, "## --> " + e);
        }
    }

    protected String getProExpiresDateIfExists() {
        return ConfigManager.getInstance().getProConfig().getProExpiresDt();
    }

    /**
     * Returns false for a null or empty date. Otherwise it is true only when the current time is
     * strictly after the parsed expiry.
     */
    protected boolean checkIfUserProExpired(final String date) {
        if (date != null && !date.isEmpty()) {
            final Date proExpireDate = Utils.stringToDate(date);
            final Date currentDate = new Date(System.currentTimeMillis());
            Log.d(TAG, "proExpireDate: " + proExpireDate.toString());
            Log.d(TAG, "currentDate: " + currentDate.toString());

            if (currentDate.after(proExpireDate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With a stored contact email, the Zendesk task starts at once. Without one, the contact
     * dialog opens, prefilled with the account email when the rules in showContactDialog allow it.
     */
    public void initSendFeedback(String feedbackAdditionalInfo) {
        final String email = SharedPreference.getData(this, SharedPreference.EMAIL);
        final String username = SharedPreference.getData(this, SharedPreference.USERNAME);
        final String loginState = SharedPreference.getData(this, SharedPreference.ACCOUNT);
        final String userContactEmail = SharedPreference.getData(this, SharedPreference.PREF_CONTACT_EMAIL);
        if (!userContactEmail.equals("nothing")) {
            zendeskSupportTask = new ZendeskTask(this);
            zendeskSupportTask.execute();
        } else {
            showContactDialog(email);
        }
    }

    /**
     * OVERRIDE setContentView so we can add our version bar
     * @param layoutResID
     */
    @Override
    public void setContentView(int layoutResID) {
        // Every layout is wrapped in a full-screen RelativeLayout so the version bar can sit on
        // top of the content in test builds.
        final RelativeLayout onTopRootView = new RelativeLayout(this);
        onTopRootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        final LayoutInflater lf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = lf.inflate(layoutResID, null);
        boolean isTestVersion = Utils.isTestVersion(this);
        // The version bar is added before the content, so later content draws over it unless
        // bringVersionBarToFront is called. It is forced visible when the overlay setting is
        // "true" or was never stored. Otherwise it keeps the visibility from its layout.
        if (isTestVersion) {
            mVersionBarView = lf.inflate(R.layout.version_bar, null);
            addVersionBar(lf, onTopRootView);
            updateVersionBar();
            if ("true".equals(SharedPreference.getData(getBaseContext(), SharedPreference.ENABLED_VERSION_BAR_OVERLAY)) ||
                    "nothing".equals(SharedPreference.getData(getBaseContext(), SharedPreference.ENABLED_VERSION_BAR_OVERLAY))){
                mVersionBarView.setVisibility(View.VISIBLE);
            }
        }
        onTopRootView.addView(contentView);
        // Replaces the placeholder layout set in onCreate with the wrapped content.
        super.setContentView(onTopRootView);


    }

    protected void addVersionBar(LayoutInflater lf, RelativeLayout onTopRootView) {
        final RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Alpha 200 out of 255 keeps the bar partly see-through. It sits at the bottom right at
        // its own wrap size.
        mVersionBarView.getBackground().setAlpha(200);
        mVersionBarView.setOnClickListener(this);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        onTopRootView.addView(mVersionBarView, rllp);
    }

    /**
     * Does nothing outside test builds. In test builds it passes mVersionBarView, which is set
     * only once setContentView(int) has run.
     */
    public void updateVersionBar() {
        boolean isTestVersion = Utils.isTestVersion(this);
        if(isTestVersion) {
            AppVersionBarManager.getsInstance().updateVersionBar(this, mVersionBarView);
        }
    }

    /**
     * Needed because the content is added over the version bar in setContentView.
     */
    protected void bringVersionBarToFront()
    {
        if (Utils.isTestVersion(this))
        {
            mVersionBarView.bringToFront();
        }
    }

    @Override
    public void onRegisterClicked() {
        Intent intent = new Intent(BaseActionBarActivity.this, PlayerlineSignupActivity.class);
        // Request code 303 is matched in onActivityResult as a signup result.
        startActivityForResult(intent, 303);
    }

    @Override
    public void onLoginClicked() {
        Intent intent = new Intent(BaseActionBarActivity.this, PlayerlineLoginActivity.class);
        // Request code 302 is matched in onActivityResult as a login result.
        startActivityForResult(intent, 302);
    }

    @Override
    public void onLoginViaFacebookClicked() {
        PLTrackingHelper pltHelper = new PLTrackingHelper(BaseActionBarActivity.this);
        pltHelper.trackEvent("LoginFacebook", "User", null, null);

        // The request type is recorded before login starts, so onRetryClicked can restart Facebook
        // login from a network error dialog.
        mCurrRequestType = RequestType.FACEBOOK_SIGN_IN;
        facebookLoginHelper = new FacebookLoginHelper(this, this);
        facebookLoginHelper.login();
    }

    @Override
    public void onLoginViaTwitterClicked() {
        PLTrackingHelper pltHelper = new PLTrackingHelper(BaseActionBarActivity.this);
        pltHelper.trackEvent("LoginTwitter", "User", null, null);

        mCurrRequestType = RequestType.TWITTER_SIGN_IN;
        twitterManager =  new TwitterManager(this, this);
        twitterManager.login();
    }

    @Override
    public void onLoginViaGoogleClicked() {
        PLTrackingHelper pltHelper = new PLTrackingHelper(BaseActionBarActivity.this);
        pltHelper.trackEvent("LoginGoogle", "User", null, null);
        // Nothing happens when Play services are missing. Without GET_ACCOUNTS it asks for the
        // permission with request code 5 and returns without starting the login or setting the
        // request type.
        if (Utils.isGooglePlayServicesAvailable(this)) {
            //request permission for Marshmallow, System level
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 5);
            } else {
                mCurrRequestType = RequestType.GOOGLE_SIGN_IN;
                googleLogin.login();
            }
        }
    }

    @Override
    public void onGoogleSignInSucceed() {
        // Unlike the Facebook and Twitter success paths, this one stores the login flag and
        // provider itself. That way finilizeLogin sees a logged-in user and posts the login
        // events.
        SharedPreference.putData(BaseActionBarActivity.this, SharedPreference.ISLOGIN, "TRUE");
        SharedPreference.putData(BaseActionBarActivity.this, SharedPreference.ACCOUNT, "GOOGLE");
        FcmHelper.checkPlayServicesAndSendTokenIfAvailable(this);
        PlayerlineService.getAppConfig(BaseActionBarActivity.this, BaseActionBarActivity.this);
        updateVersionBar();
        hideProgressDialog();
        googleLogin.release();
        finilizeLogin();
    }

    @Override
    public void onGoogleSignInFailed(String errorUrl) {
        // Only a toast is shown. No network error dialog or retry is offered, unlike the Facebook
        // and Twitter failure paths.
        Toast.makeText(this, "Google Sign In has failed.", Toast.LENGTH_LONG).show();
    }
}
