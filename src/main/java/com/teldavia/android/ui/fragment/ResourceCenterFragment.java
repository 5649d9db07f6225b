/*
 * Lists the resource categories for the sport stored in shared preferences and opens
 * ResourceCategoryActivity for a tapped category. onViewCreated shows a loading bar, starts the
 * request through PlayerlineService with this fragment as the view, and records a screen view.
 * Loaded data comes over the event bus as ResourcesLoadedEvent, whose categories are kept in
 * mResourceCategories and bound to the list. Connection errors come back through
 * onConnectionError, and the error dialog's retry repeats the same request. Bus delivery depends
 * on the base class registering the fragment between onStart and onStop.
 */
package com.teldavia.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ResourcesLoadedEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.resources.PlResources;
import com.teldavia.android.model.resources.ResourcesCategory;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.ui.activity.ResourceCategoryActivity;
import com.teldavia.android.ui.adapter.ResourcesCategoriesListAdapter;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows all categories of resources, starting point of the resource center functionality
 */
public class ResourceCenterFragment
        extends PlayerlineBaseFragment
        implements IPlayerLineView, NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed, AdapterView.OnItemClickListener {

    /**
     * Hides the base class TAG, so log lines from this class use its own name.
     */
    private final String TAG = "ResourceCenterFragment";

    private ListView mLvCategories;
    private ResourcesCategoriesListAdapter mAdapter;
    private ProgressBar mProgressBar;
    private PLTrackingHelper mPlTrackingHelper;

    /**
     * Holds the same list that is given to the adapter, so list positions index it directly in
     * onItemClick; null until the first successful load.
     */
    private ArrayList<ResourcesCategory> mResourceCategories;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        View view = inflater.inflate(R.layout.resource_center_activity, null);
        findViews(view);
        setListeners();
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mProgressBar.setVisibility(View.VISIBLE); //show loading bar until we load the categories
        mLvCategories.setVisibility(View.GONE);

        // The sport is read from preferences on each request, and this fragment is passed as the
        // IPlayerLineView that receives connection errors.
        PlayerlineService.getResources(getActivity(), SharedPreference.getData(getActivity(), "SPORT_ITEM"), this);


        //tracking
        mPlTrackingHelper = new PLTrackingHelper(getActivity());
        // Screen views are tagged with the current sport.
        Map<String, String> screenTrackingData = new HashMap<>();
        screenTrackingData.put("sport",
                SharedPreference.getData(getActivity(), "SPORT_ITEM"));
        //track the content view
        String conentView = "Resources";
        mPlTrackingHelper.trackContentView(conentView, screenTrackingData);
    }

    /**
     * Only timeout and no-connection errors open the dialog. Every error type hides the progress
     * dialog and the loading bar.
     */
    @Override
    public void onConnectionError(Object requestTag, boolean requestSuperseded, final NetworkErrorTypes errorType, String attemptsLeftInfo, final NetworkErrorEvent errorEvent) {
        // The request can fail after the user has left the screen, when there is no activity.
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                mProgressBar.setVisibility(View.GONE);
                // For error types other than these two, the list stays hidden and no message is
                // shown.
                switch (errorType) {
                    case CONNECTION_TIMEOUT:
                    case NO_INTERNET_CONNECTION:
                        showNetworkErrorDialog(errorEvent);
                        break;
                }
            }
        });
    }

    @Override
    @Subscribe
    public void onServerAlert(ServerAlertEvent event) {
        super.onServerAlert(event);
    }


    /**
     * Retry button of the networkerrordialog has been clicked
     */
    @Override
    public void onRetryClicked() {
        // Repeats the first-load steps from onViewCreated, so the list stays hidden until the
        // retried request reports back.
        mProgressBar.setVisibility(View.VISIBLE); //show loading bar until we load the categories
        mLvCategories.setVisibility(View.GONE);

        PlayerlineService.getResources(getActivity(), SharedPreference.getData(getActivity(), "SPORT_ITEM"), this);
    }


    @Override
    public void onSendFeedbackClicked(String feedbackCaller) {
        ((BaseActionBarActivity) getActivity()).setZendeskFeedbackAdditionalInfo(feedbackCaller);
        // baseCallbacks is set only when the host is a BaseActionBarActivity, which both this call
        // and the cast above depend on.
        baseCallbacks.onSendFeedback();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent iResourceCategory = new Intent(getActivity(), ResourceCategoryActivity.class);
        // The position indexes mResourceCategories, which is filled before the adapter is set, so
        // any row that can be tapped has a matching entry.
        iResourceCategory.putExtra("arg_selected_resource_category", mResourceCategories.get(position).getCategory());
        // The category id passed on is the row position as text, for example "2" for the third
        // row, not an id from the data.
        iResourceCategory.putExtra("arg_category_id", String.valueOf(position));
        // The category's resource items travel inside the intent, so their type must be storable
        // as an extra.
        iResourceCategory.putExtra("arg_categroy_resources", mResourceCategories.get(position).getResourceItems());
        startActivity(iResourceCategory);
    }


    @Subscribe
    public void onResourcesLoaded(ResourcesLoadedEvent event) {
        Log.d(TAG, "onResourcesLoaded");

        // The list is shown even when the response has no categories; in that case the previous
        // adapter and mResourceCategories stay as they were.
        mProgressBar.setVisibility(View.GONE); //hide loading bar
        mLvCategories.setVisibility(View.VISIBLE);

        PlResources resources = event.getResources();
        if (resources != null &&
                resources.getResourcesData() != null &&
                resources.getResourcesData().getResourcesCategories() != null) {
            mResourceCategories = resources.getResourcesData().getResourcesCategories();
            populateCategoriesList(mResourceCategories);
        }
    }


    private void findViews(View view) {
        mLvCategories = (ListView) view.findViewById(R.id.lv_categories);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    }


    private void setListeners() {
        // Row taps go to this fragment's onItemClick.
        mLvCategories.setOnItemClickListener(this);
    }


    /**
     * Prepare the categories list adapter and populate the categories list
     *
     * @param resourceCategories resources categories to show
     */
    private void populateCategoriesList(ArrayList<ResourcesCategory> resourceCategories) {
        // A new adapter is created on every load rather than the old one being updated.
        mAdapter = new ResourcesCategoriesListAdapter(getActivity(),
                R.layout.resource_category_list_item,
                resourceCategories);
        mLvCategories.setAdapter(mAdapter);
    }
}
