/*
 * Stand-in for the maker's ad library cn.drabevex.adplus: no ad service is rebuilt, so it serves no
 * ad. A banner request hides its area and tells the listener that it failed.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class AdPlus {
    private static final String BANNER = "banner";

    public interface AdPlusListener {
        void onAdFailed(String adId, int code, String message);

        void onAdOpened(String adId);
    }

    /** Whether a VIP user gets no ad; there are no ads at all here. */
    public AdPlus vipGet(boolean skipForVip) {
        return this;
    }

    public void loadBannerAd(Activity activity, ViewGroup container, AdPlusListener listener) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onAdFailed(BANNER, -1, "no ad");
        }
    }
}
