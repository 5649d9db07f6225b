/*
 * Pairs a news source with whether the user has checked it in a selection.
 */
package com.teldavia.android.model;

import com.teldavia.android.model.config.newslist.NewsSource;

public class NewsSourceState {
    private NewsSource newsSource;
	/** Indicate is item checked */
	private boolean checked;

	public NewsSourceState(NewsSource newsSource, boolean checked) {
        this.newsSource = newsSource;
		this.checked = checked;
	}

	/**
	 * Equality looks only at the source and ignores the checked flag, so a checked and an
	 * unchecked state for one source are equal. Two states with null sources are also equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof NewsSourceState)) {
			return false;
		}
		NewsSourceState item = (NewsSourceState) o;

        if (getNewsSource() == null) {
            return (item.getNewsSource() == null);
        }
		return (this.getNewsSource().equals(item.getNewsSource()));
	}

    public NewsSource getNewsSource() {
        return newsSource;
    }

    public void setNewsSource(NewsSource newsSource) {
        this.newsSource = newsSource;
    }

    public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
