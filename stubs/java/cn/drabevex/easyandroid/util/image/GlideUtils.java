/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: image
 * loading. Only drawable resources are loaded here, so it sets them directly.
 */
package cn.drabevex.easyandroid.util.image;

import android.content.Context;
import android.widget.ImageView;

public class GlideUtils {

    public static Request with(Context context) {
        return new Request();
    }

    public static class Request {
        private Integer resId;

        public Request load(Integer resId) {
            this.resId = resId;
            return this;
        }

        public void into(ImageView imageView) {
            if (resId != null && resId != 0) {
                imageView.setImageResource(resId);
            }
        }
    }
}
