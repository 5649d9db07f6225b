/*
 * Gson model for one entry in a comment list, which may be a user comment or a row that only
 * carries an ad or separator. Server keys bind through the @SerializedName fields, while the
 * unannotated flags and ad objects are set afterwards through setters. Equality rests on the
 * numeric comment id and ordering on the post date, so lists and groups of these items depend on
 * both fields being filled.
 */
package com.teldavia.android.model.comments;

import com.applovin.mediation.MaxAd;
import com.flurry.android.ads.FlurryAdNative;
import com.google.gson.annotations.SerializedName;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.ads.PLAdsItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class CommentItem implements Comparable<CommentItem>, Serializable {

  /**
   * Display markers with no serialized name; they start false and are not copied by the copy
   * constructor.
   */
  public boolean isSeparator = false;
  public boolean isNewsItem = false;
  @SerializedName("flagged_by_self")
  public boolean flaggedBySelf;
  @SerializedName("is_pro")
  public boolean isPro;
  @SerializedName("cid")
  public String id;
  @SerializedName("imgtag")
  public String imgTag;
  @SerializedName("comment")
  public String comment;
  @SerializedName("user_name")
  public String username;
  @SerializedName("newsitem_id")
  public String newsItemId;
  @SerializedName("newsitem_title")
  public String newsItemTitle;
  @SerializedName("newsitem_created")
  public String newsItemCreated;
  @SerializedName("namesource")
  public String nameSource;
  @SerializedName("member_id")
  public String memberId;
  @SerializedName("user_avatar")
  public String userAvatar;
  @SerializedName("post_dt")
  public String postDate;
  @SerializedName("is_self")
  public boolean isSelf;

  @SerializedName("newsitem_created_dt")
  public String newsItemCreatedDate;
  @SerializedName("entities")
  private ArrayList<CommentEntity> commentEntities;
  private boolean isGeneralComment;
  private boolean isInternalAds = false;
  private PLAdsItem plAdsItem = null;
  private String maxErrorMessage;
  private MaxAd maxAd = null;
  /**
   * Holds -1 until setFlurryAdErrorCode stores a code; being transient, Java serialization drops
   * it and a deserialized item reads 0.
   */
  public transient int adErrorCode = -1;
  private boolean showMopubAd = false;
  public boolean showFlurryAds = false;
  /**
   * Transient like adErrorCode, so the native ad object is left out when the item is serialized
   * and is null afterwards.
   */
  public transient FlurryAdNative adNative;
  @SerializedName("prediction")
  public CommentPrediction commentPrediction;

  public CommentItem() {
  }

  /**
   * Copies only the server fields listed, sharing the same prediction and entity list objects;
   * isSelf, isPro, flaggedBySelf, newsItemCreatedDate and every flag and ad field keep their
   * defaults in the copy.
   */
  public CommentItem(CommentItem copyItem) {
    this.id = copyItem.id;
    this.imgTag = copyItem.imgTag;
    this.comment = copyItem.comment;
    this.username = copyItem.username;
    this.newsItemId = copyItem.newsItemId;
    this.nameSource = copyItem.nameSource;
    this.memberId = copyItem.memberId;
    this.userAvatar = copyItem.userAvatar;
    this.postDate = copyItem.postDate;
    this.newsItemTitle = copyItem.newsItemTitle;
    this.newsItemCreated = copyItem.newsItemCreated;
    this.commentPrediction = copyItem.commentPrediction;
    this.commentEntities = copyItem.commentEntities;
  }

  public boolean isShowMopubAd() {
    return showMopubAd;
  }

  public void setShowMopubAd(boolean showMopubAd) {
    this.showMopubAd = showMopubAd;
  }

  public String getMaxErrorMessage() {
    return maxErrorMessage;
  }

  public void setMaxErrorMessage(String maxErrorMessage) {
    this.maxErrorMessage = maxErrorMessage;
  }

  public void setFlurryAdErrorCode(int errorCode) {
    this.adErrorCode = errorCode;
  }

  public int getFlurryAdErrorCode() {
    return adErrorCode;
  }

  public boolean isShowFlurryAds() {
    return showFlurryAds;
  }

  public void setShowFlurryAds(boolean showFlurryAds) {
    this.showFlurryAds = showFlurryAds;
  }

  public void setFlurryAdNative(FlurryAdNative adNative) {
    this.adNative = adNative;
  }

  public FlurryAdNative getFlurryAdNative() {
    return adNative;
  }

  public boolean isGeneralComment() {
    return isGeneralComment;
  }

  public void setGeneralComment(boolean generalComment) {
    this.isGeneralComment = generalComment;
  }

  public boolean isInternalAds() {
    return isInternalAds;
  }

  public PLAdsItem getPlAdsItem() {
    return plAdsItem;
  }

  public void setPlAdsItem(PLAdsItem plAdsItem) {
    this.plAdsItem = plAdsItem;
  }

  public void setInternalAds(boolean internalAds) {
    this.isInternalAds = internalAds;
  }

  public ArrayList<CommentEntity> getCommentEntities() {
    return commentEntities;
  }

  public MaxAd getMaxAd() {
    return maxAd;
  }

  public void setMaxAd(MaxAd maxAd) {
    this.maxAd = maxAd;
  }

  @Override
  public boolean equals(Object obj) {
    boolean isSameItem = false;
    if (obj instanceof CommentItem) {
      CommentItem otherCommentItem = (CommentItem) obj;
      // Both ids are parsed as base-10 ints, so "007" and "7" match; a null or non-numeric id on
      // either side throws NumberFormatException, and a non-CommentItem argument gives false.
      if (Integer.parseInt(otherCommentItem.id) == Integer.parseInt(this.id)) {
        isSameItem = true;
      }
    }
    return isSameItem;
  }

  /**
   * The other item's date is compared to this one's, reversing natural order: with this on the 1st
   * and other on the 5th the result is positive, so sorting puts later posts first.
   */
  @Override
  public int compareTo(CommentItem other) {
    Date date = Utils.stringToDate(postDate);
    return Utils.stringToDate(other.postDate).compareTo(date);
  }

}
