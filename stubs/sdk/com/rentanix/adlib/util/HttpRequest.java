// Stand-in for the adlib SDK: only the parts its reporter uses.
package com.rentanix.adlib.util;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one HTTP request on a background thread and hands the reply to its listener on that
 * thread.
 */
public class HttpRequest
{
    public enum Method
    {
        GET,
        POST
    }

    public interface Listener
    {
        /**
         * @param statusCode the HTTP status, or -1 when no reply came
         * @param body the reply body, or the error when no reply came
         */
        void onResponse(int statusCode, String body);
    }

    private final Listener listener;

    public HttpRequest(Listener listener)
    {
        this.listener = listener;
    }

    /**
     * GET appends the parameters to the url; POST sends them as a form body.
     */
    public void send(String url, Uri.Builder params, Method method)
    {
        String query = params == null ? null : params.build().getEncodedQuery();
        new Thread(() -> perform(url, query == null ? "" : query, method), "HttpRequest").start();
    }

    private void perform(String url, String query, Method method)
    {
        int status = -1;
        String body;
        try
        {
            String target = method == Method.GET && !query.isEmpty()
                    ? url + (url.contains("?") ? "&" : "?") + query : url;
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            try
            {
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod(method.name());
                if (method == Method.POST)
                {
                    byte[] form = query.getBytes(StandardCharsets.UTF_8);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setFixedLengthStreamingMode(form.length);
                    try (OutputStream out = connection.getOutputStream())
                    {
                        out.write(form);
                    }
                }
                status = connection.getResponseCode();
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                body = in == null ? "" : readAll(in);
            }
            finally
            {
                connection.disconnect();
            }
        }
        catch (IOException ex)
        {
            body = ex.toString();
        }
        if (listener != null)
        {
            listener.onResponse(status, body);
        }
    }

    private static String readAll(InputStream in) throws IOException
    {
        try (InputStream stream = in)
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = stream.read(chunk)) != -1)
            {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
