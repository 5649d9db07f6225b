/*
 * Decides when the membership-expired dialog is due again, from a dismissal timestamp and user id
 * kept in SharedPreference. setDateAfterDialogDismissed stores both. needToShowDialog compares
 * whole days since that timestamp with fixed offsets and, for the same user, saves the position
 * after the matched offset. getNextDateDialogShouldBeShown reads that position back to format the
 * next due date. One shared instance keeps the first Context it was given.
 */
package com.teldavia.android.utils;

import android.content.Context;
import android.util.Log;

public class ProExpiredDialogDisplayChecker {

    /**
     * Created on the first getInstance call; later calls return it and ignore their Context
     * argument.
     */
    private static ProExpiredDialogDisplayChecker sInstance;

    private final String TAG = ProExpiredDialogDisplayChecker.class.getSimpleName();

    // 86400000 milliseconds = 1 day
    private final long DAY_IN_MILLIS = 1000 * 60 * 60 * 24;

    /**
     * Day offsets, counted from the stored dismissal time, on which the dialog is due.
     */
    private final int DAYS_AFTER_PROMPT_DIALOG[] = {1, 30, 330};

    private Context mContext;

    private ProExpiredDialogDisplayChecker(Context pContext){
        mContext = pContext;
    }

    public static ProExpiredDialogDisplayChecker getInstance(Context pContext){
        if(sInstance == null){
            sInstance = new ProExpiredDialogDisplayChecker(pContext);
        }
        return sInstance;
    }

    private long getDaysAfterDialogDismiss(){
        long dismissDate = SharedPreference.getLongData(mContext, SharedPreference.MEMBERSHIP_EXPIRED_DIALOG_DISMISS_DATE);
        // With no stored dismissal the result is 0, the same as a dismissal earlier today.
        if(dismissDate == 0)
            return dismissDate;

        Log.d(TAG, "Days after last dialog dismissed: " + ((System.currentTimeMillis() - dismissDate) / DAY_IN_MILLIS));
        // Integer division truncates, so a dismissal 47 hours ago counts as 1 day.
        return ((System.currentTimeMillis() - dismissDate) / DAY_IN_MILLIS);
    }

    public void setDateAfterDialogDismissed(long pDate, String pUserId){
        SharedPreference.putLongData(mContext, SharedPreference.MEMBERSHIP_EXPIRED_DIALOG_DISMISS_DATE, pDate);
        SharedPreference.putData(mContext, SharedPreference.MEMBERSHIP_EXPIRED_DIALOG_DISMISS_USER_ID, pUserId);
    }

    public boolean needToShowDialog(){
        Log.d(TAG, getDaysAfterDialogDismiss()+" spent after pro expired dialog was dismissed");
        String userId = SharedPreference.getData(mContext, SharedPreference.USER_ID);
        String dialogDismissedUserId = SharedPreference.getData(mContext, SharedPreference.MEMBERSHIP_EXPIRED_DIALOG_DISMISS_USER_ID);

        for(int i = 0; i < DAYS_AFTER_PROMPT_DIALOG.length; i++){
            // Only exact day matches count, so the dialog is due on day 1, 30 or 330 and not
            // between them, and only when the stored user id equals the current one.
            if(getDaysAfterDialogDismiss() == DAYS_AFTER_PROMPT_DIALOG[i] && userId.equals(dialogDismissedUserId)) {
                // Saves the position after the match: a match on day 30 (i = 1) stores 2, so the
                // next-date lookup gives 330.
                i++;
                Log.d(TAG, "Saving index: "+i);
                SharedPreference.putIntData(mContext, SharedPreference.MEMBERSHIP_DAYS_AFTER_LAST_PROMPT_SHOWN, i);
                return true;
            }
        }

        return false;
    }

    public String getNextDateDialogShouldBeShown(){
        long lastDialogDateShown = SharedPreference.getLongData(mContext, SharedPreference.MEMBERSHIP_EXPIRED_DIALOG_DISMISS_DATE);

        if(lastDialogDateShown == 0){
            return "-";
        }

        int index = SharedPreference.getIntData(mContext, SharedPreference.MEMBERSHIP_DAYS_AFTER_LAST_PROMPT_SHOWN);
        int daysAfterDialogShouldBeShown;
        // A match on day 330 stores 3, past the array end, so the last offset is reused.
        if(index == DAYS_AFTER_PROMPT_DIALOG.length){
            daysAfterDialogShouldBeShown = DAYS_AFTER_PROMPT_DIALOG[DAYS_AFTER_PROMPT_DIALOG.length - 1];
        }else{
            daysAfterDialogShouldBeShown = DAYS_AFTER_PROMPT_DIALOG[index];
        }

        long longData = SharedPreference.getLongData(mContext, SharedPreference.MEMBERSHIP_EXPIRED_DIALOG_DISMISS_DATE);
        Log.d(TAG, "Next dialog should be shown after "+daysAfterDialogShouldBeShown+" days");

        // The int offset is widened to long, so 330 days adds 28,512,000,000 ms without overflow.
        long nextDateTime = longData + daysAfterDialogShouldBeShown * DAY_IN_MILLIS;
        Log.d(TAG, "Last date dialog was shown: "+ Utils.getDate(longData, "dd/MM/yyyy"));
        Log.d(TAG, "Next dialog should shown: "+Utils.getDate(nextDateTime, "dd/MM/yyyy"));
        return Utils.getDate(nextDateTime, "dd/MM/yyyy HH:mm");
    }
}
