/*
 * Pairs Flurry ad error codes with readable descriptions and looks up a description by code.
 * AdsLoadManager uses the no-connectivity code when it simulates a failed load.
 */
package com.teldavia.android.utils.ads;

public class FlurryAdsErrorCodes {

    /**
     * Each code is followed by its description constant. When a pair is added,
     * getErrorCodeDescription needs a new case too, or the new code reads as unknown.
     */
    public static final int FLURRY_ERROR_NO_INTERNET_CONNECTIVITY = 1;
    public static final String FLURRY_ERROR_NO_INTERNET_DESC
            = "No internet connection";
    public static final int FLURRY_ERROR_MISSING_AD_CONTROLLER = 2;
    public static final String FLURRY_ERROR_MISSING_AD_CONTROLLER_DESC
            = "Occurs when ad has not been prepared";
    public static final int FLURRY_ERROR_NO_CONTEXT = 3;
    public static final String FLURRY_ERROR_NO_CONTEXT__DESC
            = "A valid context is missing";
    public static final int FLURRY_ERROR_INVALID_AD_UNIT = 4;
    public static final String FLURRY_ERROR_INVALID_AD_UNIT_DESC
            = "The ad unit that is used is invalid.";
    /**
     * Codes jump from 4 to 17, so values 5 to 16 have no description.
     */
    public static final int FLURRY_ERROR_AD_NOT_READY = 17;
    public static final String FLURRY_ERROR_AD_NOT_READY_DESC
            = "Triggered when you call displayAd() on an ad object that is not ready";
    public static final int FLURRY_ERROR_WRONG_ORIENTATION = 18;
    public static final String FLURRY_ERROR_WRONG_ORIENTATION_DESC
            = "Device is in wrong orientation for banner or interstitial ads";
    public static final int FLURRY_ERROR_NO_VIEW_GROUP = 19;
    public static final String FLURRY_ERROR_NO_VIEW_GROUP_DESC
            = "Banner ad wasn’t placed in a ViewGroup";
    public static final int FLURRY_ERROR_AD_WAS_UNFILLED = 20;
    public static final String FLURRY_ERROR_AD_WAS_UNFILLED_DESC
            = "Ad was unfilled by server. Could be due to incorrect ad request, incorrect ad space configuration or no fill at request location at the moment";
    public static final int FLURRY_ERROR_INCORRECT_CLASS_FOR_AD_SPACE = 21;
    public static final String FLURRY_ERROR_INCORRECT_CLASS_FOR_AD_SPACE_DESC
            = "Ad request made with incorrect class for corresponding ad space";
    public static final int FLURRY_ERROR_DEVICE_LOCKED = 22;
    public static final String FLURRY_ERROR_DEVICE_LOCKED_DESC
            = "Device is locked during ad request";


    /**
     * A plain switch on the int code. For example, 20 returns the unfilled description, while 0,
     * negatives or 5 give "Error unknown", so the result is never null.
     */
    public static String getErrorCodeDescription(int errorCode) {
        switch (errorCode) {
            case FLURRY_ERROR_NO_INTERNET_CONNECTIVITY:
                return FLURRY_ERROR_NO_INTERNET_DESC;
            case FLURRY_ERROR_MISSING_AD_CONTROLLER:
                return FLURRY_ERROR_MISSING_AD_CONTROLLER_DESC;
            case FLURRY_ERROR_NO_CONTEXT:
                return FLURRY_ERROR_NO_CONTEXT__DESC;
            case FLURRY_ERROR_INVALID_AD_UNIT:
                return FLURRY_ERROR_INVALID_AD_UNIT_DESC;
            case FLURRY_ERROR_AD_NOT_READY:
                return FLURRY_ERROR_AD_NOT_READY_DESC;
            case FLURRY_ERROR_WRONG_ORIENTATION:
                return FLURRY_ERROR_WRONG_ORIENTATION_DESC;
            case FLURRY_ERROR_NO_VIEW_GROUP:
                return FLURRY_ERROR_NO_VIEW_GROUP_DESC;
            case FLURRY_ERROR_AD_WAS_UNFILLED:
                return FLURRY_ERROR_AD_WAS_UNFILLED_DESC;
            case FLURRY_ERROR_INCORRECT_CLASS_FOR_AD_SPACE:
                return FLURRY_ERROR_INCORRECT_CLASS_FOR_AD_SPACE_DESC;
            case FLURRY_ERROR_DEVICE_LOCKED:
                return FLURRY_ERROR_DEVICE_LOCKED_DESC;
            default:
                return "Error unknown";
        }
    }
}
