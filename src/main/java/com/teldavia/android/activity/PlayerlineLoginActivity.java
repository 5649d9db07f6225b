/*
 * Signs a user in by email and password. A click reads and trims both fields, and a background
 * task posts them with the stored session id to the login endpoint. The reply text then decides
 * between an error alert, a repeated error toast, or saving the account data to shared preferences
 * and closing with RESULT_OK. One progress dialog field spans each request and is torn down when
 * the task completes or when the activity pauses. Registration is launched for a result, and a
 * successful registration closes this screen with success too.
 */
package com.teldavia.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.flurry.android.FlurryAgent;
import com.teldavia.android.Constants;
import com.teldavia.android.R;
import com.teldavia.android.handlers.LoginHandler;
import com.teldavia.android.http.HttpHelper;
import com.teldavia.android.utils.FlurryHelper;
import com.teldavia.android.utils.LogManager;
import com.teldavia.android.utils.SharedPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

public class PlayerlineLoginActivity extends BaseActionBarActivity {
    private static final String TAG = PlayerlineLoginActivity.class.getSimpleName();
    /**
     * Total time the repeated error toast stays up; with the one-second tick in
     * showToastWithDuration this means about 20 re-shows.
     */
    private final int TOAST_DURATION_IN_MILLIS = 20000;
    Button Login;
    EditText email;
    EditText password;
    String emailLogin;
    String passLogin;
    /**
     * Latest login task, kept so onPause can cancel it; each valid click replaces it with a new
     * one.
     */
    private LoginTask mTask;
    private ProgressDialog mProgressDialog;

