package cn.drabevex.dict.fanjianconvert.ui;

/**
 * One page of a file in FanjianReadActivity: its text, its byte range [start, end) and whether the
 * file ends with it. A page past either end of the file has -1 offsets and no text.
 */
public class FanjianReadPage {
    private final boolean fileEnd;
    private final long start;
    private final long end;
    private final String content;

    public FanjianReadPage(boolean firstPage, boolean fileEnd, long start, long end, String content) {
        this.fileEnd = fileEnd;
        this.start = start;
        this.end = end;
        this.content = content;
    }

    public boolean isFileEnd() {
        return fileEnd;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getContent() {
        return content;
    }
}
