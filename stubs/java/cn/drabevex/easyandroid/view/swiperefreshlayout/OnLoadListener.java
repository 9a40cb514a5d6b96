/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: the
 * load-more callback of RefreshLayout.
 */
package cn.drabevex.easyandroid.view.swiperefreshlayout;

public interface OnLoadListener {
    void onLoad();
}
