/*
 * Shows one piece of text twice, as given in the upper view and converted by TranslateTextHelper
 * in the lower view, and lets the reader tune text size, line spacing and letter spacing for both
 * at once. The caller passes "text", "translateType" and "showTitleBar" as string arguments.
 * onViewCreated binds the views, wires the scroll-driven control bar and six step buttons, then
 * applies saved settings; onLazyLoad later fills both views through the helper. The three settings
 * live in preferences under fixed keys that every instance shares, so a change made here is still
 * in effect the next time the fragment opens.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.fanjianconvert.helper.TranslateTextHelper;

import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.bind.ViewBindUtils;
import com.dalviria.easyandroid.helper.PreferencesHelper;
import com.dalviria.easyandroid.util.res.DimenUtils;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import java.util.Locale;

public class FanjianTranslateResultFragment extends EasyFragment {
    private TextView outputText;
    private TextView inputText;
    private LinearLayout controlLayout;

    {
        // Runs during construction, before the creator of the fragment can add its own arguments,
        // so "text" and "replace" are always present; reads of "text" below still pass an empty
        // fallback.
        putArgument("text", "");
        putArgument("replace", "0");
    }

    /**
     * Relies on inputText and outputText already bound by onViewCreated. Both views get the same
     * source string; the input view passes an empty translate type, while the output view passes
     * the caller's "translateType", or an empty one when it is missing.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onLazyLoad() {
        TranslateTextHelper.setTranslatedText(activity, inputText, getArguments().getString("text", ""), "");
        TranslateTextHelper.setTranslatedText(activity, outputText, getArguments().getString("text", ""), getArguments().getString("translateType", ""));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanjian_translate_result_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TitleBar titleBar = ViewBindUtils.findView(view, R.id.titlebar);
        titleBar.setStyle(10, R.color.white);
        titleBar.setTitle(R.string.fanjian_translate_read_mode);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));

        // The title bar shows only when "showTitleBar" is exactly "1"; a missing or other value
        // hides it.
        titleBar.setVisible(TextUtils.equals(getArguments().getString("showTitleBar", ""), "1"));

        controlLayout = ViewBindUtils.findView(view, R.id.fanjian_translate_control_layout);
        outputText = ViewBindUtils.findView(view, R.id.fanjian_translate_edit_output);
        // Needed for clickable spans in the output text to react to taps; the highlight colour
        // marks the span being pressed.
        outputText.setMovementMethod(new LinkMovementMethod());
        outputText.setHighlightColor(Color.parseColor("#ffa0a0"));
        inputText = ViewBindUtils.findView(view, R.id.fanjian_translate_edit_input);

        {
            // Shows the raw text at once so the input view is not empty before onLazyLoad replaces
            // it through the helper.
            inputText.setText(getArguments().getString("text", ""));

            NestedScrollView scrollView = ViewBindUtils.findView(view, R.id.fanjian_translate_scrollview);
            // Hide the controls while scrolling down, show them again when scrolling up
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // A positive dy means the content moved toward its end, which hides the bar;
                    // zero or negative shows it. The visibility checks stop the same state being
                    // set again on every scroll event.
                    int dy = scrollY - oldScrollY;
                    if (dy > 0 && controlLayout.getVisibility() == View.VISIBLE) {
                        controlLayout.setVisibility(View.GONE);
                    } else if (dy <= 0 && controlLayout.getVisibility() != View.VISIBLE) {
                        controlLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Setting a listener makes the bar clickable, so taps on its empty areas are consumed
            // by it instead of reaching the text views underneath.
            ViewBindUtils.setOnClickListener(view, R.id.fanjian_translate_control_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            ViewBindUtils.setOnClickListener(view, R.id.fanjian_translate_text_size_jian, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sizes are stored and shown in pixels, defaulting to 18dp. Each tap takes off
                    // 3dp and stops below 10dp. At a density of 2 the default is 36px, the step
                    // 6px and the floor 20px: 36 becomes 30, then 24, and the next tap (18)
                    // returns without saving.
                    int textSize = PreferencesHelper.getInt(activity, "fanjian_translate_text_size", DimenUtils.dpToPx(activity, 18));
                    textSize -= DimenUtils.dpToPx(activity, 3);
                    if (textSize < DimenUtils.dpToPx(activity, 10)) return;
                    PreferencesHelper.putInt(activity, "fanjian_translate_text_size", textSize);
                    // The label shows the pixel value, not dp.
                    ViewBindUtils.setText(view, R.id.fanjian_translate_text_size_text, "" + textSize);
                    inputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    outputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            });

            ViewBindUtils.setOnClickListener(view, R.id.fanjian_translate_text_size_jia, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same steps upward with a ceiling of 46dp. At density 2 (limit 92px) the size
                    // can reach 90, and the tap that would give 96 leaves everything unchanged.
                    int textSize = PreferencesHelper.getInt(activity, "fanjian_translate_text_size", DimenUtils.dpToPx(activity, 18));
                    textSize += DimenUtils.dpToPx(activity, 3);
                    if (textSize > DimenUtils.dpToPx(activity, 46)) return;
                    PreferencesHelper.putInt(activity, "fanjian_translate_text_size", textSize);
                    ViewBindUtils.setText(view, R.id.fanjian_translate_text_size_text, "" + textSize);
                    inputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    outputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            });

            ViewBindUtils.setOnClickListener(view, R.id.fanjian_translate_line_height_jian, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing saved yet, the input view's current multiplier serves as the
                    // starting point.
                    float lineSpacingMultiplier = PreferencesHelper.getFloat(activity, "fanjian_translate_line_height", inputText.getLineSpacingMultiplier());
                    lineSpacingMultiplier -= 0.2f;
                    // Rounds to two decimals so repeated float steps stay at values like 1.4
                    // instead of drifting. Locale.CHINA gives a dot as decimal separator, which
                    // Float.parseFloat needs; a comma-using default locale would make parsing
                    // throw.
                    float lineSpacingMultiplierFormat = Float.parseFloat(String.format(Locale.CHINA, "%.2f", lineSpacingMultiplier));
                    // Keeps the multiplier at 1.0 or above; from 1.0 a tap would give 0.8 and
                    // returns without saving or applying anything.
                    if (lineSpacingMultiplierFormat < 1.0f) return;

                    PreferencesHelper.putFloat(activity, "fanjian_translate_line_height", lineSpacingMultiplierFormat);
                    ViewBindUtils.setText(view, R.id.fanjian_translate_line_height_text, "" + lineSpacingMultiplierFormat);
                    // Zero extra pixels, so spacing is set by the multiplier alone.
                    inputText.setLineSpacing(0, lineSpacingMultiplierFormat);
                    outputText.setLineSpacing(0, lineSpacingMultiplierFormat);
                }
            });

            ViewBindUtils.setOnClickListener(view, R.id.fanjian_translate_line_height_jia, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    float lineSpacingMultiplier = PreferencesHelper.getFloat(activity, "fanjian_translate_line_height", inputText.getLineSpacingMultiplier());
                    lineSpacingMultiplier += 0.2f;
                    float lineSpacingMultiplierFormat = Float.parseFloat(String.format(Locale.CHINA, "%.2f", lineSpacingMultiplier));
                    // Ceiling is 3.0: from 2.8 the next tap gives 3.0, and one more (3.2) is
                    // refused.
                    if (lineSpacingMultiplierFormat > 3.0f) return;

                    PreferencesHelper.putFloat(activity, "fanjian_translate_line_height", lineSpacingMultiplierFormat);
                    ViewBindUtils.setText(view, R.id.fanjian_translate_line_height_text, "" + lineSpacingMultiplierFormat);
                    inputText.setLineSpacing(0, lineSpacingMultiplierFormat);
                    outputText.setLineSpacing(0, lineSpacingMultiplierFormat);
                }
            });

            ViewBindUtils.setOnClickListener(view, R.id.fanjian_translate_letter_spacing_jian, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Letter spacing is in ems and starts from the input view's current value when
                    // nothing is saved.
                    float letterSpacing = PreferencesHelper.getFloat(activity, "fanjian_translate_letter_spacing", inputText.getLetterSpacing());
                    letterSpacing -= 0.2f;
                    float letterSpacingFormat = Float.parseFloat(String.format(Locale.CHINA, "%.2f", letterSpacing));
                    // Floor is 0; from 0.0 a tap would give -0.2 and is ignored.
                    if (letterSpacingFormat < 0.0f) return;
                    PreferencesHelper.putFloat(activity, "fanjian_translate_letter_spacing", letterSpacingFormat);
                    ViewBindUtils.setText(view, R.id.fanjian_translate_letter_spacing_text, "" + letterSpacingFormat);
                    inputText.setLetterSpacing(letterSpacingFormat);
                    outputText.setLetterSpacing(letterSpacingFormat);
                }
            });

            ViewBindUtils.setOnClickListener(view, R.id.fanjian_translate_letter_spacing_jia, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    float letterSpacing = PreferencesHelper.getFloat(activity, "fanjian_translate_letter_spacing", inputText.getLetterSpacing());
                    letterSpacing += 0.2f;
                    float letterSpacingFormat = Float.parseFloat(String.format(Locale.CHINA, "%.2f", letterSpacing));
                    // Ceiling is 2.0, reached in ten taps from 0.0.
                    if (letterSpacingFormat > 2.0f) return;
                    PreferencesHelper.putFloat(activity, "fanjian_translate_letter_spacing", letterSpacingFormat);
                    ViewBindUtils.setText(view, R.id.fanjian_translate_letter_spacing_text, "" + letterSpacingFormat);
                    inputText.setLetterSpacing(letterSpacingFormat);
                    outputText.setLetterSpacing(letterSpacingFormat);
                }
            });

            {
                // Applies the saved size on every view creation so both views start from the
                // persisted value, and writes it to the label even if the user never taps a
                // button.
                int textSize = PreferencesHelper.getInt(activity, "fanjian_translate_text_size", DimenUtils.dpToPx(activity, 18));
                ViewBindUtils.setText(view, R.id.fanjian_translate_text_size_text, "" + textSize);
                inputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                outputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            {
                // Without a saved value this reads the layout's own multiplier, which is then
                // rounded and applied back, so both views end up with the same spacing.
                float lineSpacingMultiplier = PreferencesHelper.getFloat(activity, "fanjian_translate_line_height", inputText.getLineSpacingMultiplier());
                float lineSpacingMultiplierFormat = Float.parseFloat(String.format(Locale.CHINA, "%.2f", lineSpacingMultiplier));
                ViewBindUtils.setText(view, R.id.fanjian_translate_line_height_text, "" + lineSpacingMultiplierFormat);
                inputText.setLineSpacing(0, lineSpacingMultiplierFormat);
                outputText.setLineSpacing(0, lineSpacingMultiplierFormat);
            }

            {
                // Same restore for letter spacing. The value is formatted and applied to both
                // views but not written back to preferences until a button is tapped.
                float letterSpacing = PreferencesHelper.getFloat(activity, "fanjian_translate_letter_spacing", inputText.getLetterSpacing());
                float letterSpacingFormat = Float.parseFloat(String.format(Locale.CHINA, "%.2f", letterSpacing));
                ViewBindUtils.setText(view, R.id.fanjian_translate_letter_spacing_text, "" + letterSpacingFormat);
                inputText.setLetterSpacing(letterSpacingFormat);
                outputText.setLetterSpacing(letterSpacingFormat);
            }
        }
    }
}
