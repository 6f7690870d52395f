package com.raltanor.spotled.util;

import com.raltanor.spotled.Constants;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP calls for ServerUtil. Each returns the response body as text, whatever the HTTP
 * status; a network failure throws IOException. Call them off the main thread.
 */
public class OkHttpUtil {

    private static final OkHttpClient client = new OkHttpClient();

    public static String get(String url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        return execute(request);
    }

    /**
     * Posts the JSON text with the app's JSON content type.
     */
    public static String post(String url, String json) throws IOException {
        Request request = new Request.Builder().url(url).post(RequestBody.create(json, Constants.CONTENT_TYPE)).build();
        return execute(request);
    }

    /**
     * A POST without parameters sends an empty JSON body.
     */
    public static String post(String url) throws IOException {
        return post(url, "");
    }

    public static String put(String url, String json) throws IOException {
        Request request = new Request.Builder().url(url).put(RequestBody.create(json, Constants.CONTENT_TYPE)).build();
        return execute(request);
    }

    private static String execute(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            return body == null ? null : body.string();
        }
    }
}
