/*
 * Shows two kinds of alert dialog through static methods: a one-button message dialog and a
 * membership-expired dialog with Renew and Later buttons. The Later path stores the dismissal time
 * for the current user through ProExpiredDialogDisplayChecker and then posts an
 * UpdateRenewReminderEvent on the app bus.
 */
package com.teldavia.android.utils.managers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.teldavia.android.R;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.UpdateRenewReminderEvent;
import com.teldavia.android.ui.activity.MyMembershipActivity;
import com.teldavia.android.utils.ProExpiredDialogDisplayChecker;
import com.teldavia.android.utils.SharedPreference;

public class DialogManager {
    private static final String TAG = DialogManager.class.getSimpleName();
    private static DialogManager sInstance;

    /**
     * The singleton holds no state; both dialog methods are static and can be called without it.
     */
    public static DialogManager getInstance() {
        if (sInstance == null) {
            sInstance = new DialogManager();
        }
        return sInstance;
    }

    /**
     * Any exception while building or showing the dialog is caught and logged through LogManager
     * instead of propagating to the caller.
     */
    public static void showServerAlertDialog(Context activity, String title, String message, int iconId, String btnLabel) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

            // set title
            alertDialog.setTitle(title);

            // set dialog message
            alertDialog.setMessage(message);

            // An iconId of 0 means no icon is set.
            if (iconId != 0) {
                alertDialog.setIcon(iconId);
            }

            alertDialog.setPositiveButton(btnLabel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialogFin = alertDialog.create();

            // show it
            alertDialogFin.show();

        } catch (Exception e) {
            LogManager.e(TAG, "## --> " + e);
        }
    }

    /**
     * show pro expired dialog
     */
    public static void showProExpiredDialog(Context context, String dialogDate) {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context);

        // The message is the expired text, the date in parentheses exactly as passed, a blank
        // line, then the renewal hint.
        StringBuilder dialogMessage = new StringBuilder(context.getString(R.string.time_to_renew_pro_expired)).append("\n")
                .append("(expired on " + dialogDate + ").")
                .append("\n\n")
                .append(context.getString(R.string.go_to_my_membership_to_renew));

        builder.setMessage(dialogMessage);

        builder.setPositiveButton(context.getString(R.string.renew), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Renew only starts MyMembershipActivity and records nothing, so the dismissal
                // time is saved only through Later.
                Intent intent = new Intent(context, MyMembershipActivity.class);
                context.startActivity(intent);
            }
        });

        builder.setNegativeButton(context.getString(R.string.later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // saving date when dialog dismissed
                ProExpiredDialogDisplayChecker.getInstance(context)
                        .setDateAfterDialogDismissed(System.currentTimeMillis(),
                                SharedPreference.getData(context, SharedPreference.USER_ID));

                // Posted after the time is saved, so handlers of the event can read the new value.
                BusProvider.getInstance().post(new UpdateRenewReminderEvent());

                dialog.dismiss();
            }
        });

        // create dialog box
        AlertDialog dialog = builder.create();

        // show dialog box
        dialog.show();

        // Looked up after show(), once the dialog's content views exist; the null check skips
        // centring when no message view is found.
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setGravity(Gravity.CENTER);
        }
    }
}
