/*
 * Image downloader for Universal Image Loader that opens network images through URLConnection,
 * casting HTTPS connections to HttpsURLConnection. Both paths set the connect and read timeouts.
 * Either way the response body comes back buffered and wrapped in FlushedInputStream.
 */
package com.teldavia.android.utils;

import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class SecureImageDownloader extends BaseImageDownloader {

    public static final String TAG = SecureImageDownloader.class.getSimpleName();

    public SecureImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    public InputStream getStreamFromNetwork(String imageUri, Object extra)
            throws IOException {
        HttpURLConnection conn;
        URL url = null;

        try {
            // A malformed URI is only logged here and is not rethrown.
            url = new URL(imageUri);
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }


        // Both schemes end up as an HttpURLConnection. Only HTTPS connects here, once its
        // timeouts are set.
        if (Scheme.ofUri(imageUri) == Scheme.HTTPS) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url
                    .openConnection();
            httpsURLConnection.setConnectTimeout(connectTimeout);
            httpsURLConnection.setReadTimeout(readTimeout);
            httpsURLConnection.connect();
            conn = httpsURLConnection;
        } else
            conn = (HttpURLConnection) url.openConnection();
        // For plain HTTP these are the only timeout settings, and they take effect because
        // getInputStream opens the connection afterwards.
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        // Buffering reduces small network reads, and FlushedInputStream wraps the buffered stream.
        return new FlushedInputStream(new BufferedInputStream(conn.getInputStream()));
    }

}
