/*
 * Gson-mapped result of a flag or unflag request, including code and code-message fields;
 * commentId has no JSON annotation and is attached afterwards through setCommentId.
 */
package com.teldavia.android.model;

import com.google.gson.annotations.SerializedName;

public class FlagUnflagResponse {

	@SerializedName("result")
	public String result;

	@SerializedName("duration")
	public String duration;

	@SerializedName("code")
	public String code;

	@SerializedName("code-message")
	public String codeMessage;

	@SerializedName("success")
	public boolean success;

	@SerializedName("message")
	public String message;
	
	private String commentId;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
}
