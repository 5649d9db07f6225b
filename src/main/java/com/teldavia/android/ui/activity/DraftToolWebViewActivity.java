/*
 * Hosts a web page inside a WebView and lets that page pick a phone contact. Launch extras give
 * the base URL, title, sport and deeplink flags, and the account's email, token, timezone and
 * sport are added to the URL as parameters. A page loaded straight away needs no login check; a
 * deeplink or notification launch shows the login options first and loads after a login result or
 * a UserLoggedInEvent. The page calls the injected "pickContacts" object, which gets the contacts
 * permission and opens the system picker. The chosen contact's mobile numbers and emails go back
 * to the page through the JavaScript function contactPicked.
 */
package com.teldavia.android.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineApiUrl;
import com.teldavia.android.eventbus.UserLoggedInEvent;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DraftToolWebViewActivity extends BaseActionBarActivity {

    private final String TAG = DraftToolWebViewActivity.class.getSimpleName();
    /**
     * Request code that onActivityResult matches to tell a contact-picker result from a login
     * result (302).
     */
    private final int PICK_CONTACT_REQUEST = 1;

    private WebView mWebView;

    private String mType = "";
    private String mDisplayName;

    private String mUrlToLoad;
    private Toolbar mToolbar;
    /**
     * Set from the launch extras; if either this or the notification flag is true, initWebView
     * requires a login before loading.
     */
    private boolean mIsBranchDeeplink = false;
    private boolean mOpenedFromNotification = false;
    /**
     * True from the moment initLoadingUrl starts a load until onPageFinished, so onUserLoggedIn
     * does not start a second load over one already running.
     */
    private boolean mUrlLoading = false;
    private ProgressBar mProgressBarHorizontal;

    /**
     * Stays null when the launch has no "arg_sport" extra, and is sent as the sport parameter
     * either way.
     */
    private String mSelectedSport;

    /**
     * Query parameter keys, in the order getParamsList adds them.
     */
    private interface RequestParams {
        String EMAIL = "email";
        String TOKEN = "token";
        String TIMEZONE = "timezone";
        String SPORT = "sport";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_webview);
        findViews();
        getDataFromIntent();
        initActionBar();
        applyWebViewSettings();
        initWebView();
        setUserAgentWithVersion();
        Log.d(TAG, "User Agent: " + mWebView.getSettings().getUserAgentString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult request code " + requestCode + " result code " + resultCode);
        if (resultCode == RESULT_OK) {
            // 302: returning from the login screen
            if (requestCode == 302) {
                initLoadingUrl(addParamsToUrlWithParams());
            } else if (requestCode == PICK_CONTACT_REQUEST && (data != null)) {
                String selectedContactName = retrieveContactName(data.getData());
                ArrayList<String> contactNumbers = retrieveContactNumbers(data.getData());
                ArrayList<String> contactEmails = retrieveContactEmail(data.getData());
                List<String> emailsAndNumbers = new ArrayList<>();
                for (String number : contactNumbers) {
                    emailsAndNumbers.add(number);
                }
                for (String email : contactEmails) {
                    emailsAndNumbers.add(email);
                }
                if (emailsAndNumbers.size() > 1) {
                    // The cast holds because the list was created as an ArrayList above; for
                    // example, two mobile numbers and one email make three entries and open the
                    // dialog.
                    showSelectNumberOrEmailDialog((ArrayList<String>) emailsAndNumbers, selectedContactName);
                } else if (!emailsAndNumbers.isEmpty()) {
                    // A null entry (a number or email row with no value) is sent as an empty
                    // string rather than the text "null".
                    String emailOrPhone = emailsAndNumbers.get(0) != null ? emailsAndNumbers.get(0) : "";
                    // contactPicked gets the name, an empty second argument and the number or
                    // email, each escaped so a quote in the value does not end the JavaScript
                    // string.
                    mWebView.loadUrl("javascript: contactPicked('" + escapeJs(selectedContactName) + "', '', '" + escapeJs(emailOrPhone) + "')");
                } else {
                    Toast.makeText(this, "This contact doesn't have any phone numbers and emails.", Toast.LENGTH_LONG).show();
                    selectContact();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // 4: read contacts permission request
            case 4:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectContact();
                } else {
                    Toast.makeText(this, "Need permission to read contacts", Toast.LENGTH_LONG).show();
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        mWebView = (WebView) findViewById(R.id.playerline_webview);
        mProgressBarHorizontal = (ProgressBar) findViewById(R.id.progress_bar);
    }

    /**
     * setSupportActionBar comes first so that getSupportActionBar returns this toolbar; the title
     * set here is later replaced by the page title in onReceivedTitle.
     */
    private void initActionBar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mDisplayName);
    }

    /**
     * JavaScript must be on for the "pickContacts" interface and the contactPicked calls to work;
     * LOAD_NO_CACHE makes every load fetch the page again instead of reading the cache.
     */
    private void applyWebViewSettings() {
        WebSettings mapSettings = mWebView.getSettings();
        mapSettings.setJavaScriptEnabled(true);
        mapSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mapSettings.setUseWideViewPort(true);
        mapSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    /**
     * The list holds both numbers and emails despite the parameter name; the index "which" from
     * the tapped row is used to read the same list, so the order shown is the order sent.
     */
    private void showSelectNumberOrEmailDialog(ArrayList<String> contactNumbers, final String selectedContactName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select email or phone number:");
        final ArrayList<String> finalNumbers = contactNumbers;

        builder.setItems(contactNumbers.toArray(new String[contactNumbers.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String number = finalNumbers.get(which);
                        mWebView.loadUrl("javascript: contactPicked('" + escapeJs(selectedContactName) + "', '', '" + escapeJs(number) + "')");
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return "null";
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Without extras every field keeps its default and mUrlToLoad stays null; the url and
     * display-name extras are read even when absent, which leaves those fields null.
     */
    private void getDataFromIntent() {
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("agr_branch_deeplink")) {
                mIsBranchDeeplink = getIntent().getExtras().getBoolean("agr_branch_deeplink");
            }
            if (getIntent().hasExtra("arg_opened_from_notification")) {
                mOpenedFromNotification = getIntent().getExtras().getBoolean("arg_opened_from_notification");
            }
            if (getIntent().hasExtra("arg_type")) {
                mType = getIntent().getExtras().getString("arg_type");
            }
            mUrlToLoad = getIntent().getExtras().getString("arg_url");
            mDisplayName = getIntent().getExtras().getString("arg_display_name");
            if (getIntent().hasExtra("arg_sport")) {
                mSelectedSport = getIntent().getExtras().getString("arg_sport");
            }
        }
    }

    /**
     * Used only for a normal launch; logins and deeplinks use addParamsToUrlWithParams instead,
     * and both log the base URL rather than the built one.
     */
    private String buildFinalUrlWithData() {
        String urlToLoad = PlayerlineApiUrl.buildUrlWithParams(this, mUrlToLoad, getParamsList(), false);
        Log.d(TAG, "url to load: " + mUrlToLoad);
        return urlToLoad;
    }

    private String addParamsToUrlWithParams() {
        String urlWithAddedParams = PlayerlineApiUrl.appendParamsToUrl(mUrlToLoad, getParamsList());
        Log.d(TAG, "url to load: " + mUrlToLoad);
        return urlWithAddedParams;
    }

    /**
     * Values are read fresh on each call, so a URL built after a login carries the new email and
     * token. The timezone is the short standard-time name, for example PST even in summer, because
     * daylight time is false.
     */
    private List<Pair<String, String>> getParamsList() {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(RequestParams.EMAIL, SharedPreference.getData(this, SharedPreference.EMAIL)));
        params.add(new Pair<>(RequestParams.TOKEN, SharedPreference.getData(this, SharedPreference.APPTOKEN)));
        params.add(new Pair<>(RequestParams.TIMEZONE, TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)));
        params.add(new Pair<>(RequestParams.SPORT, mSelectedSport));
        return params;
    }

    /**
     * The injected object is reachable from page JavaScript as window.pickContacts; its method is
     * invoked by the WebView on a background thread, not the main thread. When a deeplink or
     * notification launch finds no login, nothing loads here, and loading waits for the 302 result
     * or onUserLoggedIn.
     */
    private void initWebView() {
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onPickContactsBtnClick() {
                if (ContextCompat.checkSelfPermission(DraftToolWebViewActivity.this,
                        Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(DraftToolWebViewActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            4);
                } else {
                    selectContact();
                }
            }
        }, "pickContacts");
        if (!mIsBranchDeeplink && !mOpenedFromNotification) {
            Log.d(TAG, "not test and not a branch");
            initLoadingUrl(buildFinalUrlWithData());
        } else {
            Log.d(TAG, "deeplink");
            if (isLoggedIn()) {
                Log.d(TAG, "user logged in");
                initLoadingUrl(addParamsToUrlWithParams());
            } else {
                Log.d(TAG, "user not logged in");
                showLoginOptions();
            }
        }
    }

    /**
     * The picker returns the chosen contact's URI in the result Intent, which onActivityResult
     * hands to the three retrieve methods.
     */
    private void selectContact() {
        Intent pickContact = new Intent(Intent.ACTION_PICK);
        pickContact.setType(ContactsContract.Contacts.CONTENT_TYPE);
        startActivityForResult(pickContact, PICK_CONTACT_REQUEST);
    }

    /**
     * Gives null when the URI matches no row; the phone and email queries use this id as their
     * selection argument.
     */
    private String getContactId(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
        String id = null;
        if (cursor.moveToFirst()) {
            id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        }
        cursor.close();
        return id;
    }

    /**
     * A null projection returns every column, and only DISPLAY_NAME of the first row is read; the
     * name stays null if there is no row.
     */
    private String retrieveContactName(Uri uri) {
        String name = null;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }
        cursor.close();
        return name;
    }

    /**
     * Only TYPE_MOBILE rows match, so a contact with just home or work numbers gives an empty list
     * here.
     */
    private ArrayList<String> retrieveContactNumbers(Uri uri) {
        ArrayList<String> phoneNo = new ArrayList<>();
        String contactId = getContactId(uri);
        // Get all mobile phone numbers.
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = "
                        + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                new String[]{contactId}, null);
        if (phones.getCount() > 0) {
            // The cursor starts before the first row, so moveToNext visits every row, including
            // the first.
            while (phones.moveToNext()) {
                String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                Log.d(TAG, "got phone number: " + number);
                phoneNo.add(number);
            }

        }
        phones.close();
        return phoneNo;
    }

    /**
     * Unlike numbers, emails of every type are kept; for email rows the DATA column holds the
     * address itself.
     */
    private ArrayList<String> retrieveContactEmail(Uri uri) {
        ArrayList<String> emails = new ArrayList<>();
        String contactId = getContactId(uri);
        Cursor cursorEmails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
        Log.d(TAG, "cursor emails: " + DatabaseUtils.dumpCursorToString(cursorEmails));
        if (cursorEmails.getCount() > 0) {
            while (cursorEmails.moveToNext()) {
                String email = cursorEmails.getString(cursorEmails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                Log.d(TAG, "got email: " + email);
                emails.add(email);
            }
        }
        cursorEmails.close();
        return emails;
    }

    /**
     * Both clients are replaced on every call, so the progress bar and title follow the latest
     * load. The tracked content name includes the full URL with its parameters, and the progress
     * bar is reset to 0 and shown until onPageFinished hides it.
     */
    private void initLoadingUrl(String urlToLoad) {
        Log.d(TAG, "initLoadingUrl called");
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setWebViewClient(new CustomWebClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBarHorizontal.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                getSupportActionBar().setTitle(title);
            }
        });
        Log.d(TAG, "loading url " + mUrlToLoad);
        mUrlLoading = true;
        PLTrackingHelper trackingHelper = new PLTrackingHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("url", urlToLoad);
        trackingHelper.trackContentView("InternalBrowser->" + urlToLoad, params);
        mWebView.loadUrl(urlToLoad);
        mProgressBarHorizontal.setVisibility(View.VISIBLE);
        mProgressBarHorizontal.setProgress(0);
    }

    /**
     * Called through a Guava EventBus subscription; if a load has already started, for example
     * from the 302 result, this event is ignored.
     */
    @Subscribe
    public void onUserLoggedIn(UserLoggedInEvent event) {
        Log.d(TAG, "onUserLoggedIn");
        if (!mUrlLoading) {
            initLoadingUrl(addParamsToUrlWithParams());
        }
    }

    /**
     * Appends " (<app_name> <version>)" to the WebView's default user agent string.
     */
    private void setUserAgentWithVersion() {
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString()
                + " ("
                + getString(R.string.app_name)
                + " "
                + Utils.getAppVersion(this)
                + ")");
    }

    private class CustomWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clearing mUrlLoading here lets a later UserLoggedInEvent start a load again.
            mProgressBarHorizontal.setVisibility(View.GONE);
            mUrlLoading = false;
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            handler.cancel();
            AlertDialog.Builder builder = new AlertDialog.Builder(DraftToolWebViewActivity.this);
            String message = getString(R.string.ssl_default_error);
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = getString(R.string.ssl_untrusted_error);
                    break;
                case SslError.SSL_EXPIRED:
                    message = getString(R.string.ssl_expired_error);
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = getString(R.string.ssl_hostname_mismatch_error);
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = getString(R.string.ssl_not_valid_error);
                    break;
            }
            builder.setMessage(message);
            builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        }
    }
}
