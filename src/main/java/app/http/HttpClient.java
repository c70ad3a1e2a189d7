package app.http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Static helpers over HttpURLConnection. Every request goes through sendRequestWithBody, and only
 * HTTP 200 counts as success.
 */
public class HttpClient {

    /**
     * The read timeout limits each blocking read, not the whole exchange, so a slowly streamed
     * response can take longer in total.
     */
    public static final int CONNECT_TIMEOUT_MILLIS = 10 * 1000; // ten seconds
    public static final int READ_TIMEOUT_MILLIS = 10 * 1000;    // ten seconds

    /**
     * Send an HTTP GET request to the given URL.
     *
     * @param urlString The URL to get.
     *
     * @return The HTTP response.
     *
     * @throws IOException Thrown for general IO related errors.
     * @throws HttpStatusException Thrown for any response that is not HTTP 200 (OK).
     */
    public static String get(final String urlString) throws IOException, HttpStatusException {
        return sendRequestWithBody(urlString, "GET", null, null);
    }

    /**
     * Send an HTTP request with the given method to the given URL.
     *
     * @param urlString The URL to get.
     * @param method The HTTP method (e.g. GET, POST, PUT, PATCH, etc.).
     *
     * @return The HTTP response.
     *
     * @throws IOException Thrown for general IO related errors.
     * @throws HttpStatusException Thrown for any response that is not HTTP 200 (OK).
     */
    public static String sendRequest(final String urlString, final String method) throws IOException, HttpStatusException {
        return sendRequestWithBody(urlString, method, null, null);
    }

    /**
     * Send an HTTP request with the given method and headers to the given URL.
     *
     * @param urlString The URL to get.
     * @param method The HTTP method (e.g. GET, POST, PUT, PATCH, etc.).
     * @param headers The request headers.
     *
     * @return The HTTP response as a string.
     *
     * @throws IOException Thrown for general IO related errors.
     * @throws HttpStatusException Thrown for any response that is not HTTP 200 (OK).
     */
    public static String sendRequestWithHeaders(final String urlString, final String method, final Map<String, String> headers)
            throws IOException, HttpStatusException {
        return sendRequestWithBody(urlString, method, headers, null);
    }

    /**
     * Send an HTTP request with the given method and content to the given URL.
     *
     * @param urlString The URL to get.
     * @param method The HTTP method (e.g. GET, POST, PUT, PATCH, etc.).
     * @param headers The request headers.
     * @param content The request's content.
     *
     * @return The HTTP response.
     *
     * @throws IOException Thrown for general IO related errors.
     * @throws HttpStatusException Thrown for any response that is not HTTP 200 (OK).
     */
    public static String sendRequestWithBody(final String urlString, final String method, final Map<String, String> headers, final String content)
            throws IOException, HttpStatusException {
        final URL url = new URL(urlString);
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The method, headers and timeouts must be set before getOutputStream or getResponseCode,
        // because those calls open the connection and later settings are rejected.
        connection.setRequestMethod(method);

        if (headers != null) {
            for (final Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
        connection.setReadTimeout(READ_TIMEOUT_MILLIS);

        // A null body sends nothing and leaves output off. An empty string still turns output on
        // and sends zero bytes. The body is UTF-8, and no Content-Type is set unless the caller's
        // headers supply one.
        if (content != null) {
            connection.setDoOutput(true);
            final OutputStream stream = connection.getOutputStream();
            final byte[] contentBytes = content.getBytes(StandardCharsets.UTF_8);
            stream.write(contentBytes, 0, contentBytes.length);
        }

        // Any other code, including other 2xx codes, is treated as a failure and read from the
        // error stream.
        final int responseCode = connection.getResponseCode();
        final InputStream inputStream =
                (responseCode == HttpURLConnection.HTTP_OK)
                ? connection.getInputStream()
                : connection.getErrorStream();

        // An answer without a body has no error stream; it reads as an empty response.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(
                inputStream != null ? inputStream : new ByteArrayInputStream(new byte[0]), StandardCharsets.UTF_8));
        final StringBuilder responseBuilder = new StringBuilder();
        String line;

        // Each line is trimmed and appended with no separator, so "a \n b" comes back as "ab".
        while ((line = reader.readLine()) != null) {
            responseBuilder.append(line.trim());
        }
        reader.close();

        final String response = responseBuilder.toString();

        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new HttpStatusException(response, responseCode);
        }

        return response;
    }

    /**
     * Carries the status code, with the response body as the message.
     */
    public static class HttpStatusException extends Exception {

        public int statusCode;

        public HttpStatusException(final String message, final int statusCode) {
            super(message);
            this.statusCode = statusCode;
        }

    }

}
