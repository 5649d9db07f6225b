/*
 * Logs member 502 in with the NFL sport stored, opens the news filter from the home menu, and
 * launches NewsFilterActivity with the intent that was recorded for a result. Tapping the "Running
 * Backs" position must be refused with a ProRequiredDialog. The dialog's become-pro button must
 * then start MyMembershipActivity and remove the dialog from the filter's fragments.
 */
package com.teldavia.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teldavia.android.AppHost;
import com.teldavia.android.R;
import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.ui.activity.MyMembershipActivity;
import com.teldavia.android.ui.activity.NewsFilterActivity;
import com.teldavia.android.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A user who is not Pro meets a Pro feature: the news filter's player position. */
@RunWith(RobolectricTestRunner.class)
public class ProRequiredDialogTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aPositionInTheFilterAsksANonProUserToGoProAndOpensMyMembership() {
        host.logInAs("502", "tok-sam-502", "sam@example.com");
        // Written before the app starts, so the filter is built for the NFL.
        SharedPreference.putData(host.app, "SPORT_ITEM", "NFL");
        HomeActivity home = host.startApp();
        shadowOf(home).clickMenuItem(R.id.action_filter);
        NewsFilterActivity filter = host.launch(NewsFilterActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).get();

        RadioButton runningBacks = radio(filter, "Running Backs");
        runningBacks.performClick();
        // Waits for the dialog fragment; the next line takes it for the checks that follow.
        host.runUntil(() -> dialog(filter) != null);
        ProRequiredDialog dialog = dialog(filter);
        // The tap is undone, so the position is not selected while the dialog shows.
        assertFalse(runningBacks.isChecked());
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("You need to be a Pro member to use this.",
                ((TextView) dialog.getDialog().findViewById(R.id.tv_message)).getText().toString());

        dialog.getDialog().findViewById(R.id.btn_become_pro).performClick();
        assertEquals(MyMembershipActivity.class.getName(),
                shadowOf(filter).getNextStartedActivity().getComponent().getClassName());
        // The dialog counts as gone only once its fragment has left the fragment manager, not
        // merely once it is hidden.
        host.runUntil(() -> dialog(filter) == null);
        assertTrue(dialog(filter) == null);
    }

    /**
     * Returns the first ProRequiredDialog fragment whether or not it is showing, and null once
     * none is attached.
     */
    private static ProRequiredDialog dialog(NewsFilterActivity filter) {
        for (Fragment fragment : filter.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProRequiredDialog) {
                return (ProRequiredDialog) fragment;
            }
        }
        return null;
    }

    private static RadioButton radio(NewsFilterActivity filter, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the label, ignoring case, and the loop
        // keeps only the first RadioButton among the matches.
        filter.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof RadioButton) {
                return (RadioButton) view;
            }
        }
        throw new AssertionError("no " + text);
    }
}
