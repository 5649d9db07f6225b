/*
 * Holds a PlResources reference set by the constructor and returned unchanged by its only getter.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.resources.PlResources;

public class ResourcesLoadedEvent {

    private PlResources resources;

    public ResourcesLoadedEvent(PlResources resources){
        this.resources = resources;
    }

    public PlResources getResources() {
        return resources;
    }
}
