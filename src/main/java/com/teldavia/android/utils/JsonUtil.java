/*
 * Turns JSON text from the API into a NewsItem. parseNewsItem reads the fields of the "data"
 * object, then hands sub-objects to the other methods for comments, comment predictions,
 * pagination, prediction statistics and ad items. Last, it derives the distinct commenters from
 * the parsed comments. Plain fields are read with opt calls, which fall back to defaults. Nested
 * parts use get calls, whose JSONException either reaches the caller or is caught and logged,
 * leaving out only that part.
 */
package com.teldavia.android.utils;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.teldavia.android.model.CommentsPagination;
import com.teldavia.android.model.NewsItem;
import com.teldavia.android.model.NewsItemStatistics;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.model.comments.CommentPrediction;
import com.teldavia.android.model.comments.CommentUser;
import com.teldavia.android.model.prediction.LastMemberPrediction;
import com.teldavia.android.model.prediction.Lines;
import com.teldavia.android.model.prediction.Predictions;
import com.teldavia.android.utils.ads.PLAdsItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String TAG = JsonUtil.class.getSimpleName();

    /**
     * Returns null for null input, or when "data" is absent or not an object. Malformed text, or a
     * missing image_url, comments_pagination or comments key, throws JSONException to the caller.
     */
    public static NewsItem parseNewsItem(String json) throws JSONException {
        if (json == null)
            return null;
        NewsItem newsItem = null;
        JSONObject jsonObj = new JSONObject(json);

        JSONObject newsObj = jsonObj.optJSONObject("data");
        if (newsObj != null && newsObj != JSONObject.NULL) {
            newsItem = new NewsItem();
            newsItem.Id = newsObj.optLong("newsitem_id");
            newsItem.ID = newsObj.optString("newsitem_id");
            newsItem.ItemID = newsObj.optString("pid");
            newsItem.Name = newsObj.optString("pname");
            newsItem.title = newsObj.optString("title");
            newsItem.time = newsObj.optString("time");
            newsItem.timePst = newsObj.optString("time_pst");
            newsItem.setFavorite(newsObj.optString("is_favorite"));
            newsItem.Position = newsObj.optString("position");
            newsItem.details = newsObj.optString("details");
            newsItem.source = newsObj.optString("source");
            newsItem.hashUrl = newsObj.optString("hash_url");
            newsItem.smsText = newsObj.optString("sms_text");
            newsItem.imageUrl = newsObj.getString("image_url");

            // notifications, source_url and web_email_text are copied only when present and
            // non-null; otherwise the NewsItem keeps its own defaults.
            if (!newsObj.isNull("notifications")) {
                newsItem.setNotifications(newsObj.getBoolean("notifications"));
                Log.d(TAG, "notifications received. value is " + newsItem.isNotifications());
            }

            if (!newsObj.isNull("source_url")) {
                newsItem.sourceUrl = newsObj.getString("source_url");
            }

            if (!newsObj.isNull("web_email_text")) {
                newsItem.webEmailText = newsObj.getString("web_email_text");
            }

            // Comments pagination
            newsItem.commentsPagination = getCommentsPagination(newsObj.getJSONObject("comments_pagination"));
            // comments_pagination and comments must both be present; a missing one throws
            // JSONException out of parseNewsItem.
            newsItem.comments = parseNewsItemComments(newsObj);
            // Must run after comments are set, because the commenter list is derived from them.
            newsItem.setCommentUsers(getCommentUsers(newsItem.comments));

            // Get PL Ad Items
            if (!newsObj.isNull("comments_ads")) {
                JSONObject adsObj;
                try {
                    adsObj = newsObj.getJSONObject("comments_ads");
                    // "insert_after" maps position keys to ad objects. Each object is converted
                    // with Gson into a PLAdsItem and stored under its integer key, while string
                    // values are skipped. A JSONException here drops the remaining ads but keeps
                    // the news item.
                    if (adsObj.has("insert_after")) {
                        JSONObject internalAdObj = adsObj.getJSONObject("insert_after");
                        if (internalAdObj != null) {
                            Iterator<String> iterator = internalAdObj.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                Object value = internalAdObj.get(key);
                                if (value instanceof String)
                                    continue;

                                PLAdsItem adItem = new GsonBuilder().create().fromJson(value.toString(), PLAdsItem.class);
                                // Keys must be decimal integers: for "3" the ad is stored under 3,
                                // while a key like "x" throws NumberFormatException, which the
                                // JSONException catch does not cover.
                                newsItem.internalAdItems.put(Integer.parseInt(key), adItem);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // we reject Statistics if we don't have itemID
            if (newsObj.optLong("pid") > 0)
                newsItem.statistics = parseStatistics(newsObj.getJSONObject("statistics"));

            // A string "item_bottom" means the ad must still be loaded by the client. An object
            // means the ad arrived in the response and is parsed by parsePlAdsItem. Either way,
            // the ad slot above the comment field is switched on.
            if (!newsObj.isNull("ads")) {
                JSONObject adsObj = newsObj.getJSONObject("ads");
                if (!adsObj.isNull("item_bottom")) {
                    Object itemBottomObj = adsObj.get("item_bottom");
                    if (itemBottomObj != null) {
                        newsItem.setShowAdAboveCommentField(true);
                        if (itemBottomObj instanceof String) {
                            // ads to be loaded is needed
                            newsItem.setNeedLoadAds(true);
                            Log.d(TAG, "ads_need_load");
                        } else {
                            newsItem.setNeedLoadAds(false);
                            Log.d(TAG, "ads_from_api");
                            newsItem.setPlAdsItem(parsePlAdsItem(adsObj));
                        }
                    }
                }
            }
        }

        return newsItem;
    }

    /**
     * Returns null when adsObj is null, when "item_bottom" is missing or null, or when it is not a
     * JSON object, because getJSONObject then throws and the catch leaves the result null.
     * Otherwise Gson maps the object's fields onto PLAdsItem.
     */
    public static PLAdsItem parsePlAdsItem(JSONObject adsObj) {
        PLAdsItem plAdsItem = null;
        if (adsObj != null) {
            try {
                if (!adsObj.isNull("item_bottom")) {
                    JSONObject bottomObj = adsObj.getJSONObject("item_bottom");

                    String itemBottom = bottomObj.toString();
                    Log.d(TAG, "itemBottom: " + itemBottom);
                    plAdsItem = new GsonBuilder().create().fromJson(itemBottom, PLAdsItem.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "Unnable to parse JSON");
            }
        }

        return plAdsItem;
    }

    /**
     * Builds one CommentItem per array entry, in array order. A missing "comments" key throws
     * JSONException, while an empty array gives an empty list.
     */
    public static ArrayList<CommentItem> parseNewsItemComments(JSONObject newsObj) throws JSONException {
        ArrayList<CommentItem> comments = new ArrayList<CommentItem>();

        JSONArray commentsArr = newsObj.getJSONArray("comments");
        Log.d("TEST", "commentsArr_size: " + commentsArr.length());
        if (commentsArr != null && commentsArr != JSONObject.NULL) {
            for (int i = 0; i < commentsArr.length(); i++) {
                JSONObject commentsObj = commentsArr.optJSONObject(i);

                CommentItem item = new CommentItem();
                item.id = commentsObj.optString("cid");
                item.imgTag = commentsObj.optString("imgtag");
                item.comment = commentsObj.optString("comment");
                item.username = commentsObj.optString("user_name");
                item.newsItemId = commentsObj.optString("newsitem_id");
                item.nameSource = commentsObj.optString("namesource");
                item.memberId = commentsObj.optString("member_id");
                item.userAvatar = commentsObj.optString("user_avatar");
                item.postDate = commentsObj.optString("post_dt");
                item.newsItemTitle = commentsObj.optString("newsitem_title");
                item.newsItemCreated = commentsObj.optString("newsitem_created");
                item.isPro = commentsObj.optBoolean("is_pro");

                // A missing or non-object "prediction" is caught here, so the comment is still
                // added with commentPrediction left unset.
                try {
                    item.commentPrediction = parseCommentPrediction(commentsObj.getJSONObject("prediction"));
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                item.newsItemCreatedDate = commentsObj.optString("newsitem_created_dt");
                comments.add(item);
            }
        }

        return comments;
    }

    /**
     * Every field uses optString, so missing keys come back as empty strings and absent values
     * cause no exception here.
     */
    public static CommentPrediction parseCommentPrediction(JSONObject object) {
        CommentPrediction commentPrediction = new CommentPrediction();
        commentPrediction.id = object.optString("id");
        commentPrediction.typeId = object.optString("type_id");
        commentPrediction.week = object.optString("week");
        commentPrediction.year = object.optString("year");
        commentPrediction.playerId = object.optString("player_id");
        commentPrediction.direction = object.optString("direction");
        commentPrediction.value = object.optString("value");
        commentPrediction.gameTime = object.optString("game_time");
        commentPrediction.vs = object.optString("vs");
        return commentPrediction;
    }

    /**
     * parseNewsItem calls this only when "pid" reads as a positive long; optLong gives 0 for a
     * missing or non-numeric pid. In that case a missing "statistics" key throws to the caller.
     * Failures inside are layered: a non-object "predictions" yields null statistics, a bad
     * "lines" keeps the predictions without lines, and a bad last_member_prediction keeps the
     * lines without it.
     */
    private static NewsItemStatistics parseStatistics(JSONObject statisticsObj) {
        NewsItemStatistics statistics = new NewsItemStatistics();
        try {
            JSONObject predictionsObj = null;
            if (!statisticsObj.isNull("predictions")) {
                predictionsObj = statisticsObj.getJSONObject("predictions");
            }
            if (predictionsObj != null) {
                Predictions predications = new Predictions();
                predications.predictionTitle = predictionsObj.optString("title");
                predications.predictionStatus = predictionsObj.optString("status");
                if (!predictionsObj.isNull("require_prediction_comment")) {
                    predications.requirePredictionComment = predictionsObj.optString("require_prediction_comment");
                } else {
                    // A missing or null flag is stored as the string "false", so the field is
                    // never left null.
                    predications.requirePredictionComment = "false";
                }
                try {
                    JSONObject linesObj = predictionsObj.getJSONObject("lines");
                    if (linesObj != null) {
                        Lines lines = new Lines();
                        lines.typeId = linesObj.optString("type_id");
                        lines.name = linesObj.optString("name");
                        lines.predicted = linesObj.optString("predicted");
                        lines.actual = linesObj.optString("actual");
                        try {
                            if (!linesObj.isNull("last_member_prediction"))
                                lines.lastMemberPrediction = parseLastMemberPrediction(linesObj.getJSONObject("last_member_prediction"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        predications.predictionLines = lines;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                statistics.predictions = predications;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            statistics = null;
        }
        return statistics;
    }

    private static LastMemberPrediction parseLastMemberPrediction(JSONObject lastMemberJSON) {
        LastMemberPrediction lastMemberPrediction = new LastMemberPrediction();
        lastMemberPrediction.id = lastMemberJSON.optString("id");
        lastMemberPrediction.direction = lastMemberJSON.optString("direction");
        lastMemberPrediction.value = lastMemberJSON.optString("value");

        return lastMemberPrediction;
    }

    /**
     * Both counts are kept as the strings optString returns, "" when absent.
     */
    private static CommentsPagination getCommentsPagination(JSONObject jsonObject) {
        CommentsPagination commentsPagination = new CommentsPagination();
        commentsPagination.nextItems = jsonObject.optString("next_items");
        commentsPagination.totalItems = jsonObject.optString("total_items");
        return commentsPagination;
    }

    /**
     * Removes duplicates with contains, so which users count as the same depends on
     * CommentUser.equals. The first occurrence wins and order follows the comments: comments by A,
     * B, A give A, B when equals matches the two A entries.
     */
    public static ArrayList<CommentUser> getCommentUsers(ArrayList<CommentItem> commentItems) {
        ArrayList<CommentUser> users = new ArrayList<CommentUser>();
        for (CommentItem item : commentItems) {
            CommentUser user = new CommentUser(item.username, item.memberId, item.userAvatar);
            if (!users.contains(user)) {
                users.add(user);
            }
        }
        return users;
    }

}
