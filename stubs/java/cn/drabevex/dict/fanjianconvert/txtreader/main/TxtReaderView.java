/*
 * Stand-in for the app's copy of an open-source text reader view (not served by any registry): it
 * loads a text file (UTF-8, else GBK), converts it with the app's stored convert type, lays it out
 * in pages with the app's reading settings (laid out again as soon as one is stored), turns pages
 * on side taps and swipes, hands centre taps to its listener, and selects text on a long press (and
 * drag). The page's text is its content description.
 */
package cn.drabevex.dict.fanjianconvert.txtreader.main;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.drabevex.dict.fanjianconvert.txtreader.bean.TxtChar;
import cn.drabevex.dict.fanjianconvert.txtreader.bean.TxtMsg;
import cn.drabevex.dict.fanjianconvert.txtreader.interfaces.ICenterAreaClickListener;
import cn.drabevex.dict.fanjianconvert.txtreader.interfaces.ILoadListener;
import cn.drabevex.dict.fanjianconvert.txtreader.interfaces.ISliderListener;
import cn.drabevex.dict.fanjianconvert.txtreader.interfaces.ITextSelectListener;
import cn.drabevex.dict.fanjianconvert.util.FanjianConvertUtils;
import cn.drabevex.dict.fanjianconvert.util.FanjianReadUtils;
import cn.drabevex.dict.fanjianconvert.util.FanjianTranslateUtils;

