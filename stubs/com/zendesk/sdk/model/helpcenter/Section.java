package com.zendesk.sdk.model.helpcenter;

/**
 * Stand-in for the Zendesk help center's section: not the real library.
 */
public class Section {

    private final String name;

    public Section(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
