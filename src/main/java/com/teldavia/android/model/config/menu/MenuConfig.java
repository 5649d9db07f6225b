/*
 * Menu settings split into a "global" part and a "local" part, each read from the JSON key of the
 * same name.
 */
package com.teldavia.android.model.config.menu;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.config.menu.global.Global;
import com.teldavia.android.model.config.menu.local.Local;

public class MenuConfig {

    @SerializedName("global")
    private Global global;
    @SerializedName("local")
    private Local local;

    public Global getGlobal() {
        return global;
    }

    public Local getLocal() {
        return local;
    }

    /**
     * This is the only constructor, so Gson builds the object without running it. A JSON body with
     * no "local" key therefore leaves local null rather than giving Local's defaults.
     */
    public MenuConfig(Global global, Local local) {
        this.global = global;
        this.local = local;
    }
}
