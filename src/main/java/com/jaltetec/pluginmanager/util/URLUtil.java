package com.jaltetec.pluginmanager.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class checks whether web pages exist.
 */
public class URLUtil {

    public static boolean exists(String url) {

        try {
            // A malformed url is an IOException too, so it counts as not existing.
            return exists(new URL(url));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true if an HTTP request for the <code>url</code> is answered with 200.
     */
    public static boolean exists(URL url) {

        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("HEAD");
            // Only 200 counts; any other code, 204 or 404 included, gives false.
            boolean exists = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
            return exists;
        } catch (IOException e) {
            return false;
        }
    }

    private URLUtil() {

    }

}
