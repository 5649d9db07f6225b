/*
 * Holds a player comment's title, text, image tag, post date and avatar, which defaults to empty.
 */
package com.teldavia.android.bo;

import com.teldavia.android.model.FeedItem;

public class PlayerCommentItem extends FeedItem {

	public String Title;
	public String Comment;
	public String ImageTag;
	public String PostDate;

	public String userAvatar = "";

}
