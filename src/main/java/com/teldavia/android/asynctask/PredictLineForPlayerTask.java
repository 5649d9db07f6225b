/*
 * Submits a vote on a line value for a player and reports the server's verdict through success or
 * failure listeners. The constructor captures the prediction fields and fixes the action to
 * "vote". doInBackground replaces a null news id or comment with an empty string, posts ten form
 * fields, including the stored token and email, to the vote endpoint and parses the body with
 * Gson. onPostExecute runs on the UI thread and may store a returned user id. It then calls
 * exactly one listener, or none when the body was missing, unparsable or not a recognised outcome.
 */
package com.teldavia.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.teldavia.android.Constants;
import com.teldavia.android.http.HttpHelper;
import com.teldavia.android.listener.PredictionRequestFailureListener;
import com.teldavia.android.listener.PredictionRequestSucceedListener;
import com.teldavia.android.model.prediction.PredictLineForPlayerResponse;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PredictLineForPlayerTask extends AsyncTask<Void, Void, PredictLineForPlayerResponse> {

	/**
	 * Form field names sent to the server; each constant is the key of one posted value.
	 */
	public interface Params {
		public static String TYPE_ID = "type_id";
		public static String TYPE = "type";
		public static String TOKEN = "token";
		public static String SPORT_NAME = "sport_name";
		public static String PLAYER_ID = "player_id";
		public static String NEWS_ID = "news_id";
		public static String LINE_VALUE = "line_value";
		public static String EMAIL = "email";
		public static String COMMENT = "comment";
		public static String ACTION = "action";

	}

	private final String TAG = PredictLineForPlayerTask.class.getSimpleName();

	private Context mContext;
    private String mTypeId;
	private String mPredictionType;
    private String mSportName;
    private String mPlayerId;
    private String mNewsId;
    private String mLineValue;
    private String mComment;
    /**
     * Always "vote" for this task; set in the constructor and sent as the action field.
     */
    private String mAction;

	private PredictionRequestSucceedListener mSuccessListener;
	private PredictionRequestFailureListener mFailureListener;

	public PredictLineForPlayerTask(Context context, String type_id,
			String predictionType, String sportName, String playerId,
			String newsId, String lineValue, String comment,
			PredictionRequestSucceedListener successListener,
			PredictionRequestFailureListener failureListener) {

        mContext = context;
        mTypeId = type_id;
		mPredictionType = predictionType;
        mSportName = sportName;
        mPlayerId = playerId;
        mNewsId = newsId;
        mLineValue = lineValue;
        mComment = comment;
		mAction = "vote";

		mSuccessListener = successListener;
		mFailureListener = failureListener;

	}

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected PredictLineForPlayerResponse doInBackground(Void... arg0) {

        // These replacements overwrite the fields themselves, so onPostExecute later sees an empty
        // comment rather than null.
        if(mNewsId == null)
            mNewsId = "";
        
        if(mComment == null)
            mComment = "";

		String result = null;
		PredictLineForPlayerResponse predictLineForPlayerResponse = null;

		List<BasicNameValuePair> keyValues = new ArrayList<BasicNameValuePair>();
		keyValues.add(new BasicNameValuePair(Params.TYPE_ID, mTypeId));
		keyValues.add(new BasicNameValuePair(Params.TYPE, mPredictionType));
		keyValues.add(new BasicNameValuePair(Params.TOKEN, SharedPreference
				.getData(mContext, "APPTOKEN")));
		keyValues.add(new BasicNameValuePair(Params.SPORT_NAME, mSportName));
		keyValues.add(new BasicNameValuePair(Params.PLAYER_ID, mPlayerId));
		keyValues.add(new BasicNameValuePair(Params.NEWS_ID, mNewsId));
		keyValues.add(new BasicNameValuePair(Params.LINE_VALUE, mLineValue));
		keyValues.add(new BasicNameValuePair(Params.EMAIL, SharedPreference.getData(mContext, "EMAIL")));
		keyValues.add(new BasicNameValuePair(Params.COMMENT, mComment));
		keyValues.add(new BasicNameValuePair(Params.ACTION, mAction));
        
		String securedPathUrl = Constants.buildApiUrl(mContext,
				"/Api/v3/vote.json");
		result = HttpHelper.doPost(keyValues, securedPathUrl, null, mContext);

		if (result != null && !result.equals("")) {
			Gson gson = new Gson();
			try {
				predictLineForPlayerResponse = gson.fromJson(result,
						PredictLineForPlayerResponse.class);
			} catch (JsonParseException e) {
				// a body that is not valid JSON leaves the response null
				predictLineForPlayerResponse = null;
			}
		}

		return predictLineForPlayerResponse;
	}

    @Override
    protected void onPostExecute(PredictLineForPlayerResponse result) {

        super.onPostExecute(result);

		// no response body was received
		if (result == null)
			return;

		// Exactly "success" leads to the success listener; "failure" reaches the failure listener
		// only with a non-empty message, and every other case calls neither.
		if ("success".equals(result.result)) {
			// The user id is stored only if Utils.hasUserId holds and the returned id is neither
			// empty nor "nothing".
			if (Utils.hasUserId(mContext) && !"".equals(result.userId)
					&& !"nothing".equals(result.userId))
				SharedPreference.putData(mContext, SharedPreference.USER_ID,
						result.userId);
			// A non-empty comment is reported as true, so the listener learns whether the vote
			// carried a comment. Because doInBackground replaced null with an empty string, a
			// missing comment counts as false.
			if (!"".equals(mComment))
				mSuccessListener.onPredictionRequestSucceed(mPredictionType,
						true);
			else
				mSuccessListener.onPredictionRequestSucceed(mPredictionType,
						false);

		} else if ("failure"
				.equals(result.result) && !"".equals(result.message)) {
			mFailureListener.onPredictionFailure(result.message);
		}
    }

}