public class TxtReaderView extends TxtReaderBaseView implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final TxtReaderContext readerContext = new TxtReaderContext();
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint();
    private ICenterAreaClickListener centerListener;
    private ITextSelectListener selectListener;
    private ISliderListener sliderListener;
    private int bgColor = Color.WHITE;
    /** The converted text that is shown. */
    private String shown = "";
    /** Lines as {start, end, 1 if the paragraph ends there}. */
    private final List<int[]> lines = new ArrayList<>();
    /** The index in lines of each page's first line. */
    private final List<Integer> pages = new ArrayList<>();
    private int page;
    /** The line height of the current layout (text height times the line spacing). */
    private float lineHeight;
    /** The character kept on screen across a new layout. */
    private int keepOffset;
    private String layoutKey = "";
    private int selectStart = -1;
    private int selectEnd = -1;
    private float downX;
    private float downY;
    private boolean moved;

    public TxtReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(FanjianReadUtils.getTextSize(context));
        selectPaint.setColor(0x5533B5E5);
    }

    public void setOnCenterAreaClickListener(ICenterAreaClickListener listener) {
        centerListener = listener;
    }

    public void setOnTextSelectListener(ITextSelectListener listener) {
        selectListener = listener;
    }

    public void setOnSliderListener(ISliderListener listener) {
        sliderListener = listener;
    }

    public TxtReaderContext getTxtReaderContext() {
        return readerContext;
    }

    public void setTextSize(int px) {
        paint.setTextSize(px);
        ensureLayout();
        invalidate();
    }

    public void setStyle(int bgColor, int textColor) {
        this.bgColor = bgColor;
        paint.setColor(textColor);
        invalidate();
    }

    public void loadTxtFile(String path, ILoadListener listener) {
        File file = new File(path);
        if (!file.isFile()) {
            listener.onFail(TxtMsg.FILE_NOT_EXIST);
            return;
        }
        listener.onMessage("loading " + path);
        try {
            readerContext.text = decode(Files.readAllBytes(file.toPath())).replace("\r", "");
        } catch (IOException e) {
            listener.onFail(TxtMsg.FILE_READ_FAILED);
            return;
        }
        readerContext.path = path;
        keepOffset = TxtConfig.preferences(getContext()).getInt("progress_" + path, 0);
        Reload();
        listener.onSuccess();
    }

    /** Converts the text again with the stored convert type and lays it out anew. */
    public void Reload() {
        if (readerContext.path != null && !lines.isEmpty()) {
            keepOffset = lines.get(pages.get(page))[0];
        }
        // Line by line, as the converter does: one call on the whole text slows with its square.
        StringBuilder converted = new StringBuilder();
        String type = FanjianConvertUtils.getConvertType(getContext());
        for (String line : readerContext.text.split("\n", -1)) {
            converted.append('\n').append(FanjianTranslateUtils.translate(activity(), line, type, "", false));
        }
        shown = converted.substring(1);
        clearSelection();
        layoutKey = "";
        ensureLayout();
        invalidate();
    }

    public void saveCurrentProgress() {
        if (readerContext.path != null && !pages.isEmpty()) {
            TxtConfig.preferences(getContext()).edit().putInt("progress_" + readerContext.path, lines.get(pages.get(page))[0]).apply();
        }
    }

    public void onDestroy() {
        lines.clear();
        pages.clear();
        shown = "";
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        settings().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        settings().unregisterOnSharedPreferenceChangeListener(this);
        super.onDetachedFromWindow();
    }

    /** The app's preferences, where FanjianReadUtils keeps the reading settings. */
    private SharedPreferences settings() {
        return getContext().getSharedPreferences(getContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (key != null && key.startsWith("fanjian_read_")) {
            ensureLayout();
            invalidate();
        }
    }

    @Override
    public void setCurrentMode(Mode mode) {
        super.setCurrentMode(mode);
        if (mode == Mode.Normal) {
            clearSelection();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ensureLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        ensureLayout();
        if (pages.isEmpty()) {
            return;
        }
        boolean alignRight = FanjianReadUtils.getAlignRight(getContext());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float y = getPaddingTop() + TxtConfig.Page_PaddingTop;
        for (int i = pages.get(page); i < pageEnd(page); i++) {
            int[] line = lines.get(i);
            float x = alignRight ? getWidth() - getPaddingRight() - paint.measureText(shown, line[0], line[1]) : getPaddingLeft();
            int from = Math.max(line[0], selectStart);
            int to = Math.min(line[1], selectEnd);
            if (from < to) {
                canvas.drawRect(x + paint.measureText(shown, line[0], from), y, x + paint.measureText(shown, line[0], to), y + metrics.descent - metrics.ascent, selectPaint);
            }
            canvas.drawText(shown, line[0], line[1], x, y - metrics.ascent, paint);
            y += lineHeight + (line[2] == 1 ? TxtConfig.Page_Paragraph_margin : 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        long held = event.getEventTime() - event.getDownTime();
        boolean longPress = held >= ViewConfiguration.getLongPressTimeout();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (longPress && select(event.getX(), event.getY()) && selectListener != null) {
                    selectListener.onTextChanging(selectedText());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (longPress && select(event.getX(), event.getY())) {
                    String text = selectedText();
                    if (selectListener != null) {
                        selectListener.onTextChanging(new TxtChar(shown.charAt(selectStart), selectStart), new TxtChar(shown.charAt(selectEnd - 1), selectEnd - 1));
                        selectListener.onTextSelected(text);
                    }
                    if (sliderListener != null) {
                        sliderListener.onShowSlider(text);
                    }
                } else if (mode == Mode.SelectText) {
                    setCurrentMode(Mode.Normal);
                    if (sliderListener != null) {
                        sliderListener.onReleaseSlider();
                    }
                } else if (moved) {
                    turn(event.getX() < downX ? 1 : -1);
                } else {
                    tap(event.getX() / getWidth());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void tap(float percent) {
        if (percent < 1 / 3f && turn(-1) || percent > 2 / 3f && turn(1)) {
            return;
        }
        if (centerListener != null) {
            if (percent >= 1 / 3f && percent <= 2 / 3f) {
                centerListener.onCenterClick(percent);
            } else {
                centerListener.onOutSideCenterClick(percent);
            }
        }
    }

    /** Turns by one page forward (1) or back (-1); false at either end. */
    private boolean turn(int step) {
        ensureLayout();
        int target = page + step;
        if (target < 0 || target >= pages.size()) {
            return false;
        }
        page = target;
        clearSelection();
        setContentDescription(pageText());
        invalidate();
        return true;
    }

    /** Selects from the character under the press to the one under (x, y). */
    private boolean select(float x, float y) {
        int anchor = charAt(downX, downY);
        int current = charAt(x, y);
        if (anchor < 0 || current < 0) {
            return false;
        }
        selectStart = Math.min(anchor, current);
        selectEnd = Math.max(anchor, current) + 1;
        setCurrentMode(Mode.SelectText);
        invalidate();
        return true;
    }

    private int charAt(float x, float y) {
        ensureLayout();
        if (pages.isEmpty()) {
            return -1;
        }
        boolean alignRight = FanjianReadUtils.getAlignRight(getContext());
        float top = getPaddingTop() + TxtConfig.Page_PaddingTop;
        for (int i = pages.get(page); i < pageEnd(page); i++) {
            int[] line = lines.get(i);
            float bottom = top + lineHeight + (line[2] == 1 ? TxtConfig.Page_Paragraph_margin : 0);
            if (y < bottom && line[1] > line[0]) {
                float left = alignRight ? getWidth() - getPaddingRight() - paint.measureText(shown, line[0], line[1]) : getPaddingLeft();
                for (int c = line[0]; c < line[1]; c++) {
                    if (x < left + paint.measureText(shown, line[0], c + 1)) {
                        return c;
                    }
                }
                return line[1] - 1;
            }
            top = bottom;
        }
        return -1;
    }

    private String selectedText() {
        return selectStart < 0 ? "" : shown.substring(selectStart, selectEnd);
    }

    private void clearSelection() {
        selectStart = -1;
        selectEnd = -1;
        mode = Mode.Normal;
        invalidate();
    }

    private String pageText() {
        return pages.isEmpty() ? "" : shown.substring(lines.get(pages.get(page))[0], lines.get(pageEnd(page) - 1)[1]);
    }

    private int pageEnd(int index) {
        return index + 1 < pages.size() ? pages.get(index + 1) : lines.size();
    }

    /** Lays the text out again when the size, the text or a reading setting has changed. */
    private void ensureLayout() {
        float letterSpacing = FanjianReadUtils.getLetterSpacing(getContext());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float spaced = (metrics.descent - metrics.ascent) * FanjianReadUtils.getLineSpacing(getContext());
        String key = getWidth() + "x" + getHeight() + " " + paint.getTextSize() + " " + letterSpacing + " " + spaced + " "
                + TxtConfig.Page_Paragraph_margin + " " + TxtConfig.Page_PaddingTop + " " + System.identityHashCode(shown);
        if (key.equals(layoutKey) || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (!layoutKey.isEmpty() && !pages.isEmpty()) {
            keepOffset = lines.get(pages.get(page))[0];
        }
        layoutKey = key;
        lineHeight = spaced;
        paint.setLetterSpacing(letterSpacing);
        lines.clear();
        pages.clear();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int start = 0; start <= shown.length(); ) {
            int end = shown.indexOf('\n', start);
            end = end < 0 ? shown.length() : end;
            int from = start;
            do {
                int count = from == end ? 0 : Math.max(1, paint.breakText(shown, from, end, true, width, null));
                lines.add(new int[]{from, from + count, from + count == end ? 1 : 0});
                from += count;
            } while (from < end);
            start = end + 1;
        }
        float height = getHeight() - getPaddingBottom() - getPaddingTop() - TxtConfig.Page_PaddingTop;
        float used = height;
        page = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (used + lineHeight > height) {
                pages.add(i);
                used = 0;
            }
            used += lineHeight + (lines.get(i)[2] == 1 ? TxtConfig.Page_Paragraph_margin : 0);
            if (lines.get(i)[0] <= keepOffset) {
                page = pages.size() - 1;
            }
        }
        setContentDescription(pageText());
    }

    private Activity activity() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    private static String decode(byte[] bytes) {
        int skip = bytes.length >= 3 && (bytes[0] & 0xff) == 0xEF && (bytes[1] & 0xff) == 0xBB && (bytes[2] & 0xff) == 0xBF ? 3 : 0;
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes, skip, bytes.length - skip)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, Charset.forName("GBK"));
        }
    }
}
