/*
 * Wraps one ExpertsData reference, set in the constructor and returned unchanged by the getter;
 * nothing replaces it.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.ExpertsData;

public class ExpertsLoadedEvent {

    private ExpertsData expertsData;

    public ExpertsLoadedEvent( ExpertsData expertsData){
        this.expertsData = expertsData;
    }

    public ExpertsData getExpertsData() {
        return expertsData;
    }
}
