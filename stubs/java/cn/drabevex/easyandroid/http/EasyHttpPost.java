/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: a form
 * POST whose JSON reply {"code", "message", "list"} arrives on the main thread as an EasyListEvent.
 */
package cn.drabevex.easyandroid.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class EasyHttpPost {
    private final String host;
    private String url = "";
    private final StringBuilder form = new StringBuilder();

    EasyHttpPost(String host) {
        this.host = host;
    }

    public EasyHttpPost url(String url) {
        this.url = url;
        return this;
    }

    public EasyHttpPost params(Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(encode(param.getKey())).append('=').append(encode(param.getValue() == null ? "" : param.getValue()));
        }
        return this;
    }

    public <T> Observable<EasyListEvent<T>> observeToEasyList(Class<T> type) {
        return Observable.fromCallable(() -> {
            JsonObject reply = JsonParser.parseString(post()).getAsJsonObject();
            List<T> list = new ArrayList<>();
            if (reply.has("list") && reply.get("list").isJsonArray()) {
                Gson gson = new Gson();
                for (JsonElement element : reply.getAsJsonArray("list")) {
                    list.add(gson.fromJson(element, type));
                }
            }
            String message = reply.has("message") && !reply.get("message").isJsonNull() ? reply.get("message").getAsString() : "";
            return new EasyListEvent<>(reply.get("code").getAsInt(), message, list, null);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private String post() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(host + url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IllegalStateException("HTTP " + connection.getResponseCode() + " " + url);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
