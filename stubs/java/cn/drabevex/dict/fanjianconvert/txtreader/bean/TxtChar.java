/*
 * Stand-in for the app's copy of an open-source text reader view (not served by any registry): one
 * shown character and its index in the text.
 */
package cn.drabevex.dict.fanjianconvert.txtreader.bean;

public class TxtChar {
    public final char charData;
    public final int index;

    public TxtChar(char charData, int index) {
        this.charData = charData;
        this.index = index;
    }
}
