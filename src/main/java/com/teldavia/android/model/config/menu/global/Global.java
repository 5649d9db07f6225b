/*
 * Global menu settings: just the draft tool config under "drafttool", which is null when that key
 * is absent.
 */
package com.teldavia.android.model.config.menu.global;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.config.AppConfigDraftTool;

public class Global {

    @SerializedName("drafttool")
    private AppConfigDraftTool draftTool;

    public AppConfigDraftTool getDraftTool() {
        return draftTool;
    }
}
