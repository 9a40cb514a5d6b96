/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: the crop
 * step, started for request code 10021; its result carries the output file's path.
 */
package cn.drabevex.easyandroid.crop;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

public class Crop {
    public static final int REQUEST_CODE = 10021;
    static final String OUTPUT = "crop_output";

    public static Builder of(Activity activity, File source) {
        return new Builder(source);
    }

    public static String getOutputFilePath(Intent data) {
        return data.getStringExtra(OUTPUT);
    }

    public static class Builder {
        private final File source;

        Builder(File source) {
            this.source = source;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropActivity.class).putExtra("source", source.getAbsolutePath()), REQUEST_CODE);
        }
    }
}
