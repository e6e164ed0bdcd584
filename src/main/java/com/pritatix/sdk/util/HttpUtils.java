/*
 * Does plain HttpURLConnection transfers: a POST whose answer comes back through a callback, and a
 * blocking GET that saves the body to a file. asyncPost runs post on a new thread and turns any
 * exception from it into SdkConstant.LT_NETWORK_ABNORMAL_MSG. It then calls the callable on that
 * same background thread, so a callable that touches views must switch to the main thread itself.
 * post reads the response through FileUtil. httpGetFile reports every failure by returning null
 * instead of throwing.
 */
package com.pritatix.sdk.util;

import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.callback.Callable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtils {
    /**
     * Applied to the connect and read timeouts separately, so each phase of a request can wait up
     * to ten seconds.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Posts body on a background thread. The callable gets the response body, or
     * SdkConstant.LT_NETWORK_ABNORMAL_MSG when the request fails (an empty url included).
     */
    public static void asyncPost(final String url, final String body, final Map<String, String> headers, final Callable<String> callable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = post(url, body, headers);
                } catch (Exception e) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "HttpUtils | post " + url + " failed", e);
                    result = SdkConstant.LT_NETWORK_ABNORMAL_MSG;
                }
                if (callable != null) {
                    callable.call(result);
                }
            }
        }).start();
    }

    private static String post(String url, String body, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            // Output must be enabled before getOutputStream can send a request body.
            connection.setDoOutput(true);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                // A null body sends zero bytes instead of failing.
                out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes such as 201 or 204, counts as a
            // failure and reaches asyncPost as an exception.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            return FileUtil.readAssetsTxt(connection.getInputStream());
        } finally {
            // Running disconnect in finally releases the connection whether the request returned
            // or threw.
            connection.disconnect();
        }
    }

    /**
     * Downloads url into the file at path; answers that file, or null when the download fails.
     */
    public static File httpGetFile(String path, String url, int timeoutMs) {
        File file = new File(path);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // For HttpURLConnection a timeoutMs of 0 means no timeout.
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            // On a non-200 status the file at path is left untouched, because FileOutputStream is
            // opened only after this check.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // FileOutputStream truncates any existing file at path; if the copy fails partway, the
            // partial file stays on disk while null is returned.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return file;
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "HttpUtils | get " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
