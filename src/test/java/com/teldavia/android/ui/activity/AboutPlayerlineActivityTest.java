/*
 * Opens the About screen the way a user does, from the home drawer. It then walks the three pager
 * tabs and records the URL each tab's WebView last loaded, keyed by the tab title. These must be
 * the server base plus /about, /tos and /privacy with type=mobile, in that tab order. Because the
 * shadowed WebView only records URLs, fetch() then requests each one over HTTP from the stub
 * server to check that the page exists and carries the right heading.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.teldavia.android.AppHost;
import com.teldavia.android.R;
import com.teldavia.android.ui.fragment.WebviewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** About, terms and privacy: the drawer's About opens three tabs of the server's pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutPlayerlineActivityTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The page at the URL as a browser would ask for it. */
    private static String fetch(String url) throws IOException {
        // Spaces are encoded as %20 before connecting, while the assertion message shows the URL
        // as given.
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theDrawersAboutShowsTheAboutTermsAndPrivacyPagesOfTheServer() throws IOException {
        HomeActivity home = host.startApp();
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Drawer position 3 is taken to be About; reordering the drawer changes this index.
        drawer.performItemClick(null, 3, 0);
        AboutPlayerlineActivity about = host.startNextActivity(AboutPlayerlineActivity.class);

        ViewPager pager = about.findViewById(R.id.about_privacy_terms);
        assertEquals(3, pager.getAdapter().getCount());
        Map<CharSequence, String> loaded = new LinkedHashMap<>();
        for (int page = 0; page < 3; page++) {
            // Selecting the page and idling the main looper lets the adapter create that page's
            // fragment before it is looked up.
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            // FragmentPagerAdapter's tag for the page's fragment.
            Fragment fragment = about.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.about_privacy_terms + ":" + page);
            assertTrue(fragment instanceof WebviewFragment);
            loaded.put(pager.getAdapter().getPageTitle(page), url(fragment));
        }
        String base = host.server.baseUrl();
        // LinkedHashMap keeps insertion order, so the string comparison also checks the tab order
        // About, Terms, Privacy.
        assertEquals("{About=" + base + "/about?type=mobile, Terms=" + base + "/tos?type=mobile, Privacy="
                + base + "/privacy?type=mobile}", loaded.toString());
        assertTrue(fetch(loaded.get("About")).contains("<h1>About</h1>"));
        assertTrue(fetch(loaded.get("Terms")).contains("<h1>Terms of Service</h1>"));
        assertTrue(fetch(loaded.get("Privacy")).contains("<h1>Privacy Policy</h1>"));
    }

    /**
     * The fragment's view must already exist, which the looper idle after setCurrentItem provides.
     */
    private static String url(Fragment fragment) {
        return shadowOf((WebView) fragment.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
