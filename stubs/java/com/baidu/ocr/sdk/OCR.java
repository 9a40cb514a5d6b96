/*
 * Stand-in for the Baidu OCR SDK (not served by a registry) and its cloud service: text
 * recognition is handed on to Debian's tesseract-ocr (simplified and traditional Chinese data), and
 * its lines come back in the service's JSON shape, {"words_result": [{"words": ...}]}.
 * Results are delivered on the main thread.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class OCR {
    private static OCR instance;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** The local recogniser needs no credentials: the token is an empty one. */
    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        onMain(() -> listener.onResult(new AccessToken()));
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void recognizeGeneralBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        new Thread(() -> {
            try {
                Process process = new ProcessBuilder("tesseract", params.getImageFile().getAbsolutePath(), "stdout", "-l", "chi_sim+chi_tra")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                String text;
                try (InputStream in = process.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    text = out.toString(StandardCharsets.UTF_8);
                }
                if (process.waitFor() != 0) {
                    throw new IllegalStateException("tesseract failed on " + params.getImageFile());
                }
                JsonArray words = new JsonArray();
                for (String line : text.split("\n")) {
                    // tesseract spaces out CJK characters; the service returns them joined
                    String joined = line.trim().replaceAll("(?<=[\\u3000-\\u9fff\\uff00-\\uffef])\\s+(?=[\\u3000-\\u9fff\\uff00-\\uffef])", "");
                    if (!joined.isEmpty()) {
                        JsonObject item = new JsonObject();
                        item.addProperty("words", joined);
                        words.add(item);
                    }
                }
                JsonObject json = new JsonObject();
                json.add("words_result", words);
                onMain(() -> listener.onResult(new GeneralResult(json.toString())));
            } catch (Exception e) {
                onMain(() -> listener.onError(new OCRError(String.valueOf(e.getMessage()))));
            }
        }).start();
    }
}
