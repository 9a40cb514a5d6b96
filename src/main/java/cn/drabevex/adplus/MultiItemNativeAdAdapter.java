/*
 * Mixes loaded native ad views into the same data list as the normal items and gives each ad its
 * own view type, so that RecyclerView wraps the ad view itself in a holder and never binds it. An
 * ad is requested only after a load delivers exactly a full page of results. The ad is then placed
 * half a page before the end of the list. Header and footer positions keep the view types and
 * binding of the superclass.
 */
package cn.drabevex.adplus;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;

import java.util.List;

/**
 * 插入原生广告
 */
public abstract class MultiItemNativeAdAdapter<T> extends MultiItemHeaderFooterAdapter<T> {
    /**
     * Ad view type is the adapter position plus this offset, for example with 2 headers an ad at
     * data index 5 sits at position 7 and gets type 300007. The value must stay above every normal
     * view type so the check in onCreateViewHolder can tell ads apart.
     */
    private static final int adTypeOffset = 300_000;
    /**
     * One loader per adapter, shared by every ad request it makes.
     */
    NativeAdLoader adLoader = new NativeAdLoader();

    public MultiItemNativeAdAdapter(EasyActivity activity) {
        super(activity);
    }

    public MultiItemNativeAdAdapter(EasyActivity activity, List<T> datas) {
        super(activity, datas);
    }

    /**
     * Takes a data index with headers already removed, and treats any item that is a View as an
     * ad.
     */
    public boolean isAdView(int position) {
        if (getItem(position) instanceof View) {
            return true;
        }
        return false;
    }

    /**
     * Only the loaded callback acts; request, click, close, error, show and skip events are
     * ignored.
     */
    public void insertNativeAds() {
        adLoader.loadNativeAd(activity, null, new cn.drabevex.adplus.NativeAdLoader.AdListener() {
            @Override
            public void onAdRequest(String adSource) {

            }

            @Override
            public void onAdClick(String adSource) {

            }

            @Override
            public void onAdClose(String adSource) {

            }

            @Override
            public void onAdError(String adSource, int code, String msg) {

            }

            @Override
            public void onAdLoaded(String adSource, View adView) {
                // raw adapter type so that the ad view can be inserted among the data items
                MultiItemTypeAdapter adapter = MultiItemNativeAdAdapter.this;
                // Puts the ad half a page from the end, for example with page size 20 and 40 items
                // it goes in at index 30, in the middle of the page just loaded.
                adapter.simpleInsertAdViewAt(adapter.getDatas().size() - MultiItemNativeAdAdapter.this.getPageSize() / 2, adView);
            }

            @Override
            public void onAdShow(String adSource) {

            }

            @Override
            public void onAdSkip(String adSource) {

            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if (!isHeaderOrFooterPosition(position)) {
            int headers = getHeadersCount();
            if (isAdView(position - headers)) {
                // Folding the position into the type lets onCreateViewHolder find the ad view
                // again.
                return position + adTypeOffset;
            }
        }
        return super.getItemViewType(position);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (!isHeaderOrFooterPosition(position)) {
            int headers = getHeadersCount();
            if (isAdView(position - headers)) {
                // The holder already holds the ad view, so there is nothing to bind.
                return;
            }
        }
        super.onBindViewHolder(holder, position - getHeadersCount());
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Reverses the encoding, for example 300007 minus 300000 minus 2 headers gives data index
        // 5.
        if (viewType >= adTypeOffset) {
            int headers = getHeadersCount();
            return ViewHolder.createViewHolder(viewGroup.getContext(), (View) getItem(viewType - adTypeOffset - headers));
        }
        return super.onCreateViewHolder(viewGroup, viewType);
    }


    @Override
    public void onLoadResult(EasyActivity loadingActivity, LoadingLayout loadingLayout, RefreshLayout refreshLayout, RecyclerView recyclerView, int loadType, String action, List<T> api, int requestCode, View.OnClickListener listener) {
        super.onLoadResult(loadingActivity, loadingLayout, refreshLayout, recyclerView, loadType, action, api, requestCode, listener);
        // Only a full page (size equal to page size) triggers an ad, so a null or short page gets
        // none.
        if (api != null && api.size() == getPageSize()) {
            insertNativeAds();
        }
    }

    @Override
    public void onLoadDatas(List<T> datas, int totalSize) {
        super.onLoadDatas(datas, totalSize);
        // Same full-page rule as onLoadResult, applied to data passed in directly.
        if (datas != null && datas.size() == getPageSize()) {
            insertNativeAds();
        }
    }


}
