/*
 * Shows a local text file in a reader view with simplified/traditional conversion and an
 * adjustable reading style, plus overlay panels for a title bar, conversion controls, style
 * settings and a selection toolbar. onCreate checks the path extra, wires the reader callbacks and
 * panel controls, and onInitData then pushes stored preferences into the reader and loads the
 * file. Panels are shown and hidden by raising or lowering their translationZ, and the
 * titlebarState field drives that through refreshTitleBar. Style values live in FanjianReadUtils
 * preferences, and updateTextViewStyle mirrors them back onto the settings widgets after every
 * change. The back key unwinds these layers one at a time before closing.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import cn.drabevex.adplus.AdPlusUtils;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.fanjianconvert.txtreader.bean.TxtChar;
import cn.drabevex.dict.fanjianconvert.txtreader.bean.TxtMsg;
import cn.drabevex.dict.fanjianconvert.txtreader.interfaces.ICenterAreaClickListener;
import cn.drabevex.dict.fanjianconvert.txtreader.interfaces.ILoadListener;
import cn.drabevex.dict.fanjianconvert.txtreader.interfaces.ISliderListener;
import cn.drabevex.dict.fanjianconvert.txtreader.interfaces.ITextSelectListener;
import cn.drabevex.dict.fanjianconvert.txtreader.main.TxtConfig;
import cn.drabevex.dict.fanjianconvert.txtreader.main.TxtReaderBaseView;
import cn.drabevex.dict.fanjianconvert.txtreader.main.TxtReaderView;
import cn.drabevex.dict.fanjianconvert.util.FanjianConvertUtils;
import cn.drabevex.dict.fanjianconvert.util.FanjianReadUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyColorPickDialogFragment;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.statusbar.StatusBarUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FanjianReadTxtActivity extends EasyActivity {
    /**
     * Path from the "filePath" intent extra. onCreate finishes early when it is empty or names no
     * existing file, so later code can assume it points at a file.
     */
    private String filePath;
    /**
     * Current overlay mode: 0 before the first refreshTitleBar call, then 1 (all panels lowered),
     * 2 (title and control panels raised) or 3 (selection toolbar raised).
     */
    private int titlebarState;

    private TxtReaderView mTxtReaderView;
    private ViewGroup titleLayout;
    private TitleBar mTitleBar;
    private LinearLayout mSettingLayout;
    private LinearLayout mControlLayout;
    private LinearLayout mSilderLayout;

    private TextView bgColorText;
    private TextView textColorText;
    private TextView textsizeText;
    private SeekBar textSizeSeekBar;
    private TextView paragraphSpacingText;
    private SeekBar paragraphSpacingSeekBar;
    private TextView lineSpacingText;
    private SeekBar lineSpacingSeekBar;
    private TextView letterSpacingText;
    private SeekBar letterSpacingSeekBar;
    private SwitchCompat alignRightSwitch;
    /**
     * Text from the latest selection or slider callback. It is cleared to "" when the slider is
     * released or when back leaves selection mode, and the look-up button reads it.
     */
    private String selectText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = BundleUtils.getExtra(getIntent(), "filePath", "");
        // The check runs before setContentView, so a bad path exits without inflating the layout
        // or touching any view field.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            finish();
            return;
        }
        setContentView(R.layout.fanjian_read_txt_activity);

        mTxtReaderView = ViewFindUtils.findView(view, R.id.fanjian_read_txt_readerview);
        mTxtReaderView.setOnCenterAreaClickListener(new ICenterAreaClickListener() {
            @Override
            public boolean onCenterClick(float v) {
                // A tap first closes the settings panel if it is not lowered. Only when the panel
                // already sits at -1 does the tap switch the bars: state 1 goes to 2, and state 2
                // or 3 goes to 1.
                if (mSettingLayout.getTranslationZ() != -1f) {
                    mSettingLayout.setTranslationZ(-1f);
                } else {
                    refreshTitleBar(titlebarState == 1 ? 2 : 1);
                }
                return true;
            }

            @Override
            public boolean onOutSideCenterClick(float v) {
                // Taps outside the centre area follow exactly the same rules as centre taps.
                if (mSettingLayout.getTranslationZ() != -1f) {
                    mSettingLayout.setTranslationZ(-1f);
                } else {
                    refreshTitleBar(titlebarState == 1 ? 2 : 1);
                }
                return true;
            }
        });
        mTxtReaderView.setOnTextSelectListener(new ITextSelectListener() {
            @Override
            public void onTextSelected(String text) {
                // Only the final selected string is kept. The TxtChar-based and in-progress
                // callbacks do nothing.
                selectText = text;
            }

            @Override
            public void onTextChanging(TxtChar txtChar, TxtChar txtChar1) {

            }

            @Override
            public void onTextChanging(String s) {

            }
        });
        mTxtReaderView.setOnSliderListener(new ISliderListener() {
            @Override
            public void onShowSlider(TxtChar txtChar) {

            }

            @Override
            public void onShowSlider(String text) {
                // Showing the selection sliders switches to state 3, which lowers the title and
                // control panels and raises the slider toolbar.
                selectText = text;
                refreshTitleBar(3);
            }

            @Override
            public void onReleaseSlider() {
                // Releasing the sliders returns to reading state 1 and empties the selection, so
                // the look-up button then returns at once.
                selectText = "";
                refreshTitleBar(1);
            }
        });

        titleLayout = ViewFindUtils.findView(view, R.id.title_layout);
        titleLayout.setBackgroundColor(Color.parseColor(themeColor));

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.showDividerLine(10, cn.drabevex.android.R.color.white);
        mTitleBar.setTitle(R.string.fanjian_read_mode);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        mSettingLayout = ViewFindUtils.findView(view, R.id.fanjian_read_setting_layout);
        // An empty listener makes the panel clickable, so taps on it are consumed by the panel and
        // do not reach the views behind it. The control and slider panels below use the same
        // trick.
        mSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mSettingLayout.setBackgroundColor(Color.parseColor(themeColor));

        mControlLayout = ViewFindUtils.findView(view, R.id.fanjian_read_control_layout);
        mControlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mControlLayout.setBackgroundColor(Color.WHITE);

        mSilderLayout = ViewFindUtils.findView(view, R.id.fanjian_read_silder_layout);
        mSilderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mSilderLayout.setBackgroundColor(Color.parseColor(themeColor));

        // The three conversion buttons and the settings button all get the same theme-colored
        // gradient background.
        ViewFindUtils.setBackground(view, R.id.fanjian_read_type_t2s, DrawableUtils.getRadiusGradientDrawable(activity, Color.parseColor(themeColor), true, 0));
        ViewFindUtils.setBackground(view, R.id.fanjian_read_type_exchange, DrawableUtils.getRadiusGradientDrawable(activity, Color.parseColor(themeColor), true, 0));
        ViewFindUtils.setBackground(view, R.id.fanjian_read_type_s2t, DrawableUtils.getRadiusGradientDrawable(activity, Color.parseColor(themeColor), true, 0));
        ViewFindUtils.setBackground(view, R.id.fanjian_read_setting, DrawableUtils.getRadiusGradientDrawable(activity, Color.parseColor(themeColor), true, 0));

        ViewFindUtils.setOnClickListener(view, R.id.fanjian_read_silder_chazi, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected there is no character to look up.
                if (TextUtils.isEmpty(selectText)) {
                    return;
                }
                // Splits the selection into one-character strings, so "漢字" gives ["漢", "字"]. The
                // detail screen opens on the first entry, receives its index as the string "0",
                // and gets the whole list as JSON.
                List<String> zi_list = new ArrayList<>();
                for (int i = 0; i < selectText.toCharArray().length; i++) {
                    zi_list.add(Character.toString(selectText.toCharArray()[i]));
                }
                startActivity(new Intent(activity, FanjianHanziDetailActivity.class).putExtra("zi", zi_list.get(0)).putExtra("zi_index", "0").putExtra("zi_list", GsonUtils.toJson(zi_list)));
            }
        });

        ViewFindUtils.setOnClickListener(view, R.id.fanjian_read_type_exchange, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three type buttons act as a radio group. Each click selects its own button,
                // deselects the other two, stores its type key and reloads the reader.
                ViewFindUtils.setSelected(FanjianReadTxtActivity.this.view, R.id.fanjian_read_type_exchange, true);
                ViewFindUtils.setSelected(FanjianReadTxtActivity.this.view, R.id.fanjian_read_type_s2t, false);
                ViewFindUtils.setSelected(FanjianReadTxtActivity.this.view, R.id.fanjian_read_type_t2s, false);
                // The stored key ("exchange", "s2t" or "t2s") is also what onInitData appends to
                // "fanjian_read_type_" to find which button to select.
                FanjianConvertUtils.setConvertType(activity, "exchange");
                if (mTxtReaderView != null) {
                    mTxtReaderView.Reload();
                }
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_read_type_s2t, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewFindUtils.setSelected(FanjianReadTxtActivity.this.view, R.id.fanjian_read_type_exchange, false);
                ViewFindUtils.setSelected(FanjianReadTxtActivity.this.view, R.id.fanjian_read_type_s2t, true);
                ViewFindUtils.setSelected(FanjianReadTxtActivity.this.view, R.id.fanjian_read_type_t2s, false);
                FanjianConvertUtils.setConvertType(activity, "s2t");
                if (mTxtReaderView != null) {
                    mTxtReaderView.Reload();
                }
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_read_type_t2s, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewFindUtils.setSelected(FanjianReadTxtActivity.this.view, R.id.fanjian_read_type_exchange, false);
                ViewFindUtils.setSelected(FanjianReadTxtActivity.this.view, R.id.fanjian_read_type_s2t, false);
                ViewFindUtils.setSelected(FanjianReadTxtActivity.this.view, R.id.fanjian_read_type_t2s, true);
                FanjianConvertUtils.setConvertType(activity, "t2s");
                if (mTxtReaderView != null) {
                    mTxtReaderView.Reload();
                }
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_read_setting, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the settings panel between raised (1) and lowered (-1). Other code
                // treats any value other than -1 as open, so the default 0 also counts as open.
                mSettingLayout.setTranslationZ(mSettingLayout.getTranslationZ() == 1f ? -1f : 1f);
            }
        });
        textsizeText = ViewFindUtils.findView(view, R.id.fanjian_read_text_size_tips);
        textSizeSeekBar = ViewFindUtils.findView(view, R.id.fanjian_read_text_size_seek_bar);
        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only programmatic progress changes are handled here, such as the setProgress
                // calls in updateTextViewStyle. While the user drags, nothing is saved until
                // onStopTrackingTouch runs.
                if (!fromUser) {
                    // Progress is an offset from 30, so progress 12 stores size 42.
                    // updateTextViewStyle subtracts 30 to restore the bar position.
                    int size = seekBar.getProgress() + 30;
                    FanjianReadUtils.setTextSize(activity, size);
                    updateTextViewStyle();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the size is saved, the panel label is refreshed, and the new size is
                // pushed straight into the reader view.
                int size = seekBar.getProgress() + 30;
                FanjianReadUtils.setTextSize(activity, size);
                updateTextViewStyle();
                if (mTxtReaderView != null) {
                    mTxtReaderView.setTextSize(size);
                }
            }
        });
        textSizeSeekBar.setOnClickListener(null);

        paragraphSpacingText = ViewFindUtils.findView(view, R.id.fanjian_read_paragraph_spacing_tips);
        paragraphSpacingSeekBar = ViewFindUtils.findView(view, R.id.fanjian_read_paragraph_spacing_seek_bar);
        paragraphSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    // Progress is the spacing in dp with no scaling, so progress 10 stores 10.
                    int paragraphSpacing = seekBar.getProgress();
                    FanjianReadUtils.setParagraphSpacing(activity, paragraphSpacing);
                    updateTextViewStyle();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int paragraphSpacing = seekBar.getProgress();
                FanjianReadUtils.setParagraphSpacing(activity, paragraphSpacing);
                updateTextViewStyle();
                // The stored value is in dp, but TxtConfig is given the dp2px result before the
                // reader reloads. At a density of 2, progress 10 becomes a 20 px margin.
                TxtConfig.Page_Paragraph_margin = DimenUtils.dp2px(activity, paragraphSpacing);
                if (mTxtReaderView != null) {
                    mTxtReaderView.Reload();
                }
            }
        });
        paragraphSpacingSeekBar.setOnClickListener(null);

        lineSpacingText = ViewFindUtils.findView(view, R.id.fanjian_read_line_spacing_tips);
        lineSpacingSeekBar = ViewFindUtils.findView(view, R.id.fanjian_read_line_spacing_seek_bar);
        lineSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    // Progress is stored in twentieths, so progress 30 stores 1.5.
                    // updateTextViewStyle multiplies by 20 to restore the bar position.
                    float lineSpacing = seekBar.getProgress() / 20f;
                    FanjianReadUtils.setLineSpacing(activity, lineSpacing);
                    updateTextViewStyle();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the spacing is saved and the panel label is refreshed. This handler
                // makes no call on the reader view.
                float lineSpacing = seekBar.getProgress() / 20f;
                FanjianReadUtils.setLineSpacing(activity, lineSpacing);
                updateTextViewStyle();
            }
        });
        lineSpacingSeekBar.setOnClickListener(null);

        letterSpacingText = ViewFindUtils.findView(view, R.id.fanjian_read_letter_spacing_tips);
        letterSpacingSeekBar = ViewFindUtils.findView(view, R.id.fanjian_read_letter_spacing_seek_bar);
        letterSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    // Uses the same twentieths scale as line spacing, so progress 4 stores 0.2.
                    float spacing = seekBar.getProgress() / 20f;
                    FanjianReadUtils.setLetterSpacing(activity, spacing);
                    updateTextViewStyle();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves the spacing and refreshes the panel only. Like the line-spacing bar, it
                // makes no reader call.
                float spacing = seekBar.getProgress() / 20f;
                FanjianReadUtils.setLetterSpacing(activity, spacing);
                updateTextViewStyle();
            }
        });
        letterSpacingSeekBar.setOnClickListener(null);

        textColorText = ViewFindUtils.findView(view, R.id.fanjian_read_text_color_textview);
        textColorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a color picker. On confirm, the hex code is saved, the swatch is
                // refreshed, and the reader is restyled.
                EasyColorPickDialogFragment.newInstance()
                        .positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyColorPickDialogFragment.OnColorSelectListener() {
                            @Override
                            public void onColorSelected(EasyColorPickDialogFragment dialogFragment, String colorCode, int color) {
                                FanjianReadUtils.setTextColor(activity, colorCode);
                                updateTextViewStyle();
                                if (mTxtReaderView != null) {
                                    // The background is read back from preferences, so the reader
                                    // always receives both colors together.
                                    mTxtReaderView.setStyle(Color.parseColor(FanjianReadUtils.getBgColor(activity)), Color.parseColor(colorCode));
                                }
                            }
                        })
                        .negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
                        .show(activity);
            }
        });
        bgColorText = ViewFindUtils.findView(view, R.id.fanjian_read_bg_color_textview);
        bgColorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Background color is only for VIP users, or while the store review is running
                if (!UserBaseUtils.isVip(activity) && !EasyPreferences.isStoreVerify(activity)) {
                    // This path only shows the unlock prompt and returns, leaving the stored
                    // background unchanged.
                    AdPlusUtils.showFreeForFunction(activity);
                    return;
                }
                // Uses the same picker flow as the text color, but stores the background and pairs
                // it with the stored text color.
                EasyColorPickDialogFragment.newInstance()
                        .positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyColorPickDialogFragment.OnColorSelectListener() {
                            @Override
                            public void onColorSelected(EasyColorPickDialogFragment dialogFragment, String colorCode, int color) {
                                FanjianReadUtils.setBgColor(activity, colorCode);
                                updateTextViewStyle();
                                if (mTxtReaderView != null) {
                                    mTxtReaderView.setStyle(Color.parseColor(colorCode), Color.parseColor(FanjianReadUtils.getTextColor(activity)));
                                }
                            }
                        })
                        .negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
                        .show(activity);
            }
        });
        alignRightSwitch = ViewFindUtils.findView(view, R.id.fanjian_read_align_right_switch);
        alignRightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Non-VIP users get the switch reverted and an unlock prompt
                if (!UserBaseUtils.isVip(activity) && !EasyPreferences.isStoreVerify(activity)) {
                    // Calling setChecked inside this callback flips the switch back.
                    // CompoundButton does not re-notify its listener while it is already
                    // broadcasting, so this does not loop.
                    alignRightSwitch.setChecked(!isChecked);
                    AdPlusUtils.showFreeForFunction(activity);
                    return;
                }
                // Only the preference and the panel are updated here. The reader view is not
                // called.
                FanjianReadUtils.setAlignRight(activity, isChecked);
                updateTextViewStyle();
            }
        });
        // titlebarState starts at 0, so both calls take effect. The first raises the title and
        // control panels with theme-colored bars, and the second lowers them, leaving reading
        // state 1.
        refreshTitleBar(2);
        refreshTitleBar(1);
    }

    @Override
    public void onInitData() {
        // Builds the button id from the stored type key, so "t2s" selects fanjian_read_type_t2s.
        ViewFindUtils.setSelected(view, ResourceUtils.getId(activity, "fanjian_read_type_" + FanjianConvertUtils.getConvertType(activity)), true);
        // Syncs the settings widgets with stored preferences before the reader is configured.
        updateTextViewStyle();

        // TxtConfig is set up before loadTxtFile runs. Vertical paging and special-character
        // display are switched off, top padding is set to the status bar height, and the paragraph
        // margin is converted from the stored dp value.
        TxtConfig.saveIsOnVerticalPageMode(activity, false);
        TxtConfig.saveIsShowSpecialChar(activity, false);
        TxtConfig.Page_PaddingTop = StatusBarUtils.getStatusBarHeight(activity);
        TxtConfig.Page_Paragraph_margin = DimenUtils.dp2px(activity, FanjianReadUtils.getParagraphSpacing(activity));
        // Size and colors come from the same preferences the settings panel edits. The color
        // strings go through Color.parseColor.
        mTxtReaderView.setTextSize(FanjianReadUtils.getTextSize(activity));
        mTxtReaderView.setStyle(Color.parseColor(FanjianReadUtils.getBgColor(activity)), Color.parseColor(FanjianReadUtils.getTextColor(activity)));
        // The load callbacks only log, so a failed load leaves the activity open.
        mTxtReaderView.loadTxtFile(filePath, new ILoadListener() {
            @Override
            public void onSuccess() {
                LogUtils.e("onSuccess");
            }

            @Override
            public void onFail(TxtMsg txtMsg) {
                LogUtils.e("onFail" + txtMsg);
            }

            @Override
            public void onMessage(String s) {
                LogUtils.e("onMessage" + s);
            }
        });
    }

    /**
     * Applies one of three overlay layouts. Each branch runs only when the requested state differs
     * from the current one, so repeated calls do nothing, and values other than 1, 2 or 3 change
     * nothing. Every branch lowers the settings panel. State 1 lowers every panel, makes the
     * status bar transparent and gives the navigation bar a fixed light color. State 2 raises the
     * title and control panels and uses the theme color for both bars. State 3 raises only the
     * selection toolbar.
     */
    public void refreshTitleBar(int titlebarState) {
        if (titlebarState == 1 && this.titlebarState != 1) {
            this.titlebarState = titlebarState;
            titleLayout.setTranslationZ(-1f);
            mControlLayout.setTranslationZ(-1f);
            mSettingLayout.setTranslationZ(-1f);
            mSilderLayout.setTranslationZ(-1f);
            setStatusBar(Color.TRANSPARENT, null);
            setNavigationBar(Color.parseColor("#ffffd2"), ViewFindUtils.findView(view, R.id.fanjian_read_control_layout), null);
        }
        if (titlebarState == 2 && this.titlebarState != 2) {
            this.titlebarState = titlebarState;
            titleLayout.setTranslationZ(1f);
            mControlLayout.setTranslationZ(1f);
            mSettingLayout.setTranslationZ(-1f);
            mSilderLayout.setTranslationZ(-1f);
            setStatusBar(Color.parseColor(themeColor), null);
            setNavigationBar(Color.parseColor(themeColor), ViewFindUtils.findView(view, R.id.fanjian_read_control_layout), null);
        }
        if (titlebarState == 3 && this.titlebarState != 3) {
            this.titlebarState = titlebarState;
            titleLayout.setTranslationZ(-1f);
            mControlLayout.setTranslationZ(-1f);
            mSettingLayout.setTranslationZ(-1f);
            mSilderLayout.setTranslationZ(1f);
            setStatusBar(Color.TRANSPARENT, null);
            setNavigationBar(Color.parseColor(themeColor), ViewFindUtils.findView(view, R.id.fanjian_read_control_layout), null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back unwinds one layer per press. It closes an open settings panel first, then hidden
        // controls (state 2 to 1), then selection mode. Only in reading state 1 does it reach the
        // closing steps.
        if (mSettingLayout.getTranslationZ() != -1f) {
            mSettingLayout.setTranslationZ(-1f);
            return;
        }
        if (titlebarState == 2) {
            refreshTitleBar(1);
            return;
        }
        if (titlebarState == 3) {
            if (mTxtReaderView != null) {
                // Leaving selection mode puts the reader back in Normal mode and invalidates it.
                // If the reader view is null, the method still returns and the state stays at 3.
                mTxtReaderView.setCurrentMode(TxtReaderBaseView.Mode.Normal);
                mTxtReaderView.invalidate();
                selectText = "";
                refreshTitleBar(1);
            }
            return;
        }
        if (mTxtReaderView != null) {
            // Reading progress is saved before the reader context is cleared and the view
            // destroyed. Only after that does control pass to the inherited back handling.
            mTxtReaderView.saveCurrentProgress();
            mTxtReaderView.getTxtReaderContext().Clear();
            mTxtReaderView.onDestroy();
        }
        super.onBackPressed();
    }

    /**
     * Reads every style preference and writes it onto the panel widgets. Each setProgress uses the
     * inverse of its bar's listener formula: size 42 gives progress 12, and line spacing 1.5 gives
     * 30. A programmatic change that fires onProgressChanged therefore stores the same value
     * again.
     */
    public void updateTextViewStyle() {
        bgColorText.setBackgroundColor(Color.parseColor(FanjianReadUtils.getBgColor(activity)));
        textColorText.setBackgroundColor(Color.parseColor(FanjianReadUtils.getTextColor(activity)));
        textsizeText.setText(getString(R.string.fanjian_read_text_size) + "(" + FanjianReadUtils.getTextSize(activity) + ")");
        textSizeSeekBar.setProgress(FanjianReadUtils.getTextSize(activity) - 30);
        // The label shows the paragraph spacing in pixels, while the bar position is the raw dp
        // value.
        paragraphSpacingText.setText(getString(R.string.fanjian_read_paragraph_spacing) + "(" + DimenUtils.dp2px(activity, FanjianReadUtils.getParagraphSpacing(activity)) + ")");
        paragraphSpacingSeekBar.setProgress(FanjianReadUtils.getParagraphSpacing(activity));
        lineSpacingText.setText(getString(R.string.fanjian_read_line_spacing) + "(" + FanjianReadUtils.getLineSpacing(activity) + ")");
        // The int cast truncates, so a stored spacing off the twentieths grid, such as 0.33, maps
        // to progress 6.
        lineSpacingSeekBar.setProgress((int) (FanjianReadUtils.getLineSpacing(activity) * 20));
        letterSpacingText.setText(getString(R.string.fanjian_read_letter_spacing) + "(" + FanjianReadUtils.getLetterSpacing(activity) + ")");
        letterSpacingSeekBar.setProgress((int) (FanjianReadUtils.getLetterSpacing(activity) * 20));
        // setChecked here can fire the align switch listener when the stored value differs from
        // the current switch state.
        alignRightSwitch.setChecked(FanjianReadUtils.getAlignRight(activity));
    }
}
