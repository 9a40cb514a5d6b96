/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: a
 * SpannableStringBuilder whose append can attach a span to the appended text.
 */
package cn.drabevex.easyandroid.util.character;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class Spanny extends SpannableStringBuilder {

    @Override
    public Spanny append(CharSequence text) {
        super.append(text);
        return this;
    }

    public Spanny append(CharSequence text, Object span) {
        int start = length();
        super.append(text);
        setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
