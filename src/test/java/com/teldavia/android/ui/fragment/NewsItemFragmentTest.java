/*
 * Before each test, member 501 logs in, HomeActivity opens, and the feed row with the HALE title
 * and no prediction is clicked. Setup then waits until the shown NewsItemFragment lists SAMS, and
 * keeps that page's view. Helpers read comment texts from the adapter, scroll a comment's row into
 * view, and open its options pop-up by searching every window's root view. Another helper types
 * into the comment bar and submits. Each test acts through the UI, then polls the comments array
 * of host.server and the shown list.
 */
package com.teldavia.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldavia.android.AppHost;
import com.teldavia.android.R;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.ui.activity.CommentEditActivity;
import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.ui.activity.NewsItemActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments under a news item (Hale's, opened from the home feed as Dana): post, reply, edit,
 * delete, flag and unflag, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsItemFragmentTest {

    /**
     * These texts must match the news item and comments that host.server holds, since rows and
     * server records are found by exact text.
     */
    private static final String HALE = "Hale sharp in Thursday walkthrough";
    private static final String DANAS = "Sharp all camp. Taking the over this week.";
    private static final String SAMS = "@gridiron_guru bold call against that pass rush.";

    private AppHost host;
    private NewsItemActivity item;
    /**
     * Captured once in setUp and used by row(), shownRow() and type(); shown() looks up the shown
     * page again on each call.
     */
    private View page;

    @Before
    public void setUp() {
        host = new AppHost();
        // A list's smooth scroll re-posts its frame for ever unless frames wait for the clock.
        ShadowChoreographer.setPaused(true);
        host.logInAs("501", "tok-dana-501", "dana@example.com");
        HomeActivity home = host.startApp();
        ListView feed = home.findViewById(R.id.player_news_list);
        assertTrue(host.runUntil(() -> row(feed) >= 0));
        // The same index goes in as both position and id.
        feed.performItemClick(null, row(feed), row(feed));
        item = host.startNextActivity(NewsItemActivity.class);
        // The page can exist before its comments load, so setup waits until a known comment is
        // listed.
        assertTrue(host.runUntil(() -> shownPage() != null && shown().contains(SAMS)));
        page = shownPage();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static int row(ListView feed) {
        ListAdapter adapter = feed.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            // Rows with a prediction are skipped, so only the plain news row whose title matches
            // is chosen; -1 means none is loaded yet.
            if (o instanceof NewsListItem && ((NewsListItem) o).getNewsItemPrediction() == null
                    && HALE.equals(((NewsListItem) o).title)) {
                return i;
            }
        }
        return -1;
    }

    private View shownPage() {
        for (Fragment f : item.getSupportFragmentManager().getFragments()) {
            // Of the pager's fragments, only the one with a visible menu and a view counts as the
            // page on screen.
            if (f instanceof NewsItemFragment && f.isMenuVisible() && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /** The comment texts the list holds, top first. */
    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = ((ListView) shownPage().findViewById(R.id.lv_comments)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            // Only CommentItem entries with a non-null text are kept, in adapter order.
            if (o instanceof CommentItem && ((CommentItem) o).comment != null) {
                texts.add(((CommentItem) o).comment);
            }
        }
        return texts;
    }

    /** The list row that shows the comment, scrolled into view. */
    private View row(String comment) {
        ListView list = page.findViewById(R.id.lv_comments);
        // The selection is the header count plus the comment's index among the comments; with one
        // header, the comment at index 2 is selected as position 3.
        list.setSelection(list.getHeaderViewsCount() + shown().indexOf(comment));
        // Selecting only asks for a layout, so the row is read once a pass has placed it.
        assertTrue(host.runUntil(() -> shownRow(comment) != null));
        return shownRow(comment);
    }

    private View shownRow(String comment) {
        ListView list = page.findViewById(R.id.lv_comments);
        // Until the next layout pass the rows still show the items they were laid out with.
        if (list.isLayoutRequested()) {
            return null;
        }
        for (int c = 0; c < list.getChildCount(); c++) {
            // Child c shows the adapter item at the first visible position plus c, headers
            // included, so the item is read by that absolute position.
            Object o = list.getItemAtPosition(list.getFirstVisiblePosition() + c);
            if (o instanceof CommentItem && comment.equals(((CommentItem) o).comment)) {
                return list.getChildAt(c);
            }
        }
        return null;
    }

    /** Taps the options of the comment's row and picks the option titled so in the menu shown. */
    private void option(String comment, int title) {
        // Tapping the row's date-and-options container is what opens the options pop-up.
        row(comment).findViewById(R.id.ll_date_and_options_container).performClick();
        assertTrue(host.runUntil(() -> shownMenu() != null));
        ListView menu = shownMenu();
        String wanted = item.getString(title);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Titles are compared with the resolved string resource, in whatever order the menu
            // lists them.
            if (wanted.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no option " + wanted);
    }

    /** The list of the options menu among the windows shown (a pop-up window of its own). */
    private static ListView shownMenu() {
        // WindowManagerGlobal is a hidden platform class, so it is loaded and called by
        // reflection; getWindowViews gives the root view of every window, the pop-up included.
        Object windows = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                NewsItemFragmentTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = ReflectionHelpers.callInstanceMethod(windows, "getWindowViews");
        for (View root : roots) {
            ListView list = find(root, ListView.class);
            // The first ListView in a window whose first item is a MenuItem is taken as the
            // options list.
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0
                    && list.getAdapter().getItem(0) instanceof MenuItem) {
                return list;
            }
        }
        return null;
    }

    /**
     * Depth first, with the view itself tested before its children; returns the first match or
     * null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void type(String text) {
        TextView input = page.findViewById(R.id.et_prediction_bar);
        // Appends rather than replaces, so a reply prefix already in the bar stays in front of the
        // text.
        input.append(text);
        View submit = page.findViewById(R.id.tv_submit_comment);
        // Submit is visible only once the bar holds text, and it must be before it is tapped.
        assertEquals(View.VISIBLE, submit.getVisibility());
        submit.performClick();
    }

    private JsonObject comment(String text) {
        for (JsonElement e : host.server.state().getAsJsonArray("comments")) {
            if (e.getAsJsonObject().get("text").getAsString().equals(text)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void postsACommentAndRepliesToOne() {
        type("Ready for Sunday.");
        assertTrue(host.runUntil(() -> comment("Ready for Sunday.") != null));
        JsonObject posted = comment("Ready for Sunday.");
        // The posted record carries user 501, player 1001 and news 9001, taken from the open item.
        assertEquals("501", posted.get("user").getAsString());
        assertEquals("1001", posted.get("player").getAsString());
        assertEquals("9001", posted.get("news").getAsString());
        assertTrue(host.runUntil(() -> shown().get(0).equals("Ready for Sunday.")));
        // After posting, the new comment is listed first and the bar is cleared.
        assertEquals("", ((TextView) page.findViewById(R.id.et_prediction_bar)).getText().toString());

        option(SAMS, R.string.comment_reply);
        // Reply fills the bar with "@", the author's username and a space, and the next type()
        // appends after it.
        assertEquals("@bench_boss ", ((TextView) page.findViewById(R.id.et_prediction_bar)).getText().toString());
        type("the line held up.");
        assertTrue(host.runUntil(() -> shown().get(0).equals("@bench_boss the line held up.")));
        assertEquals("9001", comment("@bench_boss the line held up.").get("news").getAsString());
    }

    @Test
    public void editsThenDeletesOwnComment() {
        option(DANAS, R.string.comment_edit);
        ShadowActivity.IntentForResult request = shadowOf(item).getNextStartedActivityForResult();
        // The edit option starts CommentEditActivity for a result; the test launches it with that
        // intent, and the box is prefilled with the comment's current text.
        CommentEditActivity edit = host.launch(CommentEditActivity.class, request.intent).get();
        TextView box = edit.findViewById(R.id.et_prediction_bar);
        assertEquals(DANAS, box.getText().toString());
        box.setText("Sharp all camp. Over it is.");
        edit.findViewById(R.id.tv_submit_comment).performClick();
        assertTrue(host.runUntil(edit::isFinishing));
        // The id stays 7001, so the edit changed the comment in place on the server.
        assertEquals("7001", comment("Sharp all camp. Over it is.").get("id").getAsString());
        // Delivering the editor's result updates the list at once, without polling.
        shadowOf(item).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(shown().contains("Sharp all camp. Over it is."));
        assertFalse(shown().contains(DANAS));

        option("Sharp all camp. Over it is.", R.string.comment_delete);
        assertTrue(host.runUntil(() -> !shown().contains("Sharp all camp. Over it is.")));
        assertNull(comment("Sharp all camp. Over it is."));
        // Deleting one comment leaves the other member's comment listed.
        assertTrue(shown().contains(SAMS));
    }

    @Test
    public void flagsAndUnflagsAnotherMembersComment() {
        option(SAMS, R.string.comment_flag);
        // Flagging adds 501, and nothing else, to the comment's flaggedBy array.
        assertTrue(host.runUntil(() -> comment(SAMS).getAsJsonArray("flaggedBy").size() == 1));
        assertEquals("501", comment(SAMS).getAsJsonArray("flaggedBy").get(0).getAsString());
        // The row's options icon turns red for a comment flagged from this device.
        assertTrue(host.runUntil(() -> flagMark(SAMS)));

        option(SAMS, R.string.comment_unflag);
        assertTrue(host.runUntil(() -> comment(SAMS).getAsJsonArray("flaggedBy").size() == 0));
        // Waits for the row to be found again and for its mark to clear, since the list lays the
        // row out anew.
        assertTrue(host.runUntil(() -> shownRow(SAMS) != null && !flagMark(SAMS)));
    }

    private boolean flagMark(String comment) {
        View row = shownRow(comment);
        // The mark is a non-null color filter on the row's options icon; a row that is not shown
        // counts as unmarked.
        return row != null && ((ImageView) row.findViewById(R.id.iv_comment_options)).getColorFilter() != null;
    }
}
