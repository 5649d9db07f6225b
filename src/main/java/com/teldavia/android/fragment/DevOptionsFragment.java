/*
 * Lets a developer choose which server the app talks to. Checking one of three radio buttons
 * stores an index and a base URL in shared preferences. When the activity is created, the stored
 * index is read back to check the matching button. Restoring that check fires the same listener,
 * so the preferences are rewritten with the restored choice.
 */
package com.teldavia.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teldavia.android.R;
import com.teldavia.android.utils.SharedPreference;

public class DevOptionsFragment extends PlayerlineBaseFragment {

    private RadioGroup rgServer;

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dev_options, null);
        rgServer = (RadioGroup) rootView.findViewById(R.id.rg_server);
        rgServer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // Each case writes the index that onActivityCreated maps back to a button: 0 for
                // live, 1 for dev and 2 for invalid.
                switch (checkedId) {
                    case R.id.live:
                        updateAppEndpoint(0, "https://www.live-server.example");
                        break;

                    case R.id.dev:
                        updateAppEndpoint(1, "https://www.dev-server.example");
                        break;

                    case R.id.invalid:
                        updateAppEndpoint(2, "https://www.invalid-server.example");
                        break;
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener was attached in onCreateView, so the setChecked calls below also run
        // updateAppEndpoint. An unset choice therefore ends up stored as index 0 with the live
        // URL.
        final String endpoint = SharedPreference.getData(getActivity(),
                "PREF_ENDPOINT_INDEX");
        // "nothing" marks that no choice has been saved yet. That case, and any index other than 1
        // or 2, falls back to the live button.
        if (endpoint.equals("nothing")) {
            ((RadioButton) rgServer.findViewById(R.id.live)).setChecked(true);
        } else {
            final int index = Integer.valueOf(endpoint);
            if (index == 1) {
                ((RadioButton) rgServer.findViewById(R.id.dev)).setChecked(true);
            } else if (index == 2) {
                ((RadioButton) rgServer.findViewById(R.id.invalid)).setChecked(true);
            } else {
                ((RadioButton) rgServer.findViewById(R.id.live)).setChecked(true);
            }
        }
    }

    /**
     * The index and the URL are written together, so the index that restores the button and the
     * endpoint URL stay in step.
     */
    private void updateAppEndpoint(final int index, final String endpoint) {
        SharedPreference.putData(getActivity(), "PREF_ENDPOINT_INDEX", String.valueOf(index));
        SharedPreference.putData(getActivity(), "PREF_APP_ENDPOINT", String.valueOf(endpoint));
    }
}
