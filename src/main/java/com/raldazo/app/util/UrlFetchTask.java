/*
 * Opens a connection to the first URL passed to execute and reads the whole body as UTF-8 text on
 * the background thread. Every failure path returns an empty string instead of throwing.
 */
package com.raldazo.app.util;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a URL off the main thread and returns its body: the token the channel screen appends to
 * a stream URL. Any failure (bad URL, network, HTTP error) gives "".
 */
public class UrlFetchTask extends AsyncTask<String, Void, String> {

    /**
     * Used for both connecting and each read, so a stalled server ends the task with "" after 15
     * seconds of waiting at either stage.
     */
    private static final int TIMEOUT_MS = 15000;

    @Override
    protected String doInBackground(String... urls) {
        if (urls == null || urls.length == 0 || urls[0] == null) {
            return "";
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request; 4xx and 5xx answers give "" without reading the
            // error body.
            if (connection.getResponseCode() >= 400) {
                return "";
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                // Decoding once, after all bytes are read, keeps multi-byte UTF-8 characters
                // intact across buffer boundaries.
                return new String(body.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return "";
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns inside the try.
                connection.disconnect();
            }
        }
    }
}
