/*
 * Runs one request per call on the background executor: it opens the connection, writes the body
 * for POSTs, reads the status and headers, and turns the outcome into either a body string or a
 * POBError. A POBNetworkResult with the collected headers and elapsed time is built in every case.
 * The listener, if any, is then called once on the main thread with success or failure. Nothing is
 * shared between calls, so concurrent requests are independent.
 */
package com.pubmatic.sdk.common.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.utility.POBUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends requests with HttpURLConnection on the background executor and reports on the main thread.
 * A 200 answer succeeds; 204 is no bid (1002), another status a server error (1004), a time-out
 * 1005 and any other failure a network error (1003).
 */
public class POBNetworkHandler {

    public interface POBNetworkListener {
        void onSuccess(@NonNull String response, @NonNull POBNetworkResult result);

        void onFailure(@NonNull POBError error, @Nullable POBNetworkResult result);
    }

    public void sendRequest(@NonNull final POBHttpRequest request, @Nullable final POBNetworkListener listener) {
        POBUtils.runOnBackgroundThread(() -> {
            // Elapsed time covers connecting, sending and reading the body, up to just before the
            // result is built.
            long start = System.currentTimeMillis();
            Map<String, String> headers = new HashMap<>();
            String body = null;
            POBError error = null;
            HttpURLConnection connection = null;
            try {
                // A URL that is not HTTP or HTTPS gives a connection of another type, so the cast
                // throws ClassCastException, and the RuntimeException branch reports it as a
                // network error.
                connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                // The same value bounds connecting and each read separately, so a slow response
                // can take longer than it in total.
                connection.setConnectTimeout(request.getTimeoutMs());
                connection.setReadTimeout(request.getTimeoutMs());
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (request.getPostData() != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Set after the caller's headers, so it replaces any Content-Type they gave.
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request.getPostData().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null && !header.getValue().isEmpty()) {
                        // Keys are lowercased and only the first value is kept, with the status
                        // line's null key skipped; e.g. "Content-Type" is stored as
                        // "content-type".
                        headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
                    }
                }
                if (status == HttpURLConnection.HTTP_OK) {
                    body = read(connection.getInputStream());
                } else if (status == HttpURLConnection.HTTP_NO_CONTENT) {
                    error = new POBError(1002, "No ads available");
                } else {
                    error = new POBError(1004, "Server error, status " + status);
                }
            } catch (SocketTimeoutException e) {
                // This catch must come before the IOException one because SocketTimeoutException
                // is an IOException; in the reverse order, time-outs would be reported as network
                // errors.
                error = new POBError(1005, "Request timed out");
            } catch (IOException | RuntimeException e) {
                // getMessage may be null, which yields the text "Network error: null".
                error = new POBError(1003, "Network error: " + e.getMessage());
            } finally {
                if (connection != null) {
                    // Runs on every path, including failures, so the connection is released
                    // whatever happened.
                    connection.disconnect();
                }
            }
            final POBNetworkResult result = new POBNetworkResult(headers, System.currentTimeMillis() - start);
            final String responseBody = body;
            // Copied into effectively final locals so the main-thread lambda can capture them.
            final POBError failure = error;
            if (listener != null) {
                POBUtils.runOnMainThread(() -> {
                    if (failure == null) {
                        listener.onSuccess(responseBody, result);
                    } else {
                        // The result still carries whatever headers arrived before the failure,
                        // possibly none.
                        listener.onFailure(failure, result);
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decodes the whole body as UTF-8, whatever charset the server declared.
            return out.toString("UTF-8");
        }
    }
}
