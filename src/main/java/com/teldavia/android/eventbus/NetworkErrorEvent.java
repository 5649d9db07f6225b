/*
 * Describes a failed network request: the raw response, an error message, the request URL and its
 * name-value parameters, all fixed at construction. The constructor takes them as response,
 * message, url, params, while toString prints them as "Message: m | Response: r | URL: u | Params:
 * p". Absent values print as null, and the parameter list prints in its own toString form.
 */
package com.teldavia.android.eventbus;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class NetworkErrorEvent extends BaseServerEvent {
    private String response;
    private String errorMessage;
    private String url;
    private List<BasicNameValuePair> params;

    public NetworkErrorEvent(String response, String message, String url, List<BasicNameValuePair> params){
        this.response = response;
        this.errorMessage = message;
        this.url = url;
        this.params = params;
    }

    public String getResponse() {
        return response;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getUrl() {
        return url;
    }

    public List<BasicNameValuePair> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "Message: " + getErrorMessage() + " | Response: " + getResponse() + " | URL: " + getUrl() + " | Params: " +
                getParams();
    }
}
