/*
 * Runs one background GET to a fixed address and posts the response text on the event bus as a
 * ZendeskTaskFinishedEvent. The activity passed in must be a BaseActionBarActivity, because it is
 * cast to one to show the progress dialog before the request, to hide it on cancellation and to
 * receive connection errors. Those errors reach it because the task passes itself to
 * RequestExceptionHandler as the view, and onConnectionError forwards every argument unchanged.
 */
package com.teldavia.android.utils.zendesk;

import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.teldavia.android.R;
import com.teldavia.android.api.rest.HttpHelper;
import com.teldavia.android.api.rest.RequestExceptionHandler;
import com.teldavia.android.api.rest.exception.BaseRequestException;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ZendeskTaskFinishedEvent;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.IPlayerLineView;

public class ZendeskTask extends AsyncTask<Void, Void, String> implements IPlayerLineView {

    private AppCompatActivity mActivity;

    /**
     * Constructor used to pass a reference to the activity that is launching the background task
     *
     * @param activity the activity that is launching the background task
     */
    public ZendeskTask(AppCompatActivity activity){
        this.mActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ((BaseActionBarActivity) mActivity).showProgressDialog("", mActivity.getString(R.string.loading));
    }

    @Override
    protected String doInBackground( Void... params ) {
        String result = "";
        try {
            // If a BaseRequestException is thrown, the result stays the empty string, so
            // subscribers get "" rather than null.
            result = HttpHelper.doGet("https://x5.net/ip.html", null, mActivity);
        } catch (BaseRequestException exception) {
            new RequestExceptionHandler(this).handleException(exception);
            exception.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Runs on the main thread only when the task was not cancelled. It posts the event but
        // leaves the progress dialog alone.
        BusProvider.getInstance().post(new ZendeskTaskFinishedEvent(result));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        ((BaseActionBarActivity)mActivity).hideProgressDialog();
    }


    @Override
    public void onConnectionError(Object object, boolean cancelable, NetworkErrorTypes errorType, String requestMethod, NetworkErrorEvent networkErrorEvent) {
        ((BaseActionBarActivity)mActivity).onConnectionError(object, cancelable, errorType, requestMethod, networkErrorEvent);
    }
}
