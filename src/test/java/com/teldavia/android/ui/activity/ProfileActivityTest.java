/*
 * Runs ProfileActivity and ProfileEditActivity under Robolectric through an AppHost, which logs
 * member 501 in before each test and is stopped after it. Each test reaches a profile in one of
 * three ways: the drawer's user block, an explicit SELECTED_USER_ID extra, or the own-profile
 * intent. It then waits with runUntil until the list's header row is filled, and checks the shown
 * text, the stored preferences and the JSON state of host.server. The edit test carries every
 * result between activities by hand: it launches each intent that was started for a result itself,
 * then feeds that activity's result code and intent back with receiveResult.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldavia.android.AppHost;
import com.teldavia.android.R;
import com.teldavia.android.ui.dialog.DeleteAccountDialog;
import com.teldavia.android.utils.SharedPreference;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The member's own profile as the drawer's user block opens it (asked for by the stored e-mail),
 * another member's profile, and editing the own profile and deleting the account from its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Built fresh in setUp for each test and stopped in tearDown.
     */
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        // Every test here starts logged in as 501. The other-member test checks that this id is
        // still in USER_ID after 502's profile loads.
        host.logInAs("501", "tok-dana-501", "dana@example.com");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A text of the profile list's header row, or null before the profile shows. */
    private static String header(ProfileActivity profile, int textId) {
        // Reads the header straight from the adapter rather than from laid-out children, so it
        // works before any layout pass.
        ListView list = profile.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        // A missing or empty adapter means the profile has not arrived yet, and the null lets
        // runUntil keep polling.
        if (adapter == null || adapter.getCount() == 0) {
            return null;
        }
        // Row 0 is built fresh with no recycled view, only to read its text.
        View row = adapter.getView(0, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    @Test
    public void drawerUserBlockOpensTheOwnProfile() {
        HomeActivity home = host.startApp();
        home.findViewById(R.id.ll_logged_user_data_container).performClick();
        ProfileActivity profile = host.startNextActivity(ProfileActivity.class);
        // runUntil reports whether the header ever filled in; assertTrue turns a false result into
        // a failure before the values are read.
        assertTrue(host.runUntil(() -> header(profile, R.id.user_name) != null));
        assertEquals("gridiron_guru", header(profile, R.id.user_name));
        assertEquals("Dana Reyes", header(profile, R.id.first_last_name));
        // The own profile keeps the stored name up to date; the drawer shows it.
        assertEquals("gridiron_guru", SharedPreference.getData(host.app, SharedPreference.USERNAME));
    }

    @Test
    public void anotherMembersProfileOffersNoEditingAndLeavesTheLoginAlone() {
        // As Utils.openUserProfile opens a commenter's or an expert's profile.
        Intent intent = new Intent(host.app, ProfileActivity.class).putExtra("SELECTED_USER_ID", "502");
        ProfileActivity profile = host.launch(ProfileActivity.class, intent).get();
        assertTrue(host.runUntil(() -> header(profile, R.id.user_name) != null));
        assertEquals("bench_boss", header(profile, R.id.user_name));
        // A viewed member's profile has no edit item in its options menu.
        assertNull(shadowOf(profile).getOptionsMenu().findItem(R.id.action_edit_profile));
        assertEquals("501", SharedPreference.getData(host.app, SharedPreference.USER_ID));
        // USERNAME still reads "nothing", as before any own-profile load, so the viewed member's
        // name was not stored as the user's.
        assertEquals("nothing", SharedPreference.getData(host.app, SharedPreference.USERNAME));
    }

    /** The own profile, opened with the intent that the drawer's user block sends. */
    private ActivityController<ProfileActivity> openOwnProfile() {
        Intent intent = new Intent(host.app, ProfileActivity.class);
        // The same extra and flag as the drawer's user block, so the activity takes the
        // own-profile path.
        intent.putExtra("is_opening_my_profile", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<ProfileActivity> profile = host.launch(ProfileActivity.class, intent);
        // Returns only once the header shows, so callers can use the options menu at once.
        assertTrue(host.runUntil(() -> header(profile.get(), R.id.user_name) != null));
        return profile;
    }

    /**
     * Scans the users array of the server state by id. It returns null when no user has that id,
     * which the delete test uses as proof of removal.
     */
    private JsonObject serverUser(String id) {
        for (JsonElement user : host.server.state().getAsJsonArray("users")) {
            if (id.equals(user.getAsJsonObject().get("id").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** A picture in the app's cache, as a gallery would hand it over. */
    private Uri galleryPicture() throws IOException {
        File file = new File(host.app.getCacheDir(), "gallery.png");
        // A 300 by 200 solid blue PNG is written to the cache directory and handed over as a file
        // Uri, the way a gallery pick's result data carries it.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editProfileSavesANameAndAnAvatar() throws IOException {
        ActivityController<ProfileActivity> profileScreen = openOwnProfile();
        ProfileActivity profile = profileScreen.get();
        // The edit item starts the editor for a result; the shadow only records that intent, so
        // the test launches ProfileEditActivity with it itself.
        shadowOf(profile).clickMenuItem(R.id.action_edit_profile);
        ShadowActivity.IntentForResult editRequest = shadowOf(profile).getNextStartedActivityForResult();
        // The profile is paused and stopped as if the editor covered it; it is restarted before
        // the result is delivered.
        profileScreen.pause().stop();
        ProfileEditActivity edit = host.launch(ProfileEditActivity.class, editRequest.intent).get();

        ((EditText) edit.findViewById(R.id.et_first_name)).setText("Danielle");
        // Granted up front so the photo button goes on to its source chooser.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.btn_take_or_select_photo).performClick();
        // Lets the chooser dialog, which the click posts to the main looper, show before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the chooser is the gallery, as the ACTION_PICK check on the next started
        // intent confirms.
        shadowOf(sources.getListView()).performItemClick(0);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers the picture as the pick's result data, which makes the editor start the cropper
        // next.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
        ShadowActivity.IntentForResult cropRequest = shadowOf(edit).getNextStartedActivityForResult();
        // UCropActivity runs with the editor's own crop intent, and its result code and intent go
        // back to the editor unchanged.
        UCropActivity crop = host.launch(UCropActivity.class, cropRequest.intent).get();
        shadowOf(edit).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        TextView save = edit.findViewById(R.id.tv_save);
        // Save must be visible after the name and photo changes before it is tapped.
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // The editor finishes once saving is done, so the server state is read only after that.
        assertTrue(host.runUntil(edit::isFinishing));
        JsonObject dana = serverUser("501");
        assertEquals("Danielle", dana.get("firstName").getAsString());
        // A positive avatarVersion shows that the photo reached the server, not only the name.
        assertTrue(dana.get("avatarVersion").getAsInt() > 0);

        // Follows the order of a real return: restart, then the result, then resume, so the
        // profile handles the editor's result before it is shown again.
        profileScreen.restart();
        shadowOf(profile).receiveResult(editRequest.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        profileScreen.resume();
        // The header is polled until it shows the new first name with the unchanged last name.
        assertTrue(host.runUntil(() -> "Danielle Reyes".equals(header(profile, R.id.first_last_name))));
    }

    @Test
    public void deleteAccountRemovesTheMemberAndLogsOut() {
        ProfileActivity profile = openOwnProfile().get();
        // The delete item opens the confirmation dialog, which must be a DeleteAccountDialog
        // before its positive button is tapped.
        shadowOf(profile).clickMenuItem(R.id.action_delete_account);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof DeleteAccountDialog);
        confirm.findViewById(R.id.delete_account_positive_btn).performClick();

        // ISLOGIN turns "FALSE" when logout completes; only then are the server and the started
        // activity checked.
        assertTrue(host.runUntil(() -> "FALSE".equals(SharedPreference.getData(host.app, SharedPreference.ISLOGIN))));
        assertNull(serverUser("501"));
        assertTrue(profile.isFinishing());
        // After deleting, the profile finishes and starts HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
