/*
 * Callback delivering a loaded page of comments as PlayerComments.
 */
package com.teldavia.android.listener;

import com.teldavia.android.model.comments.PlayerComments;

public interface CommentsPageLoadedListener {

    void onCommentsPageLoaded(PlayerComments playerComments);

}
