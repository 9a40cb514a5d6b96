/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: picks one
 * picture, from the camera or the gallery, and returns its path to the caller with request code
 * 10041.
 */
package cn.drabevex.easyandroid.imageselector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class ImageSelector {
    public static final int REQUEST_CODE = 10041;
    static final String RESULT = "select_result";

    public static Builder create() {
        return new Builder();
    }

    public static ArrayList<String> getSelectFilePathList(Intent data) {
        return data == null ? null : data.getStringArrayListExtra(RESULT);
    }

    public static class Builder {
        private boolean cameraOnly;
        private boolean askOnce;
        private String askContent = "";

        public Builder cameraOnly(boolean cameraOnly) {
            this.cameraOnly = cameraOnly;
            return this;
        }

        /** Show the notice before the camera or gallery only the first time. */
        public Builder askAlertShowOnce(boolean askOnce) {
            this.askOnce = askOnce;
            return this;
        }

        /** The notice that says why the picture is needed. */
        public Builder askAlertContentCamera(String content) {
            this.askContent = content;
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class)
                    .putExtra("cameraOnly", cameraOnly).putExtra("askOnce", askOnce).putExtra("askContent", askContent), REQUEST_CODE);
        }
    }
}
