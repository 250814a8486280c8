/*
 * Prepares one HTTP call from a URL and parameters; execute opens an HttpURLConnection with
 * 10-second timeouts and wraps it in an HttpResponse. The static factories get, post and post2
 * choose among three nested subclasses, and each constructor resolves the URL immediately. HttpGet
 * and HttpPost encode their parameters into the URL query. HttpPost2 keeps the map and writes it
 * as a URL-encoded form body. A malformed URL fails at construction with a NullPointerException,
 * not at execute.
 */
package com.veltanix.smarthome.commons.net;

import android.net.Uri;

import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.StandardCharsets;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public abstract class HttpRequest {

    /**
     * The private constructor means only the nested classes can extend this type.
     */
    private HttpRequest() {
    }

    public abstract HttpResponse execute() throws Exception;

    /**
     * Set once by each subclass constructor and read by execute.
     */
    protected URL url;

    public static HttpRequest get(String url) {
        return new HttpGet(url, Collections.<String, String>emptyMap());
    }

    public static HttpRequest post(String url, Map<String, String> params) {
        return new HttpPost(url, params);
    }

    /**
     * Package-private factory for the body-encoded POST.
     */
    static HttpRequest post2(String url, Map<String, String> params) {
        return new HttpPost2(url, params);
    }

    /*------------------ GET ------------------*/

    static final class HttpGet extends HttpRequest {

        /**
         * Uri.Builder percent-encodes each key and value into the query. A MalformedURLException
         * is logged and rethrown as a NullPointerException.
         */
        private HttpGet(String url, Map<String, String> params) {

            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                this.url = new URL(uriBuilder.build().toString());
            } catch (MalformedURLException e) {
                Log.e(e.getMessage());
                throw new NullPointerException("URL is null");
            }
        }

        @Override
        public final HttpResponse execute() throws Exception {
            HttpURLConnection connection = null;
            try {
                Log.d(String.format("S GET %s", url.toString()));

                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(HttpRequest.READ_TIMOUT);
                connection.setConnectTimeout(HttpRequest.CONNECT_TIMEOUT);
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod(Method.GET.name());
                connection.setDoInput(true);
                connection.setUseCaches(false);

                return new HttpResponse(connection);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /*------------------ POST ------------------*/

    static final class HttpPost extends HttpRequest {

        /**
         * Like HttpGet, every parameter ends up in the URL query and no request body is written.
         */
        private HttpPost(String url, Map<String, String> params) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                this.url = new URL(builder.build().toString());
            } catch (MalformedURLException e) {
                Log.e(e.getMessage());
                throw new NullPointerException("URL is null");
            }
        }

        @Override
        public final HttpResponse execute() throws Exception {
            HttpURLConnection connection = null;
            try {
                // The query carries credentials, so only the part before it is logged.
                String loggedUrl = url.toString();
                // For ".../account.php?email=..." only ".../account.php" is logged. A URL without
                // '?' gives -1 and is logged whole.
                int queryStart = loggedUrl.indexOf('?');
                Log.d(String.format("S POST %s", queryStart >= 0 ? loggedUrl.substring(0, queryStart) : loggedUrl));

                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(HttpRequest.READ_TIMOUT);
                connection.setConnectTimeout(HttpRequest.CONNECT_TIMEOUT);
                connection.setRequestMethod(Method.POST.name());
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", StandardCharsets.UTF_8.name());
                connection.setDoInput(true);
                connection.setDoOutput(true);

                return new HttpResponse(connection);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * The URL is used verbatim, and the parameters travel only in the body.
     */
    static final class HttpPost2 extends HttpRequest {

        Map<String, String> params;

        private HttpPost2(String url, Map<String, String> params) {
            try {
                this.url = new URL(url);
                this.params = params;
            } catch (MalformedURLException e) {
                Log.e(e.getMessage());
                throw new NullPointerException("URL is null");
            }
        }

        @Override
        public final HttpResponse execute() throws Exception {
            HttpURLConnection connection = null;
            try {
                // The body is encoded before any connection opens, so an encoding failure aborts
                // without network traffic.
                String postDataString = getPostDataString(params);
                Log.d(String.format("S POST %s %s", url.toString(), params));

                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(HttpRequest.READ_TIMOUT);
                connection.setConnectTimeout(HttpRequest.CONNECT_TIMEOUT);
                // No method is set explicitly. With output enabled, HttpURLConnection sends the
                // request as POST once the output stream is used.
                connection.setDoOutput(true);

                OutputStream os = connection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(
                        new OutputStreamWriter(os, StandardCharsets.UTF_8));
                bufferedWriter.write(postDataString);
                bufferedWriter.flush();
                // Closing flushes and ends the body, which must be finished before HttpResponse
                // reads the reply.
                bufferedWriter.close();

                return new HttpResponse(connection);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Joins URL-encoded key=value pairs with '&'. For example, {report: "ab cd"} gives
         * "report=ab+cd", and an empty map gives "". Pair order follows the map's iteration order.
         */
        private static String getPostDataString(Map<String, String> params) throws UnsupportedEncodingException {
            boolean first = true;
            StringBuilder result = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first)
                    first = false;
                else
                    result.append("&");
                result.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8.name()));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8.name()));
            }
            return result.toString();
        }
    }

    /*------------------ Enumerators ------------------*/

    private enum Method {
        GET,
        POST,
    }

    /*------------------ Constants ------------------*/

    private static final int READ_TIMOUT = 10000;
    /**
     * Both timeouts are in milliseconds, so connecting and each read wait at most 10 seconds.
     */
    private static final int CONNECT_TIMEOUT = 10000;
}
