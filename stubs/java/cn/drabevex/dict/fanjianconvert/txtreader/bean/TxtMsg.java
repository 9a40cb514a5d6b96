/*
 * Stand-in for the app's copy of an open-source text reader view (not served by any registry): why
 * loading failed.
 */
package cn.drabevex.dict.fanjianconvert.txtreader.bean;

public class TxtMsg {
    public static final TxtMsg FILE_NOT_EXIST = new TxtMsg(1, "file does not exist");
    public static final TxtMsg FILE_READ_FAILED = new TxtMsg(2, "file can't be read");

    public final int code;
    public final String msg;

    public TxtMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return code + " " + msg;
    }
}
