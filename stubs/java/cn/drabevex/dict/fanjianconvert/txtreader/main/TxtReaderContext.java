/*
 * Stand-in for the app's copy of an open-source text reader view (not served by any registry): what
 * the view holds of a loaded file.
 */
package cn.drabevex.dict.fanjianconvert.txtreader.main;

public class TxtReaderContext {
    String path;
    /** The file's text as read, before conversion. */
    String text = "";

    public void Clear() {
        path = null;
        text = "";
    }
}
