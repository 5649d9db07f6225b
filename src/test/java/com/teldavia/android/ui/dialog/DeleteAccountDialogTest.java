/*
 * Shows DeleteAccountDialog on the application context with onDeleteClick overridden to count
 * calls. It checks that the positive button, labelled "Delete account", calls it once and closes
 * the dialog, and that the negative button closes the dialog without calling it.
 */
package com.teldavia.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.teldavia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeleteAccountDialogTest {

    /**
     * JUnit makes a new test instance for each test, so the count starts at 0 every time.
     */
    private int deletes;

    private DeleteAccountDialog show() {
        DeleteAccountDialog dialog = new DeleteAccountDialog(RuntimeEnvironment.getApplication()) {
            @Override
            public void onDeleteClick() {
                deletes++;
            }
        };
        dialog.show();
        return dialog;
    }

    @Test
    public void layoutComesFromTheAppResourcesAndPositiveButtonDeletes() {
        DeleteAccountDialog dialog = show();
        Button positive = dialog.findViewById(R.id.delete_account_positive_btn);
        assertEquals("Delete account", positive.getText().toString());

        positive.performClick();
        // Runs anything the click posted to the main looper before the count and the showing state
        // are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, deletes);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void negativeButtonOnlyCloses() {
        DeleteAccountDialog dialog = show();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.delete_account_negative_btn).performClick();
        assertEquals(0, deletes);
        assertFalse(dialog.isShowing());
    }
}
