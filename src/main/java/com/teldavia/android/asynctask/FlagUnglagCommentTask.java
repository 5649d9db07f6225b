/*
 * Sends a request that flags or unflags one comment, then tells a listener when the server reports
 * success. The constructor fixes the comment id, the direction and the listener. doInBackground
 * builds form fields from stored credentials, posts them to one of two endpoints and parses the
 * body with Gson. onPostExecute runs on the UI thread and turns a parsed result of "success" into
 * a single listener call. An empty body or a parse failure yields null, and then the listener is
 * not called at all.
 */
package com.teldavia.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.teldavia.android.Constants;
import com.teldavia.android.http.HttpHelper;
import com.teldavia.android.listener.CommentFlaggedUnflaggedListener;
import com.teldavia.android.model.FlagUnflagResponse;
import com.teldavia.android.utils.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FlagUnglagCommentTask extends AsyncTask<Void, Void, FlagUnflagResponse> {

    private Context                         context;

    private CommentFlaggedUnflaggedListener listener;

    private String                          commentId;

    /**
     * True picks the flag endpoint and false picks the unflag one; the same value is passed back
     * to the listener so the caller can tell which action finished.
     */
    private boolean                         flagComment;

    public FlagUnglagCommentTask(Context context, String commentId, boolean flagComment, CommentFlaggedUnflaggedListener listener) {

        this.context = context;
        this.commentId = commentId;
        this.flagComment = flagComment;
        this.listener = listener;

    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }

    @Override
    protected FlagUnflagResponse doInBackground(Void... arg0) {
        String result = null;
        FlagUnflagResponse flagUnflagResponse = null;
        List<BasicNameValuePair> keyValues = new ArrayList<BasicNameValuePair>();
        keyValues.add(new BasicNameValuePair("email", SharedPreference.getData(context, "EMAIL")));
        keyValues.add(new BasicNameValuePair("token", SharedPreference.getData(context, "APPTOKEN")));
        keyValues.add(new BasicNameValuePair("commentid", commentId));
        String securedPathUrl = null;
        if (flagComment) {
            securedPathUrl = Constants.buildApiUrl(context, "/Api/v3/flagcomment.json");
        } else {
            securedPathUrl = Constants.buildApiUrl(context, "/Api/v3/unflagcomment.json");
        }

        result = HttpHelper.doPost(keyValues, securedPathUrl, null, context);
        // Null and empty results are both treated as no answer, so the method returns null without
        // parsing.
        if (result != null && !result.equals("")) {
            Gson gson = new Gson();
            try {
                flagUnflagResponse = gson.fromJson(result, FlagUnflagResponse.class);
            } catch (JsonParseException e) {
                // a body that is not valid JSON leaves the response null
            }
        }
        return flagUnflagResponse;
    }

    @Override
    protected void onPostExecute(FlagUnflagResponse result) {

        super.onPostExecute(result);
        // no response body was received
        if (result == null)
            return;
        // Only an exact, case-sensitive "success" triggers the listener; any other result value is
        // dropped without a callback.
        if(result.result.equals("success"))
            listener.onCommentFlaggedUnflagged(flagComment, commentId);
    }

}
