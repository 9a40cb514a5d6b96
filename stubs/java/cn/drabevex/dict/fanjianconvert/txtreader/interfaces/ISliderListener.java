/*
 * Stand-in for the app's copy of an open-source text reader view (not served by any registry): the
 * selection slider shown over selected text, and its release.
 */
package cn.drabevex.dict.fanjianconvert.txtreader.interfaces;

import cn.drabevex.dict.fanjianconvert.txtreader.bean.TxtChar;

public interface ISliderListener {
    void onShowSlider(TxtChar txtChar);

    void onShowSlider(String currentSelectedText);

    void onReleaseSlider();
}
