package com.zendesk.sdk.model.helpcenter;

/**
 * Stand-in for the Zendesk help center's category: not the real library.
 */
public class Category {

    private final String name;

    public Category(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
