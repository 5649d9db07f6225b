/*
 * Registers an account from a screen name, email and password, then signs in with the same email
 * and password without asking again. A click starts SignupTask, whose reply either picks an alert
 * for a known failure message or, lacking the failure marker, starts LoginTask. That task's
 * success writes the account data to shared preferences and finishes with RESULT_OK. Both tasks
 * share the one progress dialog field and the session id read in onCreate. The login step uses the
 * email and password fields stored at click time.
 */
package com.teldavia.android.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.flurry.android.FlurryAgent;
import com.teldavia.android.Constants;
import com.teldavia.android.R;
import com.teldavia.android.handlers.LoginHandler;
import com.teldavia.android.http.HttpHelper;
import com.teldavia.android.utils.FlurryHelper;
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

public class PlayerlineSignupActivity extends BaseActionBarActivity {
    private static final String TAG = PlayerlineSignupActivity.class.getSimpleName();
    EditText mEtName, mEtEmail, mEtPassword;
    String screenname;
    String emailLogin;
    String passLogin;
    Button mBtnRegister;
    /**
     * Created only after a registration reply without the failure marker.
     */
    private LoginTask mTask;
    private ProgressDialog mProgressDialog;

    private String mSessionId;
    /**
     * Registration task from the most recent valid click.
     */
    private SignupTask sTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playerline_signup);
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        newsTypeSpinner = (Spinner) toolbar.findViewById(R.id.sp_news_type);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mSessionId = SharedPreference.getData(this, SharedPreference.SESSION_ID);

        mBtnRegister = (Button) findViewById(R.id.btnRegister);
        mBtnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mEtName = (EditText) findViewById(R.id.edName);
                mEtEmail = (EditText) findViewById(R.id.edEmail);
                mEtPassword = (EditText) findViewById(R.id.edPassword);

                // Getting user input
                screenname = mEtName.getText().toString();
                // Unlike the login screen, values are not trimmed, so spaces count as content and
                // are sent exactly as typed.
                emailLogin = mEtEmail.getText().toString();
                passLogin = mEtPassword.getText().toString();

                // All three fields must be non-empty; otherwise an alert reports the required
                // fields and no request is made.
                if (!screenname.equals("") && !emailLogin.equals("") && !passLogin.equals("")) {
                    sTask = new SignupTask();
                    sTask.execute(screenname, emailLogin, passLogin);
                } else {
                    showAlertDialog("", getString(R.string.required_fields), android.R.drawable.ic_dialog_alert, getString(R.string.ok));
                }
            }
        });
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
     * Runs the reply through Xml.parse with a LoginHandler and returns the input string unchanged,
     * so the following checks still search raw text; parse errors are printed and swallowed.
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
            // A dialog still showing is dismissed first, so the signing-up dialog is replaced
            // cleanly when the logging-in one follows.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = ProgressDialog.show(this, "", message);
        } catch (Exception ex) {
            Log.e(TAG, "##### --> " + ex.getMessage());
        }
    }

    protected void hideProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception ex) {
            Log.e(TAG, "##### --> " + ex.getMessage());
        } finally {
            // The finally block clears the field whether or not dismiss threw.
            mProgressDialog = null;
        }
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private class SignupTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getString(R.string.signing_up));
            FlurryHelper.logFlurryEvent("EmailSignup", "register", "btnRegister");
        }

        @Override
        protected String doInBackground(String... params) {
            List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
            // Order matches the execute call: screen name, then email, then password.
            data.add(new BasicNameValuePair("screenname", params[0]));
            data.add(new BasicNameValuePair("email", params[1]));
            data.add(new BasicNameValuePair("password", params[2]));

            String urlAuthUser = Constants.buildApiUrl(PlayerlineSignupActivity.this, "/Api/v3/register.xml");
            return HttpHelper.doPost(data, urlAuthUser, mSessionId, PlayerlineSignupActivity.this);

        }

        @Override
        protected void onPostExecute(String response_server) {
            super.onPostExecute(response_server);
            hideProgressDialog();

            // Only an explicit failure result counts as an error. The known message texts must
            // match exactly, including their trailing periods, or the generic invalid-response
            // text is shown.
            if (response_server.contains("<result>failure</result>")) {
                String msg = "";
                String ok = getString(R.string.ok);
                if (response_server.contains("<message>Please enter the username.</message>")) {
                    msg = getString(R.string.enter_username);
                } else if (response_server.contains("<message>This email address has already been taken.</message>")) {
                    msg = getString(R.string.email_taken);
                } else if (response_server.contains("<message>Please enter your password.</message>")) {
                    msg = getString(R.string.enter_password);
                } else if (response_server.contains("<message>This username has already been taken.</message>")) {
                    msg = getString(R.string.username_taken);
                } else {
                    msg = getString(R.string.invalid_server_response);
                }
                showAlertDialog("", msg, android.R.drawable.ic_dialog_alert, ok);
            } else {

                // Registration succeeded, log in with the same credentials
                Answers.getInstance().logSignUp(new SignUpEvent().putMethod("Digits").putSuccess(true));
                // Any reply without the failure marker counts as a registration; the login sends
                // the untrimmed email and password stored by the click handler, so it uses exactly
                // what was registered.
                mTask = new LoginTask();
                mTask.execute(emailLogin, passLogin);
            }

        }
    }

    private class LoginTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the signing-up dialog with the logging-in one; no analytics event is logged
            // for this step.
            showProgressDialog(getString(R.string.logging_in));
        }

        @Override
        protected String doInBackground(String... params) {
            List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
            data.add(new BasicNameValuePair("email", params[0]));
            data.add(new BasicNameValuePair("password", params[1]));


            String urlAuthUser = Constants.buildApiUrl(PlayerlineSignupActivity.this, "/Api/v3/login.xml");
            // Same session id as the registration request, sent to the login endpoint.
            return HttpHelper.doPost(data, urlAuthUser, mSessionId, PlayerlineSignupActivity.this);
        }

        @Override
        protected void onPostExecute(String response_server) {
            super.onPostExecute(response_server);
            hideProgressDialog();
            // A failure result here shows the invalid email or password alert and leaves the user
            // on this screen.
            if (response_server.contains("<result>failure</result>")) {
                showAlertDialog("",
                        getString(R.string.invalid_email_password), android.R.drawable.ic_dialog_alert, getString(R.string.ok));
            } else {

                response_server = parsedata(response_server);
                // Only an explicit success result stores the account; there is no empty-token
                // check in this path.
                if (response_server.contains("<result>success</result>")) {
                    // Sign in succeeded

                    String PLAYERLINEEMAIL = mEtEmail.getText().toString();

                    SharedPreference.putData(PlayerlineSignupActivity.this, SharedPreference.USERNAME, PLAYERLINEEMAIL);
                    SharedPreference.putData(PlayerlineSignupActivity.this, SharedPreference.EMAIL, PLAYERLINEEMAIL);
                    SharedPreference.putData(PlayerlineSignupActivity.this, SharedPreference.ISLOGIN, "TRUE");
                    SharedPreference.putData(PlayerlineSignupActivity.this, SharedPreference.ACCOUNT, "PLAYERLINE");

                    // The first <user_id> element's text is stored, for example 42 from
                    // <user_id>42</user_id>; a reply without the tag writes no user id.
                    Pattern p2 = Pattern.compile("<user_id>(.*?)</user_id>");
                    Matcher m2 = p2.matcher(response_server);
                    if (m2.find()) {
                        String userId = m2.group(1);
                        SharedPreference.putData(PlayerlineSignupActivity.this, SharedPreference.USER_ID, userId);
                    }

                    // The login screen starts this activity with request code 303 and closes
                    // itself when it receives this result.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Reached by a reply that has neither a failure nor a success result;
                    // registration has already gone through, but nothing is stored.
                    showToast(getString(R.string.data_download_failed));
                }
            }
        }
    }

}
