/*
 * Shows the resources of one category in a list and opens the one the user taps. onCreate reads
 * the category title, its id and a serialized list of ResourceItem from the launching intent's
 * extras, builds the adapter over that list and records a category view. Tapping a web URL records
 * an item view and opens InternalBrowser; tapping a mailto: link records the address and hands it
 * to an email app. Each tracking record carries the sport saved under SPORT_ITEM.
 */
package com.teldavia.android.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.model.resources.ResourceItem;
import com.teldavia.android.ui.adapter.ResourceItemsListAdapter;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ResourceCategoryActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener{

    private static final String TAG = ResourceCategoryActivity.class.getSimpleName();

    private ListView mLvResources;

    private ResourceItemsListAdapter mAdapter;

    /**
     * Backs both the adapter and onItemClick, so a tapped position indexes straight into it; it
     * comes from the intent and is not reloaded.
     */
    private ArrayList<ResourceItem> mResourceItems;

    private PLTrackingHelper mPlTrackingHelper;

    /**
     * Selects the screen name that trackContentView reports.
     */
    enum  ResourceType{
        CATEGORY, ITEM
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.resource_category_activity);

        findViews();
        setListeners();
        initToolbar();
        // The list must be read from the intent before populateResourceListView hands it to the
        // adapter, and the tracking helper must exist before trackContentView runs below.
        initResourceArrayList();
        populateResourceListView();

        mPlTrackingHelper = new PLTrackingHelper(this);

        trackContentView(getIntent().getExtras().getString("arg_selected_resource_category"), ResourceType.CATEGORY, getIntent().getExtras().getString("arg_category_id"));

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes mResourceItems directly, which holds only while the adapter shows
        // that same list in the same order.
        String url =  mResourceItems.get(i).getUrl();
        if (URLUtil.isValidUrl(url)) {
            // The list position, not an item id, is sent as the tracked id; for the third row that
            // is "2".
            trackContentView(mResourceItems.get(i).getTitle(), ResourceType.ITEM, String.valueOf(i));
            Intent result = new Intent(this, InternalBrowser.class);
            result.putExtra("arg_url", url);
            result.putExtra("arg_resource_name", mResourceItems.get(i).getTitle());
            startActivity(result);
        } else if(url != null && !url.isEmpty() && url.startsWith("mailto:")){
            Log.d(TAG, "email: " + url.substring(7));
            trackMailToContentView(url.substring(7));
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse(url));
            try {
                startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(ResourceCategoryActivity.this, "No apps that can handle this intent", Toast.LENGTH_LONG).show();
            }
        }
    }



    @Subscribe
    public void onServerError(NetworkErrorEvent event) {
        handleServerError(event);
    }

    private void findViews() {
        mLvResources = (ListView) findViewById(R.id.lv_resources);
    }

    private void setListeners() {
        mLvResources.setOnItemClickListener(this);
    }

    @SuppressWarnings("unchecked")
    private void initResourceArrayList() {

        mResourceItems = (ArrayList<ResourceItem>) getIntent().getExtras().getSerializable("arg_categroy_resources");

    }

    private void populateResourceListView() {
        mAdapter = new ResourceItemsListAdapter(this, R.layout.resource_list_item, mResourceItems);
        mLvResources.setAdapter(mAdapter);
    }

    private void initToolbar() {
        setToolbarTitle(getIntent().getExtras().getString("arg_selected_resource_category"));
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Maps the type to ResourcesCategory or ResourcesItem; the default would leave the screen name
     * empty, which the two current enum values never reach. For a category view the id is the
     * arg_category_id extra; for an item it is the list position.
     */
    private void trackContentView(String name, ResourceType type, String id) {

        String screenName = "";
        switch (type) {
            case CATEGORY:
                screenName = "ResourcesCategory";
                break;
            case ITEM:
                screenName = "ResourcesItem";
                break;
            default:
                break;
        }

        Map<String, String> data = new HashMap<>();
        data.put("id", id);
        data.put("sport", SharedPreference.getData(this, "SPORT_ITEM"));
        data.put("title", name);
        mPlTrackingHelper.trackContentView(screenName, data);
    }

    private void trackMailToContentView(String email) {
        Map<String, String> data = new HashMap<>();
        data.put("email", email);
        data.put("sport", SharedPreference.getData(this, "SPORT_ITEM"));
        mPlTrackingHelper.trackContentView("ResourcesMailToItem", data);
    }
}
