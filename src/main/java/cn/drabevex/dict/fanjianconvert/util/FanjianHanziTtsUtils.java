/*
 * Stores voice settings in preferences and turns text into speech through a web request. Each
 * setting is saved under its own name with a profile key appended. synthesize posts the text and
 * settings, decodes the first result's base64 audio into a single cached WAV file and passes its
 * path to the consumer. It passes "" for any failure.
 */
package cn.drabevex.dict.fanjianconvert.util;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import androidx.collection.ArrayMap;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Voice settings, one profile per key ("" is the default one): speaker ("baidu_<n>", matching the
 * speaker views), speed, pitch and volume (0 to 15). synthesize gets the speech from the speech
 * service and hands on the saved audio file's path, or "" when it fails.
 */
public class FanjianHanziTtsUtils {

    /**
     * The preference name is the prefix plus the profile key, so key "" reads "tts_speaker" and
     * key "read" reads "tts_speakerread". An unset speaker falls back to "baidu_0".
     */
    public static String getSpeaker(Context context, String key) {
        return PreferencesUtils.get(context, "tts_speaker" + key, "baidu_0");
    }

    public static void setSpeaker(Context context, String key, String speaker) {
        PreferencesUtils.set(context, "tts_speaker" + key, speaker);
    }

    /**
     * Speed, pitch and volume follow the same naming, and each returns 5 when nothing is stored.
     * The setters store the int as given.
     */
    public static int getSpd(Context context, String key) {
        return PreferencesUtils.get(context, "tts_spd" + key, 5);
    }

    public static void setSpd(Context context, String key, int spd) {
        PreferencesUtils.set(context, "tts_spd" + key, spd);
    }

    public static int getPit(Context context, String key) {
        return PreferencesUtils.get(context, "tts_pit" + key, 5);
    }

    public static void setPit(Context context, String key, int pit) {
        PreferencesUtils.set(context, "tts_pit" + key, pit);
    }

    public static int getVol(Context context, String key) {
        return PreferencesUtils.get(context, "tts_vol" + key, 5);
    }

    public static void setVol(Context context, String key, int vol) {
        PreferencesUtils.set(context, "tts_vol" + key, vol);
    }

    /**
     * The consumer gets the file path when a reply has code 0 and at least one item. It gets ""
     * when the reply fails or the request errors.
     */
    public static void synthesize(Activity activity, String text, String speaker, int spd, int pit, int vol, Consumer<String> audioFile) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("text", text);
        map.put("speaker", speaker);
        // All parameters go out as strings, so spd 5 is sent as "5".
        map.put("spd", spd + "");
        map.put("pit", pit + "");
        map.put("vol", vol + "");
        EasyHttp.post(activity).url("/api/tts/synthesize").params(map).observeToEasyList(JsonObject.class).subscribe(new Consumer<EasyListEvent<JsonObject>>() {
            @Override
            public void accept(EasyListEvent<JsonObject> event) throws Throwable {
                // A nonzero code or an empty list counts as failure. Only the first item's "audio"
                // field is used.
                if (event.code != 0 || event.list.isEmpty()) {
                    audioFile.accept("");
                    return;
                }
                // One file in the cache folder, written over by each new synthesis.
                File file = new File(activity.getCacheDir(), "tts.wav");
                FileOutputStream out = new FileOutputStream(file);
                // The field holds base64 text, which is decoded with default flags and written as
                // raw bytes.
                out.write(Base64.decode(GsonUtils.get(event.list.get(0), "audio", ""), Base64.DEFAULT));
                out.close();
                // The path is handed on only after the stream is closed, so the reader sees the
                // whole file.
                audioFile.accept(file.getAbsolutePath());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // A request error is reported the same way as a failed reply, so callers only need
                // to test for an empty path.
                audioFile.accept("");
            }
        });
    }
}
