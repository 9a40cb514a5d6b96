/*
 * Splits a text file into screen-sized pages for a reader view, reading forward or backward from
 * byte offsets in a RandomAccessFile. The two page readers size a page from the TextView's screen
 * metrics and cut each file line into rows of a fixed character count. Each returns a
 * FanjianReadPage with two edge flags, a start and end offset, and the text; the next call takes
 * those offsets back. Both page readers move the shared file pointer, so each seeks before
 * reading. The remaining methods keep display settings in preferences under fixed keys, each with
 * a default.
 */
package cn.drabevex.dict.fanjianconvert.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.TextView;

import cn.drabevex.dict.fanjianconvert.ui.FanjianReadPage;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.statusbar.StatusBarUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FanjianReadUtils {

    /**
     * Fills one page starting at byte offset begin; end is used only when begin is already at or
     * past the end of the file.
     */
    public static FanjianReadPage readNextPage(RandomAccessFile raf, TextView tvContent, long end, long begin) throws IOException {
        if (begin >= raf.length()) {
            // Past the end there is no page: both offsets are -1 and the text is null.
            return new FanjianReadPage(end <= 0, begin >= raf.length(), -1, -1, null);
        }
        int lineHeight = pageTextLines(tvContent);
        int letterCount = lineTextCounts(tvContent);
        if (begin < 0) {
            begin = 0;
        }
        raf.seek(begin);
        // i is the number of the next row to fill, so the loop stops once lineHeight rows are
        // added.
        int i = 1;
        int diff = 0;
        Spanny spanny = new Spanny();
        do {
            String line = readNextLine(raf);
            if (line == null) {
                break;
            }
            if (line.length() > letterCount) {
                // Rounds up to get the row count, e.g. 25 chars with 10 per row gives 2, plus 1
                // for the remainder 5, so 3 rows.
                int addLine = line.length() / letterCount;
                if (line.length() % letterCount != 0) {
                    addLine++;
                }
                int j = 0, l = addLine - 1;
                for (; j < addLine; j++) {
                    if (j == l) {
                        spanny.append(line.substring(j * letterCount)).append("\n");
                    } else {
                        spanny.append(line.substring(j * letterCount, (j + 1) * letterCount)).append("\n");
                    }
                    // When the page fills in the middle of a line, diff is the UTF-8 byte size of
                    // the rows not shown, plus its newline if more of the file follows. The
                    // returned end offset backs up by that much, so the next page starts at the
                    // first hidden row.
                    if (++i > lineHeight) {
                        if (j < l) {
                            diff = line.substring((j + 1) * letterCount).getBytes(StandardCharsets.UTF_8).length;
                            if (raf.getFilePointer() < raf.length()) {
                                diff += "\n".getBytes(StandardCharsets.UTF_8).length;
                            }
                        }
                        break;
                    }
                }
            } else {
                spanny.append(line).append("\n");
                i++;
            }
        } while (i <= lineHeight);
        // With no cut, diff stays 0 and the pointer already sits after the last line read.
        long pos = raf.getFilePointer() - diff;
        return new FanjianReadPage(begin <= 0, pos >= raf.length(), begin, pos, spanny.toString());
    }

    public static String readNextLine(RandomAccessFile raf) throws IOException {
        String line = raf.readLine();
        if (line == null) {
            return null;
        }
        // readLine turns each byte into one char, so encoding as ISO-8859-1 gets back the raw
        // bytes, which are then decoded as UTF-8.
        line = new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        // Each pair of ASCII spaces becomes one ideographic space.
        line = line.replace("  ", "　");
        return line;
    }

    /**
     * Builds the page that ends at byte offset begin, reading lines backward from it.
     */
    public static FanjianReadPage readLastPage(RandomAccessFile raf, TextView tvContent, long begin, long end) throws IOException {
        if (begin <= 0) {
            // At the head of the file there is no earlier page, so the offsets are -1 and the text
            // is null.
            return new FanjianReadPage(begin <= 0, end >= raf.length(), -1, -1, null);
        }
        int lineHeight = pageTextLines(tvContent);
        int letterCount = lineTextCounts(tvContent);
        raf.seek(begin);
        int count = 0;
        int i = 1;
        int diff = 0;
        List<String> list = new ArrayList<>();
        while (true) {
            String line = readLastLine(raf);
            if (line == null) {
                break;
            }
            if (count >= lineHeight) {
                break;
            }
            if (line.length() > letterCount) {
                int addLine = line.length() / letterCount;
                if (line.length() % letterCount != 0) {
                    addLine++;
                }
                int n = addLine - 1;
                int j;
                // Rows are taken from the end of the line toward its start, so the list holds the
                // page bottom row first.
                for (j = n; j >= 0; --j) {
                    if (j == n) {
                        list.add(line.substring(j * letterCount));
                    } else {
                        list.add(line.substring(j * letterCount, (j + 1) * letterCount));
                    }
                    if (++i > lineHeight) {
                        if (j > 0) {
                            // If the page fills before the line's first row, diff is the byte size
                            // of the leading part left out. It is added to the pointer, which sits
                            // at the line start, so the page begins at its first shown row.
                            diff = line.substring(0, j * letterCount).getBytes(StandardCharsets.UTF_8).length;
                        }
                        break;
                    }
                }
            } else {
                list.add(line);
                i++;
            }
            if (i > lineHeight) {
                break;
            }
            count++;
        }
        Spanny spanny = new Spanny();
        // Reversing the list puts the rows back in reading order.
        for (int j = list.size() - 1; j >= 0; j--) {
            spanny.append(list.get(j)).append("\n");
        }
        long pos = raf.getFilePointer() + diff;
        return new FanjianReadPage(pos <= 0, begin >= raf.length(), pos, begin, spanny.toString());
    }

    /**
     * Reads the line that ends just before the file pointer, walking backward one byte at a time.
     * It skips a trailing LF and a CR right before it. It leaves the pointer at the line's start,
     * or at 0. If the pointer is already 0, there is no line and it returns null.
     */
    public static String readLastLine(RandomAccessFile raf) throws IOException {
        List<Byte> list = new ArrayList<Byte>();
        int count = 0;
        int flag = 0;
        while ((flag == 0) && (raf.getFilePointer() > 0)) {

            raf.seek(raf.getFilePointer() - 1);
            byte nextByte = raf.readByte();

            // Trace for "ab\ncd\n" with the pointer at 6: the LF at 5 is skipped, then d and c are
            // kept. The LF at 2 stops the loop with the pointer at 3, and the result is "cd".
            if (nextByte == 0xA && count != 0) {
                flag = 1;
            } else if (nextByte == 0xA && count == 0) {
                raf.seek(raf.getFilePointer() - 1);
            } else if (nextByte == 0xD && count == 1) {
                raf.seek(raf.getFilePointer() - 1);
            } else {
                list.add(nextByte);
                raf.seek(raf.getFilePointer() - 1);
            }
            count++;
        }
        if (count <= 0) {
            return null;
        }
        byte[] resultBytes = new byte[list.size()];
        // The bytes were gathered last to first, so they are copied in reverse before decoding.
        for (int j = list.size() - 1; j >= 0; j--) {
            resultBytes[list.size() - 1 - j] = list.get(j);
        }

        String line = new String(resultBytes, StandardCharsets.UTF_8);
        line = line.replace("  ", "　");
        return line;
    }

    /**
     * Screen height minus vertical padding and the status bar, divided by the row height, with the
     * fraction dropped. For example, (2000 - 40 - 40 - 80) / 60 gives 30 rows.
     */
    public static int pageTextLines(TextView tvContent) {
        DisplayMetrics displayMetrics = tvContent.getContext().getResources().getDisplayMetrics();
        return (int) (displayMetrics.heightPixels - tvContent.getPaddingTop() - tvContent.getPaddingBottom() - StatusBarUtils.getStatusBarHeight(tvContent.getContext())) / tvContent.getLineHeight();
    }

    /**
     * Counts every character as one text-size wide plus letter spacing, which is measured in ems.
     * For example, 960 px of width / (48 × 1.1) = 18.18, giving 18 characters per row.
     */
    public static int lineTextCounts(TextView tvContent) {
        DisplayMetrics displayMetrics = tvContent.getContext().getResources().getDisplayMetrics();
        return (int) ((displayMetrics.widthPixels - tvContent.getPaddingLeft() - tvContent.getPaddingRight()) / (tvContent.getTextSize() * (tvContent.getLetterSpacing() + 1)));
    }


    /**
     * Colours are kept as strings; the caller parses them.
     */
    public static String getBgColor(Context context) {
        return PreferencesUtils.get(context, "fanjian_read_bg_color", "#ffffd2");
    }

    public static void setBgColor(Context context, String color) {
        PreferencesUtils.set(context, "fanjian_read_bg_color", color);
    }

    public static String getTextColor(Context context) {
        return PreferencesUtils.get(context, "fanjian_read_text_color", "#D8000000");
    }

    public static void setTextColor(Context context, String color) {
        PreferencesUtils.set(context, "fanjian_read_text_color", color);
    }

    public static int getTextSize(Context context) {
        // The default size is 18dp in pixels, but never less than 30.
        return PreferencesUtils.get(context, "fanjian_read_text_size", Math.max(DimenUtils.dp2px(context, 18), 30));
    }

    public static void setTextSize(Context context, int textSize) {
        PreferencesUtils.set(context, "fanjian_read_text_size", textSize);
    }

    public static int getParagraphSpacing(Context context) {
        return PreferencesUtils.get(context, "fanjian_read_paragraph_spacing", 0);
    }

    public static void setParagraphSpacing(Context context, int spacing) {
        PreferencesUtils.set(context, "fanjian_read_paragraph_spacing", spacing);
    }

    public static float getLineSpacing(Context context) {
        // The default of 1.1 is returned when nothing is stored yet.
        return PreferencesUtils.get(context, "fanjian_read_line_spacing", 1.1f);
    }

    public static void setLineSpacing(Context context, float spacing) {
        PreferencesUtils.set(context, "fanjian_read_line_spacing", spacing);
    }

    public static float getLetterSpacing(Context context) {
        // The value is stored in the same em units that lineTextCounts reads back from the
        // TextView.
        return PreferencesUtils.get(context, "fanjian_read_letter_spacing", 0.1f);
    }

    public static void setLetterSpacing(Context context, float spacing) {
        PreferencesUtils.set(context, "fanjian_read_letter_spacing", spacing);
    }

    public static boolean getAlignRight(Context context) {
        return PreferencesUtils.get(context, "fanjian_read_align_right", false);
    }

    public static void setAlignRight(Context context, boolean alignRight) {
        PreferencesUtils.set(context, "fanjian_read_align_right", alignRight);
    }

}
