package com.zendesk.sdk.model.helpcenter;

/**
 * Stand-in for a Zendesk help center search result: not the real library. An article with the
 * section and category it sits in.
 */
public class SearchArticle {

    private final Article article;
    private final Section section;
    private final Category category;

    public SearchArticle(Article article, Section section, Category category) {
        this.article = article;
        this.section = section;
        this.category = category;
    }

    public Article getArticle() {
        return article;
    }

    public Section getSection() {
        return section;
    }

    public Category getCategory() {
        return category;
    }
}
