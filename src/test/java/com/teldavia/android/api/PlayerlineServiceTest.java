/*
 * Drives one member through the service's news, login, comment and profile calls against the stub
 * server, in an order that matters: login yields the token stored before the comment, and the
 * profile update changes the server's stored user. The test registers itself on the event bus and
 * collects every event into a list. next() runs the host until an event of the wanted type
 * arrives, then removes it. Connection errors go to a lambda view instead and must still be empty
 * at the end.
 */
package com.teldavia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.eventbus.Subscribe;
import com.google.gson.JsonObject;
import com.teldavia.android.AppHost;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NewsFeedLoadedEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.UserLoggedInEvent;
import com.teldavia.android.eventbus.UserProfileUpdatedEvent;
import com.teldavia.android.eventbus.comments.CommentPostedEvent;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.model.user.LoginData;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * PlayerlineService's calls, made as the presenters make them, reach the server stand-in and come
 * back as the bus events the presenters subscribe to.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerlineServiceTest {

    private AppHost host;
    /**
     * Filled by onEvent and drained one match at a time by next().
     */
    private final List<Object> events = new ArrayList<>();
    private final List<Object> connectionErrors = new ArrayList<>();
    /**
     * The view keeps only the error type, which is enough for the final emptiness check and for
     * next()'s failure message.
     */
    private final IPlayerLineView view =
            (request, isServerAlert, errorType, message, event) -> connectionErrors.add(errorType);

    /**
     * Subscribing to Object makes Guava's EventBus deliver every posted event here, whatever its
     * type.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        host = new AppHost();
        // Registered only after the host exists; tearDown unregisters before stopping the host.
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
        host.stop();
    }

    /**
     * Fails with the events seen so far and any connection errors if no event of the type arrives
     * within the host's 20-second limit; otherwise returns the earliest match. Removing it lets a
     * second call wait for a fresh event of the same type.
     */
    private <T> T next(Class<T> type) {
        assertTrue("no " + type.getSimpleName() + " in " + events + ", errors " + connectionErrors,
                host.runUntil(() -> events.stream().anyMatch(type::isInstance)));
        Object event = events.stream().filter(type::isInstance).findFirst().get();
        events.remove(event);
        return type.cast(event);
    }

    @Test
    public void newsLoginCommentAndAvatarComeBackAsEvents() throws IOException {
        PlayerlineService.getNewsList(host.app, "NFL", "0", null, view);
        List<String> titles = new ArrayList<>();
        for (NewsListItem item : next(NewsFeedLoadedEvent.class).getNewsFeedData().getNewsListItems()) {
            titles.add(item.title);
        }
        assertTrue(titles.toString(), titles.contains("Hale sharp in Thursday walkthrough"));

        // The wrong password comes back as a ServerAlertEvent carrying the server's message, not
        // as a connection error.
        PlayerlineService.login(host.app, "dana@example.com", "wrong", view);
        assertEquals("Invalid email or password", next(ServerAlertEvent.class).getMessage());

        PlayerlineService.login(host.app, "dana@example.com", "touchdown1", view);
        LoginData user = next(UserLoggedInEvent.class).getLoginResult().loginData;
        assertEquals("tok-dana-501", user.token);
        assertEquals("gridiron_guru", user.username);

        // Stored before postComment so the comment is made as the member who just logged in; the
        // posted comment's username confirms that.
        SharedPreference.putData(host.app, SharedPreference.ISLOGIN, "TRUE");
        SharedPreference.putData(host.app, SharedPreference.APPTOKEN, user.token);
        SharedPreference.putData(host.app, SharedPreference.EMAIL, user.email);
        PlayerlineService.postComment(host.app, "1001", "9001", "Over again this week", view);
        CommentItem posted = next(CommentPostedEvent.class).getCommentItem();
        assertEquals("Over again this week", posted.comment);
        assertEquals("gridiron_guru", posted.username);

        File avatar = File.createTempFile("avatar", ".jpg");
        avatar.deleteOnExit();
        Files.write(avatar.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        // Only the avatar path points at a file; an avatarVersion of 1 afterwards shows that the
        // server took the upload.
        PlayerlineService.updateUserProfile(host.app, "gridiron_guru", null, "Dana", "Cruz", "", "", "",
                avatar.getPath(), view);
        next(UserProfileUpdatedEvent.class);
        // Checks the server's own state rather than the event, which is only awaited; the test
        // takes the first stored user to be the member.
        JsonObject dana = host.server.state().getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals("Cruz", dana.get("lastName").getAsString());
        assertEquals(1, dana.get("avatarVersion").getAsInt());
        assertTrue(connectionErrors.toString(), connectionErrors.isEmpty());
    }
}
