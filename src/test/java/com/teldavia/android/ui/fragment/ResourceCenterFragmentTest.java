package com.teldavia.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.teldavia.android.AppHost;
import com.teldavia.android.R;
import com.teldavia.android.model.resources.ResourcesCategory;
import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.ui.activity.InternalBrowser;
import com.teldavia.android.ui.activity.ResourceCategoryActivity;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The resource center, reached from the drawer by a Pro user: categories, their items, links. */
@RunWith(RobolectricTestRunner.class)
public class ResourceCenterFragmentTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void categoriesOpenTheirItemsAndALinkOpensTheBrowserAndAMailAddressTheMail() {
        host.logInAs("501", "tok-dana-501", "dana@example.com");
        HomeActivity home = host.startApp();
        home.findViewById(R.id.tv_resource_center).performClick();
        assertTrue(host.runUntil(() -> {
            ListView list = home.findViewById(R.id.lv_categories);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        }));
        assertEquals("Resource Center", ((android.widget.TextView) home.findViewById(R.id.tv_title)).getText().toString());
        ListView categories = home.findViewById(R.id.lv_categories);
        assertEquals("Draft Guides", ((ResourcesCategory) categories.getAdapter().getItem(0)).getCategory());
        click(categories, 0);

        ResourceCategoryActivity category = host.startNextActivity(ResourceCategoryActivity.class);
        ListView items = category.findViewById(R.id.lv_resources);
        assertEquals(2, items.getAdapter().getCount());
        click(items, 0);
        Intent browser = shadowOf(category).getNextStartedActivity();
        assertEquals(InternalBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals(host.server.baseUrl() + "/page/draft-guide", browser.getStringExtra("arg_url"));
        assertEquals("Draft Guide", browser.getStringExtra("arg_resource_name"));

        click(items, 1);
        Intent mail = shadowOf(category).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:experts@example.com", mail.getDataString());
    }

    @Test
    public void offlineTheRetryDialogReplacesTheLoadingBarAndRetryLoadsTheCategories() {
        host.logInAs("501", "tok-dana-501", "dana@example.com");
        HomeActivity home = host.startApp();
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivity.getAllNetworks()[0];
        NetworkInfo info = connectivity.getNetworkInfo(network);
        shadowOf(connectivity).clearAllNetworks();
        home.findViewById(R.id.tv_resource_center).performClick();
        assertTrue(host.runUntil(() -> errorDialog(home) != null));
        assertEquals(View.GONE, home.findViewById(R.id.progress_bar).getVisibility());

        shadowOf(connectivity).addNetwork(network, info);
        errorDialog(home).getDialog().findViewById(R.id.btn_retry).performClick();
        assertTrue(host.runUntil(() -> home.findViewById(R.id.lv_categories).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, home.findViewById(R.id.progress_bar).getVisibility());
    }

    private static NetworkErrorDialog errorDialog(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NetworkErrorDialog && ((NetworkErrorDialog) fragment).getDialog() != null) {
                return (NetworkErrorDialog) fragment;
            }
        }
        return null;
    }
}
