/*
 * Error result read from JSON, with every field a public String; "success" is kept as text and is
 * not parsed to a boolean.
 */
package com.teldavia.android.model.error;

import com.google.gson.annotations.SerializedName;

public class ResultError {

    @SerializedName("result")
    public String result;
    @SerializedName("duration")
    public String duration;
    @SerializedName("success")
    public String success;
    @SerializedName("code")
    public String code;
    /**
     * The JSON key contains a hyphen, which a Java field name cannot, so the mapping is given
     * explicitly.
     */
    @SerializedName("code-message")
    public String codeMessage;
    @SerializedName("message")
    public String errorMessage;

}
