/*
 * Shows a text file as horizontally swiped pages, each passed through
 * FanjianTranslateUtils.translate with the stored convert type when it is drawn, and offers a
 * settings panel for the type style. onCreate opens the file read-only and wires the page list and
 * every control. onInitData then pages the whole file through loadAllPages, whose result replaces
 * the adapter's list. Each style change is stored through FanjianReadUtils and applied by
 * updateTextViewStyle to outputText, the view handed to readNextPage; most changes then rebuild
 * all pages. titlebarState and the panels' translationZ values decide whether the bars show and
 * whether pages can be swiped.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.adplus.AdPlusUtils;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.fanjianconvert.util.FanjianConvertUtils;
import cn.drabevex.dict.fanjianconvert.util.FanjianReadUtils;
import cn.drabevex.dict.fanjianconvert.util.FanjianTranslateUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyColorPickDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.character.TypeFaceUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FanjianReadActivity extends EasyActivity {

    /**
     * Comes from the "filePath" intent extra; onCreate finishes the activity when it is empty or
     * names no existing file.
     */
    private String filePath;
    /**
     * Opened read-only in onCreate and read by every paging job. It stays null if opening throws
     * FileNotFoundException, and onDestroy closes it.
     */
    private RandomAccessFile raf;
    /**
     * File size in bytes, used as the divisor for each page's progress percentage; it keeps -1
     * unless the file opened.
     */
    private long fileLength = -1;

    private ViewGroup titleLayout;
    private LinearLayout mControlLayout;
    private TitleBar mTitleBar;
    private LinearLayout mSettingLayout;
    private RecyclerView mRecyclerView;
    /**
     * Passed to FanjianReadUtils.readNextPage while paging. updateTextViewStyle gives it the same
     * stored style as the page views, so it is measured in the style that is drawn.
     */
    private TextView outputText;
    private TextView textsizeText;
    private SeekBar textSizeSeekBar;
    private TextView paragraphSpacingText;
    private SeekBar paragraphSpacingSeekBar;
    private TextView lineSpacingText;
    private SeekBar lineSpacingSeekBar;
    private TextView letterSpacingText;
    private SeekBar letterSpacingSeekBar;
    private TextView textColorText;
    private TextView bgColorText;
    private SwitchCompat alignRightSwitch;
    
    private CommonAdapter<FanjianReadPage> mAdapter;
    /** The paging jobs, dropped when the activity is destroyed. */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * 0 until the first refreshTitleBar call, then 1 with the bars lowered and pages swipeable, or
     * 2 with the bars raised and swiping blocked.
     */
    private int titlebarState;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = BundleUtils.getExtra(getIntent(), "filePath", "");
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            finish();
            return;
        }
        try {
            raf = new RandomAccessFile(new File(filePath), "r");
            fileLength = new File(filePath).length();
        } catch (FileNotFoundException e) {
        }

        setContentView(R.layout.fanjian_read_activity);

        mRecyclerView = ViewFindUtils.findView(view, R.id.fanjian_read_recyclerView);
        // PagerSnapHelper refuses to attach when a fling listener is already set, so any existing
        // one is cleared first.
        mRecyclerView.setOnFlingListener(null);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                // Page swiping is off while state is 2, the state in which the title and control
                // bars are raised.
                return titlebarState != 2;
            }
        });
        new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
        (mAdapter = new CommonAdapter<FanjianReadPage>(activity, R.layout.fanjian_read_text_item) {
            @Override
            public void convert(ViewHolder holder, FanjianReadPage item, int position) {
                if (item != null) {
                    // 当前页/总进度
                    holder.setText(R.id.fanjian_read_text_item_page, String.format(Locale.CHINA, "%.2f", item.getStart() * 100F / fileLength) + "%", TypeFaceUtils.createFromAsset(activity));
                    TextView contentTextView = (TextView) holder.findView(R.id.fanjian_read_text_item_content);
                    // Each bind restyles the page from the stored settings, so
                    // notifyDataSetChanged is enough to show a new colour or convert type.
                    // updateTextViewStyle also resyncs the settings controls on every bind.
                    updateTextViewStyle(contentTextView);
                    contentTextView.setTypeface(TypeFaceUtils.createFromAsset(activity));
                    // Translation happens on every bind with the current convert type; the pages
                    // keep the text exactly as read from the file.
                    contentTextView.setText(FanjianTranslateUtils.translate(activity, item.getContent(), FanjianConvertUtils.getConvertType(activity), "", false));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap first closes the settings panel if it is raised. Only when it
                            // is already closed does the tap switch the bars between states 1 and
                            // 2.
                            if (mSettingLayout.getTranslationZ() != -1) {
                                mSettingLayout.setTranslationZ(-1);
                                return;
                            }
                            refreshTitleBar(titlebarState == 1 ? 2 : 1);
                        }
                    });
                }
            }
        }).setCheckRepeat(false);
        mRecyclerView.setAdapter(mAdapter);

        titleLayout = ViewFindUtils.findView(view, R.id.title_layout);
        titleLayout.setBackgroundColor(Color.parseColor(themeColor));
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.showDividerLine(10, cn.drabevex.android.R.color.white);
        mTitleBar.setTitle(R.string.fanjian_read_mode);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        mSettingLayout = ViewFindUtils.findView(view, R.id.fanjian_read_setting_layout);
        mSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 屏蔽设置layout的一些事件
            }
        });
        mSettingLayout.setBackgroundColor(Color.parseColor(themeColor));
        mControlLayout = ViewFindUtils.findView(view, R.id.fanjian_read_control_layout);
        // The empty listener makes the control bar take taps itself, so they don't fall through to
        // the page below.
        mControlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mControlLayout.setBackgroundColor(Color.WHITE);
        ViewFindUtils.setBackground(view, R.id.fanjian_read_type_t2s, DrawableUtils.getRadiusGradientDrawable(activity, Color.parseColor(themeColor), true, 0));
        ViewFindUtils.setBackground(view, R.id.fanjian_read_type_exchange, DrawableUtils.getRadiusGradientDrawable(activity, Color.parseColor(themeColor), true, 0));
        ViewFindUtils.setBackground(view, R.id.fanjian_read_type_s2t, DrawableUtils.getRadiusGradientDrawable(activity, Color.parseColor(themeColor), true, 0));
        ViewFindUtils.setBackground(view, R.id.fanjian_read_setting, DrawableUtils.getRadiusGradientDrawable(activity, Color.parseColor(themeColor), true, 0));

        ViewFindUtils.setOnClickListener(view, R.id.fanjian_read_type_exchange, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three type buttons act as one choice: exactly one is selected and its type
                // is stored. Rebinding re-translates the visible pages, and the page bounds are
                // not rebuilt.
                ViewFindUtils.setSelected(view, R.id.fanjian_read_type_exchange, true);
                ViewFindUtils.setSelected(view, R.id.fanjian_read_type_s2t, false);
                ViewFindUtils.setSelected(view, R.id.fanjian_read_type_t2s, false);
                FanjianConvertUtils.setConvertType(activity, "exchange");
                mAdapter.notifyDataSetChanged();
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_read_type_s2t, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewFindUtils.setSelected(view, R.id.fanjian_read_type_exchange, false);
                ViewFindUtils.setSelected(view, R.id.fanjian_read_type_s2t, true);
                ViewFindUtils.setSelected(view, R.id.fanjian_read_type_t2s, false);
                FanjianConvertUtils.setConvertType(activity, "s2t");
                mAdapter.notifyDataSetChanged();
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_read_type_t2s, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewFindUtils.setSelected(view, R.id.fanjian_read_type_exchange, false);
                ViewFindUtils.setSelected(view, R.id.fanjian_read_type_s2t, false);
                ViewFindUtils.setSelected(view, R.id.fanjian_read_type_t2s, true);
                FanjianConvertUtils.setConvertType(activity, "t2s");
                mAdapter.notifyDataSetChanged();
            }
        });

        ViewFindUtils.setOnClickListener(view, R.id.fanjian_read_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // translationZ is the panel's open flag: 1 means open and -1 means closed.
                // refreshTitleBar has already set it to -1 before any tap can reach this.
                mSettingLayout.setTranslationZ(mSettingLayout.getTranslationZ() == 1 ? -1 : 1);
            }
        });

        outputText = ViewFindUtils.findView(view, R.id.fanjian_read_output);
        outputText.setMovementMethod(new LinkMovementMethod());
        outputText.setHighlightColor(Color.parseColor("#ffa0a0"));
        textsizeText = ViewFindUtils.findView(view, R.id.fanjian_read_text_size_tips);
        textSizeSeekBar = ViewFindUtils.findView(view, R.id.fanjian_read_text_size_seek_bar);
        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only programmatic changes, which come from setProgress in updateTextViewStyle,
                // are stored here; drags are stored once, on release. The value stored equals the
                // one just set, so the nested updateTextViewStyle sets the same progress.
                // ProgressBar does not report an unchanged value, so the chain stops there.
                if (!fromUser) {
                    // Text size in px is progress plus 30: progress 12 gives 42.
                    // updateTextViewStyle subtracts 30 to go back.
                    int progered = seekBar.getProgress() + 30;
                    FanjianReadUtils.setTextSize(activity, progered);
                    updateTextViewStyle(outputText);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progered = seekBar.getProgress() + 30;
                FanjianReadUtils.setTextSize(activity, progered);
                updateTextViewStyle(outputText);
                // A new size changes how much text fits on a page, so every page is rebuilt and
                // the result replaces the adapter's list.
                loadAllPages(new Consumer<List<FanjianReadPage>>() {
                    @Override
                    public void accept(List<FanjianReadPage> fanjianReadPages) throws Throwable {
                        mAdapter.setItems(fanjianReadPages);
                    }
                });
            }
        });
        textSizeSeekBar.setOnClickListener(null);

        paragraphSpacingText = ViewFindUtils.findView(view, R.id.fanjian_read_paragraph_spacing_tips);
        paragraphSpacingSeekBar = ViewFindUtils.findView(view, R.id.fanjian_read_paragraph_spacing_seek_bar);
        paragraphSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    int progered = seekBar.getProgress();
                    FanjianReadUtils.setParagraphSpacing(activity, progered);
                    updateTextViewStyle(outputText);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Paragraph spacing is stored as the raw progress. On release it is only stored
                // and applied to outputText; the pages are not rebuilt here.
                int progered = seekBar.getProgress();
                FanjianReadUtils.setParagraphSpacing(activity, progered);
                updateTextViewStyle(outputText);
            }
        });
        paragraphSpacingSeekBar.setOnClickListener(null);

        lineSpacingText = ViewFindUtils.findView(view, R.id.fanjian_read_line_spacing_tips);
        lineSpacingSeekBar = ViewFindUtils.findView(view, R.id.fanjian_read_line_spacing_seek_bar);
        lineSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    // Line spacing is progress over 20: progress 6 gives 0.3, which
                    // updateTextViewStyle applies as a 1.3 multiplier.
                    float progered = seekBar.getProgress() / 20F;
                    FanjianReadUtils.setLineSpacing(activity, progered);
                    updateTextViewStyle(outputText);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progered = seekBar.getProgress() / 20F;
                FanjianReadUtils.setLineSpacing(activity, progered);
                updateTextViewStyle(outputText);
                loadAllPages(new Consumer<List<FanjianReadPage>>() {
                    @Override
                    public void accept(List<FanjianReadPage> fanjianReadPages) throws Throwable {
                        mAdapter.setItems(fanjianReadPages);
                    }
                });
            }
        });
        lineSpacingSeekBar.setOnClickListener(null);

        letterSpacingText = ViewFindUtils.findView(view, R.id.fanjian_read_letter_spacing_tips);
        letterSpacingSeekBar = ViewFindUtils.findView(view, R.id.fanjian_read_letter_spacing_seek_bar);
        letterSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    // Letter spacing is progress over 20, in ems: progress 2 gives 0.1 em.
                    float progered = seekBar.getProgress() / 20F;
                    FanjianReadUtils.setLetterSpacing(activity, progered);
                    updateTextViewStyle(outputText);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progered = seekBar.getProgress() / 20F;
                FanjianReadUtils.setLetterSpacing(activity, progered);
                updateTextViewStyle(outputText);
                loadAllPages(new Consumer<List<FanjianReadPage>>() {
                    @Override
                    public void accept(List<FanjianReadPage> fanjianReadPages) throws Throwable {
                        mAdapter.setItems(fanjianReadPages);
                    }
                });
            }
        });
        letterSpacingSeekBar.setOnClickListener(null);

        textColorText = ViewFindUtils.findView(view, R.id.fanjian_read_text_color_textview);
        textColorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyColorPickDialogFragment.newInstance().positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyColorPickDialogFragment.OnColorSelectListener() {
                            @Override
                            public void onColorSelected(EasyColorPickDialogFragment dialogFragment, String color, int index) {
                                // The chosen colour string is stored, outputText is restyled, and
                                // all pages are rebuilt and replace the list.
                                FanjianReadUtils.setTextColor(activity, color);
                                updateTextViewStyle(outputText);
                                loadAllPages(new Consumer<List<FanjianReadPage>>() {
                                    @Override
                                    public void accept(List<FanjianReadPage> fanjianReadPages) throws Throwable {
                                        mAdapter.setItems(fanjianReadPages);
                                    }
                                });
                            }
                        })
                        .negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
                        .show(activity);
            }
        });
        bgColorText = ViewFindUtils.findView(view, R.id.fanjian_read_bg_color_textview);
        bgColorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Background colour is open only to VIP users or when
                // EasyPreferences.isStoreVerify is true. Otherwise AdPlusUtils.showFreeForFunction
                // runs and no picker opens.
                if (!UserBaseUtils.isVip(activity) && !EasyPreferences.isStoreVerify(activity)) {
                    AdPlusUtils.showFreeForFunction(activity);
                    return;
                }
                EasyColorPickDialogFragment.newInstance().positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyColorPickDialogFragment.OnColorSelectListener() {
                            @Override
                            public void onColorSelected(EasyColorPickDialogFragment dialogFragment, String color, int index) {
                                FanjianReadUtils.setBgColor(activity, color);
                                updateTextViewStyle(outputText);
                                loadAllPages(new Consumer<List<FanjianReadPage>>() {
                                    @Override
                                    public void accept(List<FanjianReadPage> fanjianReadPages) throws Throwable {
                                        mAdapter.setItems(fanjianReadPages);
                                    }
                                });
                            }
                        })
                        .negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
                        .show(activity);
            }
        });
        alignRightSwitch = ViewFindUtils.findView(view, R.id.fanjian_read_align_right_switch);
        alignRightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the same gate as the background colour. When it fails, the switch is set
                // back to the opposite of isChecked before the prompt, and nothing is stored.
                if (!UserBaseUtils.isVip(activity) && !EasyPreferences.isStoreVerify(activity)) {
                    alignRightSwitch.setChecked(!isChecked);
                    AdPlusUtils.showFreeForFunction(activity);
                    return;
                }
                FanjianReadUtils.setAlignRight(activity, isChecked);
                updateTextViewStyle(outputText);
                loadAllPages(new Consumer<List<FanjianReadPage>>() {
                    @Override
                    public void accept(List<FanjianReadPage> fanjianReadPages) throws Throwable {
                        mAdapter.setItems(fanjianReadPages);
                    }
                });
            }
        });

        // titlebarState is still 0 here, so this call always applies state 1.
        refreshTitleBar(1);
    }

    @Override
    public void onInitData() {
        // The view id is built from the stored convert type, so "s2t" selects
        // fanjian_read_type_s2t. This needs the stored type to be one of the three button
        // suffixes.
        ViewFindUtils.setSelected(view, ResourceUtils.getId(activity, "fanjian_read_type_" + FanjianConvertUtils.getConvertType(activity)), true);
        // The measuring view must carry the stored style before the first paging job reads it.
        updateTextViewStyle(outputText);
        loadAllPages(new Consumer<List<FanjianReadPage>>() {
            @Override
            public void accept(List<FanjianReadPage> fanjianReadPages) throws Throwable {
                mAdapter.setItems(fanjianReadPages);
            }
        });
    }

    /**
     * A loading dialog is shown while the whole file is paged on the single scheduler, so jobs
     * take the file and the measuring view one at a time, in the order they were started, and the
     * newest result comes last. The result is delivered on the main thread. The dialog is
     * dismissed before onNext runs, and also on error, in which case onNext is not called.
     */
    public void loadAllPages(Consumer<List<FanjianReadPage>> onNext) {
        LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.loading).show(activity);
        disposables.add(Observable.just("").map(new Function<String, List<FanjianReadPage>>() {
            @Override
            public List<FanjianReadPage> apply(String s) throws Throwable {
                List<FanjianReadPage> result = new ArrayList<>();
                boolean fileEnd = false;
                // On the first call both bounds are -1; each later call gets the start and end of
                // the page before it.
                long start = -1;
                long end = -1;
                while (!fileEnd) {
                    FanjianReadPage readPage = FanjianReadUtils.readNextPage(raf, outputText, start, end);
                    // A null page ends the loop and adds nothing, so a null on the very first call
                    // yields an empty list.
                    if (readPage == null) {
                        fileEnd = true;
                        continue;
                    }
                    // A page flagged as the file end is still added, and then it stops the loop.
                    fileEnd = readPage.isFileEnd();
                    start = readPage.getStart();
                    end = readPage.getEnd();
                    result.add(readPage);
                }
                return result;
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<FanjianReadPage>>() {
                    @Override
                    public void accept(List<FanjianReadPage> fanjianReadPages) throws Throwable {
                        LoadingDialogFragment.dismissCurrent(activity);
                    }
                })
                .subscribe(onNext, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LoadingDialogFragment.dismissCurrent(activity);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing drops pending deliveries, so no result reaches the adapter after destruction.
        // The file is closed after that.
        disposables.dispose();
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
            }
        }
    }
    
    /**
     * Moves the bars between two states and does nothing when status is not 1 or 2, or already
     * equals titlebarState. State 1 lowers the title, control and settings panels to translationZ
     * -1, colours the status bar with the theme and uses a light navigation bar colour. State 2
     * raises the title and control bars to 1 and keeps settings closed. It also makes the status
     * bar transparent and gives the navigation bar the theme colour.
     */
    public void refreshTitleBar(int status) {
        if (status == 1 && titlebarState != 1) {
            titlebarState = status;
            titleLayout.setTranslationZ(-1);
            mControlLayout.setTranslationZ(-1);
            mSettingLayout.setTranslationZ(-1);
            setStatusBar(Color.parseColor(themeColor), null);
            // 修改导航状态栏颜色
            setNavigationBar(Color.parseColor("#ffffd2"), ViewFindUtils.findView(view, R.id.fanjian_read_control_layout), null);
        }
        if (status == 2 && titlebarState != 2) {
            titlebarState = status;
            titleLayout.setTranslationZ(1);
            mControlLayout.setTranslationZ(1);
            mSettingLayout.setTranslationZ(-1);
            setStatusBar(Color.TRANSPARENT, null);
            // 修改导航状态栏颜色
            setNavigationBar(Color.parseColor(themeColor), ViewFindUtils.findView(view, R.id.fanjian_read_control_layout), null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open settings panel first; only a second press leaves the activity.
        if (mSettingLayout.getTranslationZ() != -1) {
            mSettingLayout.setTranslationZ(-1);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Applies the stored style to textView, then sets the colour swatches, labels, seek bars and
     * switch to the stored values. When setProgress changes a bar, its listener runs the !fromUser
     * branch, which restyles outputText whatever view was passed in. setChecked likewise runs the
     * switch listener when the state differs.
     */
    public void updateTextViewStyle(TextView textView) {
        textView.setBackgroundColor(Color.parseColor(FanjianReadUtils.getBgColor(activity)));
        textView.setTextColor(Color.parseColor(FanjianReadUtils.getTextColor(activity)));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FanjianReadUtils.getTextSize(activity));
        // Adds nothing and multiplies by the stored value plus one, so a stored 0 gives normal
        // spacing and 0.3 gives 1.3.
        textView.setLineSpacing(0, FanjianReadUtils.getLineSpacing(activity) + 1);
        textView.setLetterSpacing(FanjianReadUtils.getLetterSpacing(activity));
        textView.setGravity(FanjianReadUtils.getAlignRight(activity) ? Gravity.RIGHT : Gravity.LEFT);
        // The swatches show the stored colours themselves, so they stay current after a pick.
        bgColorText.setBackgroundColor(Color.parseColor(FanjianReadUtils.getBgColor(activity)));
        textColorText.setBackgroundColor(Color.parseColor(FanjianReadUtils.getTextColor(activity)));

        textsizeText.setText(getString(R.string.fanjian_read_text_size) + "(" + FanjianReadUtils.getTextSize(activity) + ")");
        textSizeSeekBar.setProgress(FanjianReadUtils.getTextSize(activity) - 30);
        // The label shows the stored paragraph spacing converted from dp to px, while the bar's
        // progress is the raw stored value.
        paragraphSpacingText.setText(getString(R.string.fanjian_read_paragraph_spacing) + "(" + DimenUtils.dp2px(activity, FanjianReadUtils.getParagraphSpacing(activity)) + ")");
        paragraphSpacingSeekBar.setProgress(FanjianReadUtils.getParagraphSpacing(activity));
        lineSpacingText.setText(getString(R.string.fanjian_read_line_spacing) + "(" + FanjianReadUtils.getLineSpacing(activity) + ")");
        // The cast truncates, so a product just under a whole number drops to the step below; 0.3
        // stored maps back to progress 6.
        lineSpacingSeekBar.setProgress((int) (FanjianReadUtils.getLineSpacing(activity) * 20));
        letterSpacingText.setText(getString(R.string.fanjian_read_letter_spacing) + "(" + FanjianReadUtils.getLetterSpacing(activity) + ")");
        letterSpacingSeekBar.setProgress((int) (FanjianReadUtils.getLetterSpacing(activity) * 20));
        alignRightSwitch.setChecked(FanjianReadUtils.getAlignRight(activity));
    }
}
