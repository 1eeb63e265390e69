/*
 * Gives each request its own new thread, so post returns at once and callers on the main thread
 * never wait on the network. The answer comes back later through the main looper, and read turns
 * whichever stream the status picks into a UTF-8 string.
 */
package link.enjoy.global.base.util.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a JSON request to the SDK server on a thread and hands the JSON answer, or the HTTP status
 * or network error, back to the callback on the main thread. The server's address is the
 * manifest's enjoy_global_server meta-data.
 */
public class HttpRequest {

    public static void post(Context context, String path, JsonObject params, HttpRequestCallBack callBack) {
        // The worker thread posts through this, so success and failure alike reach the callback on
        // the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        String server;
        try {
            // If the package lookup fails, onError gets code -1 right away on the caller's thread,
            // and no thread is started.
            server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("enjoy_global_server");
        } catch (PackageManager.NameNotFoundException e) {
            callBack.onError("-1", e.toString());
            return;
        }
        new Thread(() -> {
            try {
                // The URL joins the meta-data value and path as they are, with no separator added.
                HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // For statuses of 400 and above the body is on the error stream. getErrorStream
                // can return null, and read turns that into an empty body.
                String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                // Only 200 counts as success. Any other status, even another 2xx or a 3xx, goes to
                // onError with the status as the code and the raw body as the message.
                if (code == HttpURLConnection.HTTP_OK) {
                    JsonObject object = JsonParser.parseString(body).getAsJsonObject();
                    main.post(() -> callBack.onResponse(object));
                } else {
                    main.post(() -> callBack.onError(String.valueOf(code), body));
                }
            } catch (Exception e) {
                main.post(() -> callBack.onError("-1", e.toString()));
            }
        }).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
