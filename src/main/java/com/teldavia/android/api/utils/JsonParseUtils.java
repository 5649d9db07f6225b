/*
 * Turns raw API response text, or already parsed JSON objects, into news list items, ad positions
 * and ad payloads. parseNewsList raises a server alert as an exception. Otherwise it builds the
 * news list and, depending on the request code, may append one prediction entry. The ad helpers
 * all walk an "insert_after" object whose keys are list positions and whose values are either an
 * ad network name string or an embedded ad object that Gson maps to PLAdsItem. Every method is
 * static and independent, and most swallow JSONException and return whatever they had collected.
 */
package com.teldavia.android.api.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.teldavia.android.api.rest.exception.BaseRequestException;
import com.teldavia.android.api.rest.exception.GeneralErrorException;
import com.teldavia.android.model.NewsItem;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.newsitem.NewsItemResponse;
import com.teldavia.android.model.prediction.NewsItemPrediction;
import com.teldavia.android.utils.ads.AdsType;
import com.teldavia.android.utils.ads.PLAdsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtils {


    /**
     * Log tag for the debug output in the ad helpers below.
     */
    private static final String TAG = JsonParseUtils.class.getSimpleName();


    /* @param getNewsRequestCode - 0 - getNews, 7 - getFavorite news list
    * */
    public static final int GET_NEWS = 0;
    /**
     * Request codes passed to parseNewsList; only GET_PLAYER_PROFILE_NEWS and GET_FAVORITE_NEWS
     * change its behaviour here, while GET_NEWS and GET_SUB_NEWS take the default path.
     */
    public static final int GET_PLAYER_PROFILE_NEWS = 6;
    public static final int GET_FAVORITE_NEWS = 7;
    public static final int GET_SUB_NEWS = 15;


    /**
     * Reads data.next_items as an int, so {"data":{"next_items":20}} gives 20; -1 means the text,
     * "data" or the field could not be read.
     */
    public static int getNewsListNextItems(String response) {
        int nextItems = -1;

        try {

            JSONObject jsonObj = new JSONObject(response);
            JSONObject dataObj = jsonObj.getJSONObject("data");
            nextItems = dataObj.getInt("next_items");
        } catch (JSONException e) {
            return -1;
        }

        return nextItems;
    }

    /**
     * Throws JSONException when the text or "data" is missing, and GeneralErrorException when the
     * server sent a non-null alert, so an alert stops the call before any list is built.
     */
    public static ArrayList<NewsListItem> parseNewsList(String response, int getNewsRequestCode) throws JSONException, BaseRequestException {
        JSONObject jsonObj = new JSONObject(response);
        JSONObject dataObj = jsonObj.getJSONObject("data");
        if (!dataObj.isNull("alert")) {
            JSONObject alertObj = dataObj.getJSONObject("alert");

            if (alertObj != null) {
                // optString yields an empty string for a missing title or message; the exception
                // gets an empty first argument followed by title and message.
                String message = alertObj.optString("message");
                String title = alertObj.optString("title");

                throw new GeneralErrorException("", title, message);
            }




        }

        // The whole response is parsed again into a new object for NewsItem, so dataObj above is
        // not shared with it.
        ArrayList<NewsListItem> newsList = NewsItem.getNewsListFromJson(new JSONObject(response));


        Gson gson = new GsonBuilder().create();
        // Player profile news never gets the prediction entry, even when the response carries one.
        if (!dataObj.isNull("predictions") && getNewsRequestCode != JsonParseUtils.GET_PLAYER_PROFILE_NEWS) {

            // getJSONObject throws if "predictions" holds a non-object value such as an array, and
            // that aborts the whole parse with JSONException.
            Object predictionJson = dataObj.getJSONObject("predictions");

            NewsItemPrediction prediction = gson.fromJson(predictionJson.toString(), NewsItemPrediction.class);

            if (prediction != null) {

                // The prediction is wrapped in its own list item and appended after all news
                // items, so when present it is last.
                NewsListItem newsListItem = new NewsListItem();
                newsListItem.setPrediction(prediction);

                if (getNewsRequestCode == GET_FAVORITE_NEWS) {
                    // For favorites the entry is kept only when isFavorite reads "true" in any
                    // letter case: "TRUE" keeps it, "false" drops it.
                    if ("true".equals(newsListItem.getNewsItemPrediction().isFavorite.toLowerCase()))
                        newsList.add(newsListItem);
                } else {
                    newsList.add(newsListItem);
                }

            }


        }


        return newsList;
    }

    /**
     * Collects the positions in data.newslist_ads.insert_after whose value is a string equal to
     * the lowercased enum name of adsType. Example: {"3":"flurry","8":{...},"12":"mopub"} with
     * FLURRY gives [3], and object values are ignored. Positions come in the order keys() yields
     * them, unsorted.
     */
    public static ArrayList<Integer> getAdIndexes(String response, AdsType adsType) {
        ArrayList<Integer> adIndexes = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(response);

            JSONObject dataObj = jsonObj.getJSONObject("data");


            if (dataObj != null) {
                JSONObject newslistAdsObj = dataObj.getJSONObject("newslist_ads");
                if (newslistAdsObj != null) {



                    Log.d(TAG, "newslist_ads_json: " + newslistAdsObj.toString());

                    JSONObject insertAfterJsonObj = newslistAdsObj.getJSONObject("insert_after");
                    if (insertAfterJsonObj != null) {

                        Iterator<String> iter = insertAfterJsonObj.keys();

                        while (iter.hasNext()) {
                            String key = iter.next();

                            Log.d(TAG, "getAdIndexes key value: " + insertAfterJsonObj.get(key));

                            // The key is parsed before the value is checked, so every key must be
                            // a decimal integer; a NumberFormatException is not caught by the
                            // JSONException handler.
                            int index = Integer.parseInt(key);

                            if (insertAfterJsonObj.get(key) instanceof String) {

                                String str = (String) insertAfterJsonObj.get(key);
                                if (adsType.name().toLowerCase().equals(str))
                                    adIndexes.add(index);
                            }


                        }

                    }
                }
            }
        } catch (JSONException e) {
            // A missing data, newslist_ads or insert_after level lands here and returns the
            // positions found so far, usually an empty list.
            e.printStackTrace();
        }

        return adIndexes;
    }


    // ad indexes for the comments screen, read from a comments response
    public static ArrayList<Integer> getAdCommentsIndexes(JSONObject response, AdsType adsType) {
        // Uses the same matching as getAdIndexes, but the caller passes an object that holds
        // "insert_after" at its top level; without that key the list comes back empty.
        ArrayList<Integer> adIndexes = new ArrayList<>();

        try {


            if (response.has("insert_after")) {
                JSONObject insertAfterJsonObj = response.getJSONObject("insert_after");

                if (insertAfterJsonObj != null) {

                    Iterator<String> iter = insertAfterJsonObj.keys();

                    while (iter.hasNext()) {
                        String key = iter.next();


                        int index = Integer.parseInt(key);

                        if (insertAfterJsonObj.get(key) instanceof String) {

                            String str = (String) insertAfterJsonObj.get(key);
                            if (adsType.name().toLowerCase().equals(str))
                                adIndexes.add(index);
                        }


                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return adIndexes;
    }

    /**
     * Fills the given response's news item data in place and returns the same instance. String
     * values matching adsType go to flurryAdsIndex or moPubAdsIndex, and a match for any other
     * type adds nothing. Object values go into internalAdItems under their position whatever
     * adsType is, so one call records both kinds.
     */
    public static NewsItemResponse setAdIndexesToNewsItem(JSONObject response, AdsType adsType, NewsItemResponse newsItemResponse) {


        try {


            if (response.has("insert_after")) {
                JSONObject insertAfterJsonObj = response.getJSONObject("insert_after");

                if (insertAfterJsonObj != null) {

                    Iterator<String> iter = insertAfterJsonObj.keys();

                    while (iter.hasNext()) {
                        String key = iter.next();

                        Log.d(TAG, "getAdIndexes key value: " + insertAfterJsonObj.get(key));

                        int index = Integer.parseInt(key);

                        if (insertAfterJsonObj.get(key) instanceof String) {

                            String adTypeName = (String) insertAfterJsonObj.get(key);
                            if (adsType.name().toLowerCase().equals(adTypeName)) {
                                if (adsType == AdsType.FLURRY)
                                    newsItemResponse.getNewsItemData().flurryAdsIndex.add(index);
                                else if (adsType == AdsType.MOPUB)
                                    newsItemResponse.getNewsItemData().moPubAdsIndex.add(index);
                            }

                        } else {
                            // internalAd Json

                            Object adJsonObj = insertAfterJsonObj.get(key);

                            // A new Gson is built for each embedded ad, as in the other helpers.
                            Gson gson = new GsonBuilder().create();
                            PLAdsItem adsItem = gson.fromJson(adJsonObj.toString(), PLAdsItem.class);

                            newsItemResponse.getNewsItemData().internalAdItems.put(index, adsItem);

                        }


                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newsItemResponse;
    }


    /**
     * Gathers only the embedded ad objects, keyed by position, from comments_ads when the flag is
     * true or from newslist_ads otherwise. String entries naming an ad network are skipped.
     */
    public static HashMap<Integer, PLAdsItem> getInternalAdsItems(String response, boolean getCommentsAdIndexes) {
        HashMap<Integer, PLAdsItem> internalAds = new HashMap<>();

        try {
            JSONObject jsonObj = new JSONObject(response);

            JSONObject dataObj = jsonObj.getJSONObject("data");


            if (dataObj != null) {
                JSONObject newslistAdsObj = dataObj.getJSONObject(getCommentsAdIndexes ? "comments_ads" : "newslist_ads");
                if (newslistAdsObj != null) {

                    Log.d(TAG, "newslist_ads_json: " + newslistAdsObj.toString());

                    JSONObject insertAfterJsonObj = newslistAdsObj.getJSONObject("insert_after");
                    if (insertAfterJsonObj != null) {

                        Iterator<String> iter = insertAfterJsonObj.keys();

                        while (iter.hasNext()) {
                            String key = iter.next();

                            Object adJsonObj = insertAfterJsonObj.get(key);

                            if (!(adJsonObj instanceof String)) {

                                Gson gson = new GsonBuilder().create();
                                PLAdsItem adsItem = gson.fromJson(adJsonObj.toString(), PLAdsItem.class);


                                internalAds.put(Integer.parseInt(key), adsItem);

                            }


                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return internalAds;
    }

    /**
     * Returns null when response is null or any of data, ads or item_bottom is missing. When
     * item_bottom is a name it returns that String itself, and when it is an object it returns a
     * PLAdsItem, so callers must test the returned type.
     */
    public static Object parseAds(JSONObject response) {
        Object itemBottomAdsObj = null;

        if (response != null) {
            try {
                JSONObject dataObj = response.getJSONObject("data");

                if (dataObj != null) {

                    JSONObject adsObj = dataObj.getJSONObject("ads");

                    if (adsObj != null) {

                        itemBottomAdsObj = adsObj.get("item_bottom");

                        if (itemBottomAdsObj != null) {

                            if (itemBottomAdsObj instanceof String) {
                                Log.d(TAG, "itemBottomAdsObj str flurry");

                            } else {
                                Log.d(TAG, "itemBottomAdsObj is internal");
                                Gson gson = new GsonBuilder().create();
                                PLAdsItem adsItem = gson.fromJson(itemBottomAdsObj.toString(), PLAdsItem.class);
                                // Returns early so the raw JSON value is not handed back for an
                                // internal ad.
                                return adsItem;
                            }


                        } else {
                            Log.d(TAG, "itemBottomAdsObj is null");
                        }


                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return itemBottomAdsObj;
    }

}