    /**
     * Session id read once in onCreate and sent with every login request.
     */
    private String mSessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playerline_login);
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        newsTypeSpinner = (Spinner) toolbar.findViewById(R.id.sp_news_type);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mSessionId = SharedPreference.getData(this, SharedPreference.SESSION_ID);

        Login = (Button) findViewById(R.id.btnLogin);

        Login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The fields are looked up on each click; the email field stays referenced because
                // the task reads it again on success.
                email = (EditText) findViewById(R.id.edEmail);
                password = (EditText) findViewById(R.id.edPassword);

                // Getting user input
                emailLogin = email.getText().toString().trim();
                passLogin = password.getText().toString().trim();
                // Both values are trimmed first, so a field holding only spaces counts as blank
                // and gets the toast instead of a request.
                if (!emailLogin.equals("") && !passLogin.equals("")) {
                    mTask = new LoginTask();
                    mTask.execute(emailLogin, passLogin);
                } else {
                    showToast(getString(R.string.msg_blank_email_or_password));
                }

            }
        });

        Button btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayerlineLoginActivity.this,
                        PlayerlineSignupActivity.class);
                // Request code 303 is the value onActivityResult checks to recognise a finished
                // registration.
                startActivityForResult(intent, 303);

            }
        });

        Button btnReset = (Button) findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayerlineLoginActivity.this,
                        ResetPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A registration that ended with RESULT_OK has already signed the new account in, so this
        // screen passes the success on and closes.
        if (resultCode == RESULT_OK && requestCode == 303) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) may interrupt the request, and a cancelled AsyncTask does not run
        // onPostExecute, so the dialog has to be hidden here or it would stay on screen.
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
            hideProgressDialog();
        }
    }

    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
    }

    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Feeds the reply through Xml.parse with a LoginHandler and returns the same string it was
     * given, so the callers' later checks still match against the raw text; parser configuration
     * and SAX errors are printed and swallowed.
     */
    private String parsedata(String response_server) {
        LoginHandler loginHandler = new LoginHandler();

        SAXParserFactory spf = SAXParserFactory.newInstance();

        SAXParser spp;
        try {
            spp = spf.newSAXParser();
            spp.getXMLReader();

            Xml.parse(response_server, loginHandler);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return response_server;

    }

    protected void showProgressDialog(String message) {
        try {
            // Any dialog still showing is dismissed before a new one is created, so the field
            // always refers to the visible dialog; failures are only logged.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = ProgressDialog.show(this, "", message);
        } catch (Exception ex) {
            LogManager.e(TAG, "## --> " + ex.getMessage());
        }
    }

    protected void hideProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception ex) {
            LogManager.e(TAG, "## --> " + ex.getMessage());
        }
        // Cleared even when dismiss threw, so the next show starts from an empty field.
        mProgressDialog = null;
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the error toast repeatedly so that it stays visible for the given duration.
     *
     * @param durationInMillis
     */
    private void showToastWithDuration(int durationInMillis) {
        final Toast mToastToShow = Toast.makeText(this, "Oops. Something went wrong. Please, login again.", Toast.LENGTH_LONG);

        // Set the countdown to display the toast
        CountDownTimer toastCountDown = new CountDownTimer(durationInMillis, 1000/* Tick duration */) {
            public void onTick(long millisUntilFinished) {
                mToastToShow.show();
            }

            public void onFinish() {
                mToastToShow.cancel();
            }
        };

        // Show the toast and starts the countdown
        mToastToShow.show();
        toastCountDown.start();
    }

    private class LoginTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is up before any network
            // work starts.
            showProgressDialog(getString(R.string.logging_in));
            FlurryHelper.logFlurryEvent("EmailLogin", "login", "btnLogin");
        }

        @Override
        protected String doInBackground(String... params) {
            List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
            // Parameter order matters: the click handler executes with email first and password
            // second.
            data.add(new BasicNameValuePair("email", params[0]));
            data.add(new BasicNameValuePair("password", params[1]));


            String urlAuthUser = Constants.buildApiUrl(PlayerlineLoginActivity.this, "/Api/v3/login.xml");

            // The reply string returned here is passed unchanged to onPostExecute on the UI
            // thread.
            String loginResponse = HttpHelper.doPost(data, urlAuthUser, mSessionId, PlayerlineLoginActivity.this);
            return loginResponse;
        }

        @Override
        protected void onPostExecute(String response_server) {
            super.onPostExecute(response_server);
            hideProgressDialog();
            // Replies are judged by substring search on the raw XML; an explicit failure result
            // means the credentials were rejected.
            if (response_server.contains("<result>failure</result>")) {
                showAlertDialog("",
                        getString(R.string.invalid_email_password), android.R.drawable.ic_dialog_alert, getString(R.string.ok));
            } else {

                response_server = parsedata(response_server);

                // The empty or placeholder token test comes before the success test, so such a
                // reply shows the long error toast and calls checkLogin even if it also reports
                // success.
                if (response_server.contains("<token>nothing</token>") || response_server.contains("<message>Token is empty</message>")) {
                    showToastWithDuration(TOAST_DURATION_IN_MILLIS);
                    checkLogin();
                } else if (response_server.contains("<result>success</result>")) {
                    // Sign in succeeded

                    // report login event
                    Answers.getInstance().logLogin(new LoginEvent().putMethod("Digits").putSuccess(true));

                    // The field is read again here and trimmed, as it was when sent. The same text
                    // is stored as both the username and the email.
                    String PLAYERLINEEMAIL = email.getText().toString().trim();

                    SharedPreference.putData(PlayerlineLoginActivity.this, SharedPreference.USERNAME, PLAYERLINEEMAIL);
                    SharedPreference.putData(PlayerlineLoginActivity.this, SharedPreference.EMAIL, PLAYERLINEEMAIL);
                    // The login flag and account type are written as fixed strings next to the
                    // address.
                    SharedPreference.putData(PlayerlineLoginActivity.this, SharedPreference.ISLOGIN, "TRUE");
                    SharedPreference.putData(PlayerlineLoginActivity.this, SharedPreference.ACCOUNT, "PLAYERLINE");

                    // The non-greedy group stops at the first closing tag, and only the first
                    // match is stored; for example, <user_id>42</user_id> stores 42, and a reply
                    // without the tag writes no user id.
                    Pattern p2 = Pattern.compile("<user_id>(.*?)</user_id>");
                    Matcher m2 = p2.matcher(response_server);
                    if (m2.find()) {
                        String userId = m2.group(1);
                        SharedPreference.putData(PlayerlineLoginActivity.this, SharedPreference.USER_ID, userId);
                    }

                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Reached by a reply that has no failure result, no empty-token marker and no
                    // success result.
                    showToast(getString(R.string.data_download_failed));
                }
            }
        }
    }

}
