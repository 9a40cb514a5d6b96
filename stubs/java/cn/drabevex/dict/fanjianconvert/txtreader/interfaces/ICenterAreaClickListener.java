/*
 * Stand-in for the app's copy of an open-source text reader view (not served by any registry): a
 * tap on the page's centre, or outside it, when no page turn takes it.
 */
package cn.drabevex.dict.fanjianconvert.txtreader.interfaces;

public interface ICenterAreaClickListener {
    boolean onCenterClick(float widthPercentInView);

    boolean onOutSideCenterClick(float widthPercentInView);
}
