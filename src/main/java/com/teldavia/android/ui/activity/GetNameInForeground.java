/*
 * Fetches a Google auth token for the stored account and scope on the calling thread. Failures go
 * to the inherited onError. When the user can resolve the error, the intent it carries is started
 * with the stored request code, so its result returns to the activity under that code.
 */
package com.teldavia.android.ui.activity;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

public class GetNameInForeground extends AbstractGetNameTask {

	public GetNameInForeground(BaseActionBarActivity activity, String email, String scope, int requestCode) {
		super(activity, email, scope, requestCode);
	}

	@Override protected String fetchToken() throws IOException, RuntimeException {
		// Above API level 9, the thread policy is relaxed to permit all operations, so StrictMode
		// does not stop the blocking token call on this thread.
		if(Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		try {
			return GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
		} catch (GooglePlayServicesAvailabilityException playEx) {
			onError("Google Play services unavailable " + playEx.getMessage(), null, playEx);
			Log.e("TokenInfoTask","##### --> " + playEx);

		} catch (UserRecoverableAuthException userAuthEx) {
			// Start the user recoverable action using the intent returned by
			// getIntent()
			mActivity.startActivityForResult( userAuthEx.getIntent(), mRequestCode );
			Log.e("TokenInfoTask","##### --> " + userAuthEx);

		} catch (GoogleAuthException fatalException) {
			onError("Unrecoverable error " + fatalException.getMessage(), null, fatalException);
			Log.e("TokenInfoTask","##### --> " + fatalException);
		} catch (IllegalArgumentException e) {
			onError("Unrecoverable error " + e.getMessage(), null, e);
			Log.e("TokenInfoTask","##### --> " + e);

		}
		
		// Each caught failure ends here with null. IOException is not caught and propagates to the
		// caller.
		return null;
	}

}
