/*
 * Settings for a rating prompt, read from the config's "rate" key. Five integer thresholds are
 * kept with nine text strings, grouped as a question plus yes and no answers for each of three
 * steps: intro, rate and feedback. The class only stores values; the getters return them
 * unchanged, and the constructor takes them in field order.
 */
package com.teldavia.android.model.config;

import com.google.gson.annotations.SerializedName;

public class RateConfig {

    /**
     * Threshold fields; a key missing from the JSON leaves its int at 0.
     */
    @SerializedName("min_days_after_new_version")
    private int minDaysAfterNewVersion;

    @SerializedName("min_sessions_after_new_version")
    private int minSessionsAfterNewVersion;

    @SerializedName("min_prev_sessions_today")
    private int minPrevSessionsToday;

    @SerializedName("min_items_read_this_session")
    private int minNewsItemsReadThisSession;

    @SerializedName("have_not_asked_in_x_days")
    private int haveNotAskedInXDays;

    /**
     * Prompt texts, each step a question with a Y and an N answer; a missing key leaves null, so
     * text shown from here needs a null check.
     */
    @SerializedName("txt_intro_q")
    private String textIntroQuestion;

    @SerializedName("txt_intro_a_y")
    private String txtIntroAnswerY;

    @SerializedName("txt_intro_a_n")
    private String txtIntroAnswerN;

    @SerializedName("txt_rate_q")
    private String txtRateQuestion;

    @SerializedName("txt_rate_a_y")
    private String txtRateAnswerY;

    @SerializedName("txt_rate_a_n")
    private String txtRateAnswerN;

    /**
     * The feedback triple follows the same question, yes, no pattern as the intro and rate ones.
     */
    @SerializedName("txt_feedback_q")
    private String txtFeedbackQuestion;

    @SerializedName("txt_feedback_a_y")
    private String txtFeedbackAnswerY;

    @SerializedName("txt_feedback_a_n")
    private String txtFeedbackAnswerN;

    /**
     * Arguments go in the same order as the fields: five ints, then the intro, rate and feedback
     * triples, each question before its yes and no answers; swapping two same-typed arguments
     * compiles but mixes up values.
     */
    public RateConfig(int minDaysAfterNewVersion, int minSessionsAfterNewVersion, int minPrevSessionsToday, int minNewsItemsReadThisSession, int haveNotAskedInXDays,
                      String textIntroQuestion, String txtIntroAnswerY, String txtIntroAnswerN, String txtRateQuestion, String txtRateAnswerY, String txtRateAnswerN,
                      String txtFeedbackQuestion, String txtFeedbackAnswerY, String txtFeedbackAnswerN) {
        this.minDaysAfterNewVersion = minDaysAfterNewVersion;
        this.minSessionsAfterNewVersion = minSessionsAfterNewVersion;
        this.minPrevSessionsToday = minPrevSessionsToday;
        this.minNewsItemsReadThisSession = minNewsItemsReadThisSession;
        this.haveNotAskedInXDays = haveNotAskedInXDays;
        this.textIntroQuestion = textIntroQuestion;
        this.txtIntroAnswerY = txtIntroAnswerY;
        this.txtIntroAnswerN = txtIntroAnswerN;
        this.txtRateQuestion = txtRateQuestion;
        this.txtRateAnswerY = txtRateAnswerY;
        this.txtRateAnswerN = txtRateAnswerN;
        this.txtFeedbackQuestion = txtFeedbackQuestion;
        this.txtFeedbackAnswerY = txtFeedbackAnswerY;
        this.txtFeedbackAnswerN = txtFeedbackAnswerN;
    }

    public int getMinDaysAfterNewVersion() {
        return minDaysAfterNewVersion;
    }

    public int getMinSessionsAfterNewVersion() {
        return minSessionsAfterNewVersion;
    }

    public int getMinPrevSessionsToday() {
        return minPrevSessionsToday;
    }

    public int getMinNewsItemsReadThisSession() {
        return minNewsItemsReadThisSession;
    }

    /**
     * Stored count of days as received; how it is compared against the last prompt is left to
     * callers.
     */
    public int getHaveNotAskedInXDays() {
        return haveNotAskedInXDays;
    }

    public String getTextIntroQuestion() {
        return textIntroQuestion;
    }

    public String getTxtIntroAnswerY() {
        return txtIntroAnswerY;
    }

    public String getTxtIntroAnswerN() {
        return txtIntroAnswerN;
    }

    public String getTxtRateQuestion() {
        return txtRateQuestion;
    }

    public String getTxtRateAnswerY() {
        return txtRateAnswerY;
    }

    public String getTxtRateAnswerN() {
        return txtRateAnswerN;
    }

    public String getTxtFeedbackQuestion() {
        return txtFeedbackQuestion;
    }

    public String getTxtFeedbackAnswerY() {
        return txtFeedbackAnswerY;
    }

    public String getTxtFeedbackAnswerN() {
        return txtFeedbackAnswerN;
    }
}
