/*
 * Builds the details for a help-desk support request: a localized subject string and a list of
 * "key:value" tags describing the device, app and signed-in user. The caller gives the IP text and
 * the pro expiry date once, at construction. Every other tag value is read again from shared
 * preferences, build info and Utils each time getTags runs.
 */
package com.teldavia.android.utils.zendesk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.teldavia.android.R;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ZendeskConfiguration {

    private final String TAG = "ZendeskConfiguration";
    private Context mContext;
    private String ip;
    private String mProExpiresDate;

    /**
     * Both ip and proExpiresDate are stored as given, so a null ip appears in the tags as the text
     * "ip:null".
     */
    public ZendeskConfiguration(Context context, String ip, String proExpiresDate){
        this.mContext = context;
        this.ip = ip;
        this.mProExpiresDate = proExpiresDate;
    }

    public String getRequestSubject(){

        return mContext.getString(R.string.support_desc);

    }

    /**
     * Returns a list of device and user information as a series of tags.
     *
     * @return A list of device information
     */
    public List<String> getTags(){

        List<String> deviceInfo = new ArrayList<>();
        deviceInfo.add("android_app");
        deviceInfo.add("ip:" + this.ip);
        deviceInfo.add("login_username:" + SharedPreference.getData(mContext, SharedPreference.USERNAME));
        deviceInfo.add("os:" + "android");
        deviceInfo.add("os_version:" + Build.VERSION.RELEASE);

        // The bare "tester" tag, which has no value part, is added only for test builds.
        if(Utils.isTestVersion(mContext))
            deviceInfo.add("tester");

        deviceInfo.add("app_version:" + Utils.getAppVersion(mContext));
        deviceInfo.add("sport:" + SharedPreference.getData(mContext, "SPORT_ITEM").toLowerCase());

        if (Utils.hasUserId(mContext)) {
            deviceInfo.add("user_id:" + SharedPreference.getData(mContext, SharedPreference.USER_ID));
        }

        String userType = SharedPreference.getData(mContext, "user_type");

        // A user type that is empty or equals "nothing" gets no tag.
        if (!(userType.isEmpty()) && !(userType.equals("nothing"))) {
            deviceInfo.add("user_type:" + userType);
        }

        Log.d(TAG, "pro_expires_date tag: " + mProExpiresDate);
        // A null or empty expiry date gets no tag.
        if(mProExpiresDate != null && !mProExpiresDate.isEmpty() ){
            deviceInfo.add("pro_expires_d:" + mProExpiresDate);
        }

        deviceInfo.add("device:" + Utils.getDeviceName());
        return deviceInfo;
    }

}
