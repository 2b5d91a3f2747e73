/*
 * Stand-in for the Algolia search client's Index (the client is not served), written from the
 * app's ActSearch. searchAsync really searches: on a background thread it POSTs
 * {"params": "<query parameters>"} to <host>/1/indexes/<indexName>/query with the
 * X-Algolia-Application-Id and X-Algolia-API-Key headers, and calls the handler on the main
 * thread with the JSON reply ({"hits": [...], "nbHits", "page", "nbPages", "hitsPerPage",
 * "query"}) or with an AlgoliaException.
 */
package com.algolia.search.saas;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Index {

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "algolia-search");
        thread.setDaemon(true);
        return thread;
    });

    private final Client client;
    private final String indexName;

    Index(Client client, String indexName) {
        this.client = client;
        this.indexName = indexName;
    }

    public void searchAsync(final Query query, final CompletionHandler completionHandler) {
        final String params = query.build();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            JSONObject content = null;
            AlgoliaException error = null;
            try {
                content = search(params);
            } catch (AlgoliaException e) {
                error = e;
            }
            final JSONObject result = content;
            final AlgoliaException failure = error;
            mainHandler.post(() -> completionHandler.requestCompleted(result, failure));
        });
    }

    private JSONObject search(String params) throws AlgoliaException {
        HttpURLConnection connection = null;
        try {
            // This stub sends each search to a single host taken from a system property, with no
            // retry. The Algolia client instead falls back to further hosts when a request fails.
            URL url = new URL(client.getHost() + "/1/indexes/" + encodePath(indexName) + "/query");
            byte[] body = new JSONObject().put("params", params).toString().getBytes(StandardCharsets.UTF_8);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("X-Algolia-Application-Id", client.getApplicationId());
            connection.setRequestProperty("X-Algolia-API-Key", client.getApiKey());
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }

            int status = connection.getResponseCode();
            InputStream in = status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            String reply = in != null ? read(in) : "";
            if (status / 100 != 2) {
                String message = "HTTP " + status;
                try {
                    message = new JSONObject(reply).optString("message", message);
                } catch (JSONException ignored) {
                    // a reply that is not JSON keeps the plain status message
                }
                throw new AlgoliaException(message, status);
            }
            return new JSONObject(reply);
        } catch (IOException e) {
            throw new AlgoliaException("Search request failed: " + e.getMessage(), e);
        } catch (JSONException e) {
            throw new AlgoliaException("Search reply is not valid JSON: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String encodePath(String segment) {
        try {
            return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
