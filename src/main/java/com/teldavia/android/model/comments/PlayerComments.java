/*
 * Gson model for a player comments response: the envelope fields, with the comments and counts in
 * playerCommentsData. The three ad fields have no serialized name and can be filled through their
 * setters; the getters return the stored list or map itself, and each is null until set.
 */
package com.teldavia.android.model.comments;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.utils.ads.PLAdsItem;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerComments {

  @SerializedName("result")
  public String result;
  @SerializedName("subtype")
  public String subtype;
  @SerializedName("success")
  public boolean success;
  @SerializedName("duration")
  public String duration;
  @SerializedName("return_type")
  public String return_type;
  @SerializedName("data")
  public PlayerCommentsData playerCommentsData;
  private ArrayList<Integer> mAdsIndexes;
  private ArrayList<Integer> mMoPubAdIndexes;
  /**
   * Keys are Integer values mapped to one PLAdsItem each; a repeated key keeps only the last item
   * put.
   */
  private HashMap<Integer, PLAdsItem> mInternalAdsItems;

  public ArrayList<Integer> getAdsIndexes() {

    return mAdsIndexes;
  }

  public ArrayList<Integer> getMoPubAdIndexes() {
    return mMoPubAdIndexes;
  }

  public void setMoPubAdIndexes(ArrayList<Integer> adIndexes) {
    this.mMoPubAdIndexes = adIndexes;
  }

  public void setAdsIndexes(ArrayList<Integer> adIndexes) {
    this.mAdsIndexes = adIndexes;
  }

  public HashMap<Integer, PLAdsItem> getInternalAdsItems() {
    return mInternalAdsItems;
  }

  public void setInternalAdsItems(HashMap<Integer, PLAdsItem> internalAdsItems) {
    this.mInternalAdsItems = internalAdsItems;
  }
}
