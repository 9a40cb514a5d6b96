/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: the paged
 * single-layout adapter the list screens extend.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;

public abstract class CommonHeaderFooterAdapter<T> extends CommonAdapter<T> {

    public CommonHeaderFooterAdapter(EasyActivity activity, int layoutId) {
        super(activity, layoutId);
    }
}
