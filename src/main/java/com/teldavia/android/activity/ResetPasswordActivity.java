package com.teldavia.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.flurry.android.FlurryAgent;
import com.teldavia.android.Constants;
import com.teldavia.android.R;
import com.teldavia.android.utils.FlurryHelper;
import com.teldavia.android.utils.LogManager;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

public class ResetPasswordActivity extends BaseActionBarActivity {

    private static final String TAG = ResetPasswordActivity.class.getSimpleName();

    private AlertDialog alertDialog;

    private ResetPasswordTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        newsTypeSpinner = (Spinner) toolbar.findViewById(R.id.sp_news_type);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);

        Button resetBtn = (Button) findViewById(R.id.btnSubmit);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText identityField = (EditText) findViewById(R.id.edEmail);
                String identity = identityField.getText().toString();
                // Only a completely empty field is rejected; whitespace is sent as typed.
                if (identity.equals("")) {
                    showToast(getString(R.string.msg_enter_email_or_username));
                } else {
                    Map<String, String> eventParams = new HashMap<String, String>();
                    eventParams.put("Screen", "Reset Password Screen");
                    eventParams.put("Action", "passwordReset");
                    // The click is logged before the request starts, whatever its outcome.
                    FlurryAgent.logEvent("Click", eventParams);
                    mTask = new ResetPasswordTask();
                    mTask.execute(identity);
                }
            }
        });
    }

    /**
     * Called from ResetPasswordTask.doInBackground, so it blocks on the network off the UI thread.
     * Any failure is logged and "" is returned; null is never returned.
     */
    public String postData(final String identity) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Constants.buildApiUrl(this, "/Api/member/password-reset.xml"));
        String data = "";
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            // The session cookie is sent only when sessionId holds something other than the
            // "nothing" placeholder.
            if (!sessionId.equals("nothing")) {
                httppost.setHeader("Cookie", sessionId);
            }

            nameValuePairs.add(new BasicNameValuePair("reset_user", identity));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream is = response.getEntity().getContent();
            BufferedInputStream bis = new BufferedInputStream(is);
            // The buffer starts at 20 bytes and grows as the body is read one byte at a time. The
            // bytes are decoded with the platform default charset.
            ByteArrayBuffer baf = new ByteArrayBuffer(20);
            int current;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }

            data = new String(baf.toByteArray());
        } catch (ClientProtocolException e) {
            LogManager.e(TAG, "## --> " + e);
        } catch (Exception e) {
            LogManager.e(TAG, "## --> " + e);
        }

        return data;
    }

    private class ResetPasswordTask extends AsyncTask<String, Void, String> {

        /**
         * Kept so onPostExecute can put the entered identity into the failure message.
         */
        String data;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("", getString(R.string.dm_resetting_password));
            FlurryHelper.logFlurryEvent("EmailLostPassword", "passwordReset", "btnResetPassword");

        }

        @Override
        protected String doInBackground(String... identity) {
            data = identity[0];
            return postData(data);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgressDialog();
            // Only null or an explicit <success>false</success> in the reply counts as failure.
            if (result == null || result.contains("<success>false</success>")) {
                String message = String.format(getString(R.string.dm_reset_no_user), data);
                showAlertDialog(getString(R.string.title_activity_reset_password),
                        message, android.R.drawable.ic_dialog_alert,
                        getString(R.string.ok));
            } else {
                String message = getString(R.string.dm_new_password_sent);
                showPasswordReset(message);
            }
        }

    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Flurry sessions open and close with the visible lifecycle, in onStart and onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) interrupts the request and keeps onPostExecute from running after the
        // screen is left. The dialog is dismissed so it does not outlive the window.
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
        }
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
            alertDialog = null;
        }

    }

    private void showPasswordReset(String message) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setMessage(message);
        // Not cancelable, so the only way out is OK, which leads to login.
        mBuilder.setCancelable(false);
        mBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent login = new Intent(ResetPasswordActivity.this, PlayerlineLoginActivity.class);
                // Brings an existing login screen to the front instead of stacking a new one;
                // finish then drops this screen.
                login.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(login);
                finish();
            }
        });
        alertDialog = mBuilder.create();
        alertDialog.show();
    }
}
