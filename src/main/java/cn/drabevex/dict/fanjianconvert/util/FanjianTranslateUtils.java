/*
 * Converts Chinese text between simplified and traditional forms one character at a time and
 * returns it as styled text for display. The main translate method converts the whole input once
 * in each direction with OpenCC4J. It then walks the original characters, and for each one in the
 * basic CJK range it appends the chosen form wrapped in either a colour-only span or a clickable
 * span. Both span classes carry the same per-character data and pick their colour at draw time by
 * comparing the original with its simplified and traditional forms, so converted characters stand
 * out from unchanged ones. Clicking a clickable span opens the character detail screen for the
 * character shown.
 */
package cn.drabevex.dict.fanjianconvert.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.fanjianconvert.ui.FanjianHanziDetailActivity;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.character.Spanny;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public class FanjianTranslateUtils {

    /**
     * Uses the saved preference colour for unchanged characters and makes each wrapped Chinese
     * character clickable.
     */
    public static SpannableStringBuilder translate(Activity activity, String text, String translate) {
        return translate(activity, text, translate, "", true);
    }

    /**
     * The mode string picks the output: "t2s" emits simplified forms, "s2t" traditional forms, and
     * "exchange" flips each character to whichever form differs from it; any other value copies
     * the text unchanged. A non-empty readTextColor overrides the saved colour, and detailable
     * chooses clickable spans over colour-only ones.
     */
    public static SpannableStringBuilder translate(Activity activity, String text, String translate, String readTextColor, boolean detailable) {
        if (TextUtils.isEmpty(text)) {
            // Empty or null text yields an empty builder before any conversion or preference read.
            return new Spanny();
        }
        // Falls back to the "fanjian_read_text_color" preference, default "#D8000000", which later
        // goes to Color.parseColor and so must be a colour string that method accepts.
        String colorHex = TextUtils.isEmpty(readTextColor) ? PreferencesUtils.get(activity, "fanjian_read_text_color", "#D8000000") : readTextColor;
        // The loop reads sc and tc at the same index as text, so it relies on both converted
        // strings being at least as long as the input.
        String sc = ZhConverterUtil.toSimple(text);
        String tc = ZhConverterUtil.toTraditional(text);

        Spanny spanny = new Spanny();
        // Walks UTF-16 chars, not code points, so one index addresses the matching char in all
        // three strings.
        for (int i = 0; text != null && i < text.length(); i++) {
            String originalChar = Character.toString(text.charAt(i));
            String simplifiedChar = Character.toString(sc.charAt(i));
            String traditionalChar = Character.toString(tc.charAt(i));
            if (isChinese(originalChar)) {
                // For exchange the simplified test runs first: "國" differs from its simplified "国"
                // and is shown as "国", while "国" equals its simplified form, differs from "國", and
                // is shown as "國". A character equal to both forms falls through to the final else
                // and gets no span.
                if (TextUtils.equals(translate, "exchange") && !TextUtils.equals(originalChar, simplifiedChar)) {
                    if (detailable) {
                        spanny.append(simplifiedChar, new TextClickableSpan(activity, translate, colorHex, detailable, simplifiedChar, originalChar, simplifiedChar, traditionalChar));
                    } else {
                        spanny.append(simplifiedChar, new TextColorSpan(activity, translate, colorHex, detailable, simplifiedChar, originalChar, simplifiedChar, traditionalChar));
                    }
                } else if (TextUtils.equals(translate, "exchange") && !TextUtils.equals(originalChar, traditionalChar)) {
                    if (detailable) {
                        spanny.append(traditionalChar, new TextClickableSpan(activity, translate, colorHex, detailable, traditionalChar, originalChar, simplifiedChar, traditionalChar));
                    } else {
                        spanny.append(traditionalChar, new TextColorSpan(activity, translate, colorHex, detailable, traditionalChar, originalChar, simplifiedChar, traditionalChar));
                    }
                } else if (TextUtils.equals(translate, "t2s")) {
                    if (detailable) {
                        spanny.append(simplifiedChar, new TextClickableSpan(activity, translate, colorHex, detailable, simplifiedChar, originalChar, simplifiedChar, traditionalChar));
                    } else {
                        spanny.append(simplifiedChar, new TextColorSpan(activity, translate, colorHex, detailable, simplifiedChar, originalChar, simplifiedChar, traditionalChar));
                    }
                } else if (TextUtils.equals(translate, "s2t")) {
                    if (detailable) {
                        spanny.append(traditionalChar, new TextClickableSpan(activity, translate, colorHex, detailable, traditionalChar, originalChar, simplifiedChar, traditionalChar));
                    } else {
                        spanny.append(traditionalChar, new TextColorSpan(activity, translate, colorHex, detailable, traditionalChar, originalChar, simplifiedChar, traditionalChar));
                    }
                } else {
                    // Reached in exchange mode for characters identical in both forms, or for an
                    // unrecognised mode; without a span the view's default text colour applies.
                    spanny.append(originalChar);
                }
            } else {
                // Characters outside the range, such as Latin letters, digits and punctuation, are
                // copied as they are.
                spanny.append(originalChar);
            }
        }
        return spanny;
    }

    public static boolean isChinese(String character) {
        for (int i = 0; i < character.length(); i++) {
            char c = character.charAt(i);
            // Each char is tested on its own, in the range U+4E00 to U+9FA5 inclusive.
            // Anything outside, including the two halves of a surrogate pair, is not Chinese. An
            // empty string returns true.
            if (!(0x4E00 <= c && c <= 0x9FA5)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Colour-only span used when detailable is false; the 0 passed to the superclass is replaced
     * in updateDrawState.
     */
    public static class TextColorSpan extends ForegroundColorSpan {
        Activity activity;
        String translateType;
        String colorHex;
        boolean clickable;
        String character;
        String originalChar;
        String simplifiedChar;
        String traditionalChar;
        /**
         * Both colours are read once in the constructor from resources, so each redraw only
         * compares strings.
         */
        int scColor;
        int tcColor;

        public TextColorSpan(Activity activity, String translateType, String colorHex, boolean clickable, String character, String originalChar, String simplifiedChar, String traditionalChar) {
            super(0);
            this.activity = activity;
            this.translateType = translateType;
            this.colorHex = colorHex;
            this.clickable = clickable;
            this.character = character.trim();
            this.originalChar = originalChar.trim();
            this.simplifiedChar = simplifiedChar.trim();
            this.traditionalChar = traditionalChar.trim();
            scColor = ContextCompat.getColor(activity, R.color.sc_color);
            tcColor = ContextCompat.getColor(activity, R.color.tc_color);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass sets its own colour first; the calls below override it, so this order
            // must stay.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            // Repeats the selection order of translate, so a converted character gets scColor or
            // tcColor by the form it was shown in, and anything else gets colorHex; in t2s mode,
            // for example, an unchanged character draws with colorHex.
            if (TextUtils.equals(translateType, "exchange") && !TextUtils.equals(originalChar, simplifiedChar)) {
                ds.setColor(scColor);
            } else if (TextUtils.equals(translateType, "exchange") && !TextUtils.equals(originalChar, traditionalChar)) {
                ds.setColor(tcColor);
            } else if (TextUtils.equals(translateType, "t2s") && !TextUtils.equals(originalChar, simplifiedChar)) {
                ds.setColor(scColor);
            } else if (TextUtils.equals(translateType, "s2t") && !TextUtils.equals(originalChar, traditionalChar)) {
                ds.setColor(tcColor);
            } else {
                // Parsed on every draw; a colorHex that Color.parseColor rejects throws
                // IllegalArgumentException here.
                ds.setColor(Color.parseColor(colorHex));
            }
        }
    }

    /**
     * Clickable counterpart of TextColorSpan with the same colour rules; the hosting text view
     * needs a movement method such as LinkMovementMethod for clicks to reach onClick.
     */
    public static class TextClickableSpan extends ClickableSpan {
        Activity activity;
        String translateType;
        String colorHex;
        boolean clickable;
        String character;
        String originalChar;
        String simplifiedChar;
        String traditionalChar;
        int scColor;
        int tcColor;

        public TextClickableSpan(Activity activity, String translateType, String colorHex, boolean clickable, String character, String originalChar, String simplifiedChar, String traditionalChar) {
            this.activity = activity;
            this.translateType = translateType;
            this.colorHex = colorHex;
            this.clickable = clickable;
            // character is the form displayed and becomes the detail screen's lookup key; trim()
            // requires all four strings to be non-null.
            this.character = character.trim();
            this.originalChar = originalChar.trim();
            this.simplifiedChar = simplifiedChar.trim();
            this.traditionalChar = traditionalChar.trim();
            scColor = ContextCompat.getColor(activity, R.color.sc_color);
            tcColor = ContextCompat.getColor(activity, R.color.tc_color);
        }

        @Override
        public void onClick(View widget) {
            if (clickable) {
                // Passes the displayed character under the "zi" extra and starts the screen from
                // the stored activity.
                activity.startActivity(new Intent(activity, FanjianHanziDetailActivity.class).putExtra("zi", character));
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // ClickableSpan's default draw state underlines the text and uses the link colour;
            // both are overridden just below.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            if (TextUtils.equals(translateType, "exchange") && !TextUtils.equals(originalChar, simplifiedChar)) {
                ds.setColor(scColor);
            } else if (TextUtils.equals(translateType, "exchange") && !TextUtils.equals(originalChar, traditionalChar)) {
                ds.setColor(tcColor);
            } else if (TextUtils.equals(translateType, "t2s") && !TextUtils.equals(originalChar, simplifiedChar)) {
                ds.setColor(scColor);
            } else if (TextUtils.equals(translateType, "s2t") && !TextUtils.equals(originalChar, traditionalChar)) {
                ds.setColor(tcColor);
            } else {
                ds.setColor(Color.parseColor(colorHex));
            }
        }
    }
}
