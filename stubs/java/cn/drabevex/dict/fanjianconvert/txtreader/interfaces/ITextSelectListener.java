/*
 * Stand-in for the app's copy of an open-source text reader view (not served by any registry): the
 * text selected by a long press and drag.
 */
package cn.drabevex.dict.fanjianconvert.txtreader.interfaces;

import cn.drabevex.dict.fanjianconvert.txtreader.bean.TxtChar;

public interface ITextSelectListener {
    void onTextSelected(String selectText);

    void onTextChanging(TxtChar firstSelectedChar, TxtChar lastSelectedChar);

    void onTextChanging(String selectText);
}
