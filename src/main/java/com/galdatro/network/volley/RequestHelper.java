/*
 * Sends POST requests through one Volley queue shared by all instances. post and
 * postToCustomDomain send form fields, and postMultipart sends fields and files. In add, every
 * request gets the same timeout, no retries and no caching. Replies are decoded by text and go to
 * the caller's ResponseListener, and errors go to its onErrorResponse. resolveUrl rewrites each
 * address before it is sent, and ImageLoaderHelper uses it too.
 */
package com.galdatro.network.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galdatro.network.volley.multipartrequest.DataPart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * POSTs form parameters (and files) to the server and hands the reply text to a ResponseListener.
 * Every address goes through resolveUrl, so the system property "darsyar.server" can point all
 * calls at another server.
 */
public class RequestHelper {
    private static final int TIMEOUT_MS = 30000;
    private static RequestQueue queue;
    private final String baseUrl;

    public RequestHelper(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * With the system property "darsyar.server" set (e.g. "http://127.0.0.1:8765"), the
     * scheme://host[:port] of url is replaced by it, path and query kept; otherwise url is returned.
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty("darsyar.server");
        if (url == null || server == null || server.isEmpty()) return url;
        // A trailing slash is dropped, since the kept path already starts with one.
        if (server.endsWith("/")) server = server.substring(0, server.length() - 1);
        // The pattern takes a scheme, "://" and everything up to the first /, ? or #, so only the
        // host part is swapped; an address with no scheme is left as it is, and quoteReplacement
        // makes a $ or backslash in the property count as plain text.
        return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", java.util.regex.Matcher.quoteReplacement(server));
    }

    /** POSTs params to baseUrl + path. */
    public void post(Context context, String path, ResponseListener listener, Map<String, String> params) {
        // baseUrl and path are joined as they are, with no slash added between them.
        postToCustomDomain(context, baseUrl + path, listener, params);
    }

    /** POSTs params to a full address. */
    public void postToCustomDomain(Context context, String url, final ResponseListener listener, final Map<String, String> params) {
        // Volley calls getParams when it builds the body, so params is read then, not when this
        // method runs, and is sent form-encoded.
        add(context, new StringRequest(Request.Method.POST, resolveUrl(url), listener::onResponse, listener::onErrorResponse) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The body is decoded by text instead of Volley's default, which falls back to
                // ISO-8859-1 when the reply names no charset.
                return Response.success(text(response), HttpHeaderParser.parseCacheHeaders(response));
            }
        });
    }

    /** POSTs params and files as multipart/form-data to baseUrl + path. */
    public void postMultipart(Context context, String path, ResponseListener listener, Map<String, String> params, Map<String, DataPart> files) {
        add(context, new MultipartRequest(resolveUrl(baseUrl + path), listener, params, files));
    }

    public static byte[] getFileDataFromPath(String path) throws Exception {
        try (InputStream in = new FileInputStream(new File(path))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static void add(Context context, Request<?> request) {
        // The lock guards only the creation of the queue; using the application context lets the
        // queue outlive the Context passed in.
        synchronized (RequestHelper.class) {
            if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // 30 seconds per attempt and zero retries, so a slow reply fails once and the request is
        // not sent again; caching is off so every call reaches the server.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        queue.add(request);
    }

    /** The body as text, UTF-8 unless the reply names another charset. */
    private static String text(NetworkResponse response) {
        try {
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (Exception e) {
            // The reply can name a charset the platform does not have; the String constructor then
            // throws, and UTF-8 is used instead.
            return new String(response.data, StandardCharsets.UTF_8);
        }
    }

    private static class MultipartRequest extends Request<String> {
        /**
         * A new random boundary for each request makes it unlikely to appear inside a file's
         * bytes.
         */
        private final String boundary = "dorfak" + UUID.randomUUID().toString().replace("-", "");
        private final ResponseListener listener;
        private final Map<String, String> params;
        private final Map<String, DataPart> files;

        MultipartRequest(String url, ResponseListener listener, Map<String, String> params, Map<String, DataPart> files) {
            super(Method.POST, url, listener::onErrorResponse);
            this.listener = listener;
            this.params = params;
            this.files = files;
        }

        @Override
        public String getBodyContentType() {
            return "multipart/form-data; boundary=" + boundary;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Field parts come first, each as a boundary line, a Content-Disposition header, a
            // blank line and the value; a null value is sent as empty.
            if (params != null) for (Map.Entry<String, String> p : params.entrySet())
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n"
                        + (p.getValue() == null ? "" : p.getValue()) + "\r\n");
            if (files != null) for (Map.Entry<String, DataPart> f : files.entrySet()) {
                DataPart part = f.getValue();
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"; filename=\""
                        + part.getFileName() + "\"\r\nContent-Type: " + part.getType() + "\r\n\r\n");
                // File bytes are copied as they are and followed by CRLF before the next boundary.
                out.write(part.getContent(), 0, part.getContent().length);
                write(out, "\r\n");
            }
            write(out, "--" + boundary + "--\r\n");
            return out.toByteArray();
        }

        private static void write(ByteArrayOutputStream out, String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            out.write(b, 0, b.length);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            return Response.success(text(response), HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            listener.onResponse(response);
        }
    }
}
