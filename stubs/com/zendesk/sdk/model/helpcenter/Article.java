package com.zendesk.sdk.model.helpcenter;

/**
 * Stand-in for the Zendesk help center's article: not the real library.
 */
public class Article {

    private final String name;

    public Article(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
