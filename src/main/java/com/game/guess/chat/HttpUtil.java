/*
 * Sends a synchronous multipart form POST through one lazily created OkHttp client. It returns the
 * response body as text, or null when the call fails or the status is not 2xx.
 */
package com.game.guess.chat;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {

    private static OkHttpClient client;

    public static String httpPost(String url, Map<String, Object> params) {

        if (client == null) {
            // The client is built on first use with a 50-second connect timeout and reused by
            // later calls.
            client = new OkHttpClient.Builder().connectTimeout(50000L, TimeUnit.MILLISECONDS).build();
        }

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);

        // 注册参数
        for (String key : params.keySet()) {

            Object value = params.get(key);
            // File values become file parts named after the file; any other value is sent as its
            // toString, so values must not be null.
            if (!(value instanceof File)) {
                bodyBuilder.addFormDataPart(key, value.toString());
                continue;
            }

            File file = (File) value;
            bodyBuilder.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
        }

        MultipartBody body = bodyBuilder.build();

        Request request = new Request.Builder().url(url).post(body).build();

        Response response = null;
        String result = null;

        try {
            // execute blocks the calling thread until the response arrives.
            response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                result = response.body().string();
            }
        } catch (IOException e) {
            AppLogger.logException("DHttp(httpPost)", e);
        } finally {
            // The response is closed in every case, after the body has been read.
            IoUtil.closeQuietly(response);
        }

        AppLogger.info("DHttp(httpPost) : result=" + result);
        return result;
    }

}
