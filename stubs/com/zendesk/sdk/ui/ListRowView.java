package com.zendesk.sdk.ui;

import android.view.View;

/**
 * Stand-in for the Zendesk SDK's list row contract: not the real library.
 */
public interface ListRowView {

    void bind(Object item);

    View getView();
}
