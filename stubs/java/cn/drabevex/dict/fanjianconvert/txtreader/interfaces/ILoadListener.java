/*
 * Stand-in for the app's copy of an open-source text reader view (not served by any registry): the
 * outcome of loading a file.
 */
package cn.drabevex.dict.fanjianconvert.txtreader.interfaces;

import cn.drabevex.dict.fanjianconvert.txtreader.bean.TxtMsg;

public interface ILoadListener {
    void onSuccess();

    void onFail(TxtMsg txtMsg);

    void onMessage(String message);
}
