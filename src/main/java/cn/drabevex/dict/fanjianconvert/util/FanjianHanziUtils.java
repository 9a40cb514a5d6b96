/*
 * Small helpers for the hanzi screens. They read asset text, strip blanks, and list a character's
 * other forms from its traditional or simplified field.
 */
package cn.drabevex.dict.fanjianconvert.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.dict.fanjianconvert.entity.Hanzi;
import cn.drabevex.easyandroid.util.file.FileUtils;

public class FanjianHanziUtils {

    public static String readAssetsFile(Context context, String name) {
        return FileUtils.readAssetsFile(context, name);
    }

    /** The text without any blank, full-width ones included. */
    public static String blankSpaceReplace(String text) {
        // The class covers ASCII whitespace and the full-width ideographic space U+3000. Null
        // gives "" instead of throwing.
        return text == null ? "" : text.replaceAll("[\\s\\u3000]+", "");
    }

    /**
     * The other forms of a character: its traditional forms when it has any, else its simplified
     * ones; never null.
     */
    public static List<String> getFtOrJtList(Hanzi hanzi) {
        // Simplified forms are tried only when the traditional field yields nothing. That happens
        // when it is empty or holds only separators or the character itself.
        List<String> list = forms(hanzi.getFt(), hanzi.getZi());
        return list.isEmpty() ? forms(hanzi.getJt(), hanzi.getZi()) : list;
    }

    private static List<String> forms(String text, String zi) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            // Stepping by code point keeps characters outside the BMP, stored as surrogate pairs,
            // whole.
            for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
                String form = new String(Character.toChars(text.codePointAt(i)));
                // Blanks, both kinds of comma, the character itself and repeats are skipped. For
                // example, ft "發,髮" with zi "发" gives [發, 髮].
                if (!TextUtils.isEmpty(form.trim()) && !",，".contains(form) && !form.equals(zi) && !list.contains(form)) {
                    list.add(form);
                }
            }
        }
        return list;
    }
}
