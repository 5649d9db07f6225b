/*
 * Renders search results as list rows, each showing an article title above a "category • section"
 * breadcrumb. getView reuses a recycled row when it is already the private row type, otherwise
 * builds one, and then fills it with the article at that position. A null article is logged and
 * its row hidden instead of filled.
 */
package com.zendesk.sdk.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendesk.sdk.R;
import com.zendesk.sdk.logger.Logger;
import com.zendesk.sdk.model.helpcenter.SearchArticle;
import com.zendesk.sdk.ui.ListRowView;

import java.util.List;
import java.util.Locale;

/**
 * An array adapter to render search results with given array list of {@link SearchArticle}
 */
public class BreadcrumbArticlesAdapter extends ArrayAdapter<SearchArticle> {

    private static final String LOG_TAG = BreadcrumbArticlesAdapter.class.getSimpleName();

    public BreadcrumbArticlesAdapter(Context context, List<SearchArticle> articles) {
        super(context, R.layout.row_section, articles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final SearchArticleRowView rowView;

        // Only rows of this type are reused, because other view types lack the title and
        // breadcrumb fields.
        if (convertView instanceof SearchArticleRowView) {
            rowView = (SearchArticleRowView) convertView;
        } else {
            rowView = new SearchArticleRowView(getContext());
        }

        rowView.showArticle(getItem(position));

        return rowView.getView();
    }

    /**
     * Private row view for rendering the row in the search results list
     */
    private static class SearchArticleRowView extends RelativeLayout implements ListRowView {
        private final Context context;
        private TextView titleView;
        private TextView breadcrumbView;
        private View rowView;

        public SearchArticleRowView(Context context) {
            super(context);
            this.context = context;
            initViews();
        }

        private void initViews() {
            // Inflating with this view as root attaches the layout to it and returns it, so
            // rowView refers to this row itself.
            rowView = LayoutInflater.from(context).inflate(R.layout.row_search_article, this);
            breadcrumbView = (TextView) rowView.findViewById(R.id.row_search_article_breadcrumb);
            titleView = (TextView) rowView.findViewById(R.id.row_search_article_title);
        }

        public void showArticle(SearchArticle article) {
            if (article == null) {
                Logger.e(LOG_TAG, "Article is null, cannot display");
                rowView.setVisibility(GONE);
            } else {
                // Recycled rows may have been hidden by an earlier null article, so visibility is
                // restored every time.
                rowView.setVisibility(VISIBLE);

                titleView.setText(article.getArticle().getName());
                // Category and section are joined with a bullet, so "Billing" and "Payments"
                // render as "Billing • Payments".
                breadcrumbView.setText(String.format(Locale.US, "%s \u2022 %s", article.getCategory().getName(), article.getSection().getName()));
            }
        }

        @Override
        public void bind(Object item) {
            // Casts to SearchArticle, so any other item type throws ClassCastException.
            showArticle((SearchArticle) item);
        }

        @Override
        public View getView() {
            return this;
        }
    }

}
