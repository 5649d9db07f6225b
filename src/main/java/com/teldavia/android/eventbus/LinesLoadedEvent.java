/*
 * Wraps a LinesData reference given at construction and exposes it read-only through one getter.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.LinesData;

public class LinesLoadedEvent {

    private LinesData linesData;

    public LinesLoadedEvent(LinesData linesData){
        this.linesData = linesData;
    }

    public LinesData getLinesData() {
        return linesData;
    }
}
