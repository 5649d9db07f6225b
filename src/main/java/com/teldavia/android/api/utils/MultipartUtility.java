/*
 * Sends a multipart/form-data POST over one HttpURLConnection. The constructor sets up the
 * request, and header fields are set before anything is written. Each addFormField or addFilePart
 * call appends one boundary-delimited part to the request stream, and finish writes the closing
 * boundary and reads the answer. The stream is opened by the first write, so that call sends the
 * headers, and every text piece is encoded with the charset passed in.
 */
package com.teldavia.android.api.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a multipart/form-data body: header fields first, then form fields and files in the order
 * added, and finish() sends it and reads the answer.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";

    private final String mBoundary;
    private final String mCharset;
    private final HttpURLConnection mConnection;
    private OutputStream mOutputStream;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        mCharset = charset;
        // Derived from the clock as "===" plus the current milliseconds plus "===", and repeated
        // in Content-Type and before each part.
        mBoundary = "===" + System.currentTimeMillis() + "===";
        mConnection = (HttpURLConnection) new URL(requestURL).openConnection();
        mConnection.setUseCaches(false);
        mConnection.setDoOutput(true);
        mConnection.setDoInput(true);
        mConnection.setRequestMethod("POST");
        mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
    }

    /**
     * Must come before the first field or file, which starts the body.
     */
    public void addHeaderField(String name, String value) {
        mConnection.setRequestProperty(name, value);
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + mBoundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=" + mCharset + LINE_FEED + LINE_FEED
                + value + LINE_FEED);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        write("--" + mBoundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                + uploadFile.getName() + "\"" + LINE_FEED
                + "Content-Type: image/jpeg" + LINE_FEED + LINE_FEED);
        // The part header written just above opened mOutputStream, so it is non-null here; file
        // bytes are copied raw in 4096-byte chunks, and the part is always labelled image/jpeg.
        FileInputStream inputStream = new FileInputStream(uploadFile);
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            mOutputStream.write(buffer, 0, bytesRead);
        }
        inputStream.close();
        write(LINE_FEED);
    }

    /**
     * Returns the body's lines joined without separators, or null when the server answers with a
     * status other than 2xx.
     */
    public StringBuilder finish() throws IOException {
        // The closing boundary carries a trailing "--"; closing the stream ends the body before
        // the status is read.
        write("--" + mBoundary + "--" + LINE_FEED);
        mOutputStream.close();

        StringBuilder response = null;
        int status = mConnection.getResponseCode();
        if (status >= 200 && status < 300) {
            response = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(mConnection.getInputStream(), mCharset));
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
        }
        // Reached for both 2xx and other statuses.
        mConnection.disconnect();
        return response;
    }

    private void write(String text) throws IOException {
        if (mOutputStream == null) {
            // getOutputStream commits the request headers, which is why header fields must be set
            // before the first part.
            mOutputStream = mConnection.getOutputStream();
        }
        mOutputStream.write(text.getBytes(mCharset));
    }
}
