package io.branch.indexing;

import org.json.JSONObject;

/**
 * Stand-in for the Branch SDK's link content (see io.branch.referral.Branch): it holds the
 * link's data as JSON.
 */
public class BranchUniversalObject {

    private final JSONObject mData = new JSONObject();

    public JSONObject convertToJson() {
        return mData;
    }
}
