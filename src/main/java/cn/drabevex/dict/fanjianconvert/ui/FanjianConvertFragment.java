/*
 * Converts a chosen text file line by line with the stored simplified/traditional mode and writes
 * the result next to it under a new name. A pick in either file picker lands in onActivityResult,
 * which sets the input path, the output directory and a suggested file name. The convert button
 * checks these, then runs the conversion on an io thread. Each translated line goes to a temp file
 * in the cache, which is copied to the destination at the end. Byte-count progress flows back to
 * the main thread, and the value equal to the file length ends the run, opens a result dialog and
 * records the output in history.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.fanjianconvert.util.FanjianConvertUtils;
import cn.drabevex.dict.fanjianconvert.util.FanjianHistoryUtils;
import cn.drabevex.dict.fanjianconvert.util.FanjianTranslateUtils;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.ui.EasyFileChooseActivity;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.file.FileUtil;
import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class FanjianConvertFragment extends EasyFragment implements View.OnClickListener {

    /**
     * Both pickers use this code, and onActivityResult tells their answers apart by a "path" extra
     * versus a data URI.
     */
    private static final int REQUEST_CODE_CHOOSE_FILE = 1000;

    /**
     * Set only in onActivityResult. While it is empty, the convert button just shows a hint.
     */
    private String inputFilePath;
    /**
     * The input's parent directory, or public Downloads when the input lies under the app's
     * files/tmp path. The output file is written here.
     */
    private String outputDirectoryPath;

    private EditText outputFileNameEdit;
    private ProgressBar progressBar;
    private TextView progressBarText;
    /**
     * True from the start of a run until the completion or error callback, so taps on the button
     * during a run are ignored.
     */
    private boolean isConverting;
    /** The running conversion, dropped when the fragment is destroyed. */
    private Disposable disposable;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanjian_convert_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        outputFileNameEdit = ViewFindUtils.findView(view, R.id.fanjian_convert_output_file_name);
        progressBar = ViewFindUtils.findView(view, R.id.fanjian_convert_progressbar);
        progressBarText = ViewFindUtils.findView(view, R.id.fanjian_convert_progressbar_text);

        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.fanjian_home_convert);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));

        ViewFindUtils.setText(view, R.id.fanjian_convert_output_mode, FanjianConvertUtils.getConvertTypeText(activity));
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_convert_input_file_path, this);
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_convert_input_file_choose, this);
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_convert_output_mode, this);
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_convert_button, this);

        // The output location follows the input file, so the output chooser stays hidden.
        ViewFindUtils.setVisible(view, R.id.fanjian_convert_output_file_choose, false);
        activity.setNavigationBar(Color.WHITE, null, null);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        new AdPlus().vipGet(true).loadBannerAd(activity, ViewFindUtils.findView(view, R.id.fanjian_convert_ad_layout), null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fanjian_convert_input_file_path) {
            // Both branches send their answer to onActivityResult, which reads either a "path"
            // extra or a data URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("text/plain"), REQUEST_CODE_CHOOSE_FILE);
            } else {
                activity.startActivityForResult(new Intent(activity, EasyFileChooseActivity.class), REQUEST_CODE_CHOOSE_FILE);
            }
        }

        // Same picker launch as tapping the path field.
        if (v.getId() == R.id.fanjian_convert_input_file_choose) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("text/plain"), REQUEST_CODE_CHOOSE_FILE);
            } else {
                activity.startActivityForResult(new Intent(activity, EasyFileChooseActivity.class), REQUEST_CODE_CHOOSE_FILE);
            }
        }

        if (v.getId() == R.id.fanjian_convert_output_mode) {
            // The order of these labels must match the index mapping in the callback: 0 exchange,
            // 1 s2t, 2 t2s.
            String[] items = new String[]{activity.getString(R.string.fanjian_convert_mode_exchange), activity.getString(R.string.fanjian_convert_mode_s2t), activity.getString(R.string.fanjian_convert_mode_t2s)};
            EasyAlertDialogFragment.newInstance().title(R.string.fanjian_convert_output_mode).items(items, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialogFragment, int which) {
                    if (which == 0) {
                        FanjianConvertUtils.setConvertType(activity, "exchange");
                    } else if (which == 1) {
                        FanjianConvertUtils.setConvertType(activity, "s2t");
                    } else if (which == 2) {
                        FanjianConvertUtils.setConvertType(activity, "t2s");
                    }
                    // Refreshes the label from the stored type, so it shows what was actually
                    // saved.
                    ViewFindUtils.setText(view, R.id.fanjian_convert_output_mode, FanjianConvertUtils.getConvertTypeText(activity));
                }
            }).show(activity);
        }

        if (v.getId() == R.id.fanjian_convert_button) {
            if (TextUtils.isEmpty(inputFilePath)) {
                ToastUtils.show(activity, R.string.fanjian_convert_input_file_path_hint);
                return;
            }
            if (TextUtils.isEmpty(outputFileNameEdit.getText())) {
                ToastUtils.show(activity, R.string.fanjian_convert_output_file_name_is_empty);
                return;
            }
            // A missing input file stops silently.
            if (!(new File(inputFilePath)).exists()) {
                return;
            }
            // An empty file stops here too. Its length of 0 would otherwise be a divisor in the
            // percent math below.
            if ((new File(inputFilePath)).length() <= 0) {
                return;
            }
            if (isConverting) {
                return;
            }

            isConverting = true;
            // This byte length is the progress scale. The bar's max is its int cast, and reaching
            // exactly this value signals completion.
            long length = (new File(inputFilePath)).length();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax((int) length);
            progressBar.setProgress(0);
            progressBarText.setVisibility(View.VISIBLE);
            progressBarText.setText("");

            //开启一个新线程执行
            disposable = Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
                File inputFile = new File(inputFilePath);
                // The output name is read from the edit text when the io work starts, not when the
                // button was tapped.
                File outputFile = new File(outputDirectoryPath + File.separator + outputFileNameEdit.getText().toString());
                // The temp name is the current millis plus the input file's extension, if any, so
                // runs started at different milliseconds don't share a temp file.
                File outputFileTmp = new File(CacheUtils.getCacheTmpDir(activity) + File.separator + System.currentTimeMillis() + inputFile.getName().substring(inputFile.getName().contains(".") ? inputFile.getName().lastIndexOf(".") : inputFile.getName().length()));
                if (inputFile.exists()) {
                    if (!outputFileTmp.exists()) {
                        // The temp file is created up front so the stream below writes into an
                        // existing file.
                        outputFileTmp.createNewFile();
                    }
                    int progress = 0;
                    long lastProgress = 0;
                    // The mode is read once, so every line of a run uses the same conversion type.
                    String type = FanjianConvertUtils.getConvertType(activity);
                    FileOutputStream fos = new FileOutputStream(outputFileTmp);
                    FileInputStream fis = new FileInputStream(inputFile);
                    // A file that is valid UTF-8 is decoded as UTF-8, its BOM skipped, and anything
                    // else as GBK. The output is written in the same charset.
                    String charset = isUtf8(inputFile) ? "UTF-8" : "GBK";
                    BufferedReader bis = new BufferedReader(new InputStreamReader(fis, charset));
                    BufferedWriter bos = new BufferedWriter(new OutputStreamWriter(fos, charset));
                    // Reads one char after marking. If it isn't the U+FEFF BOM, reset puts it back
                    // so the first line stays whole.
                    bis.mark(1);
                    if (bis.read() != '\uFEFF') {
                        bis.reset();
                    }
                    String str = "";
                    while ((str = bis.readLine()) != null) {
                        // Each line is written with FileUtils.LINE_SEPARATOR, whatever line ending
                        // the input used.
                        bos.write(FanjianTranslateUtils.translate(activity, str, type, "", false) + FileUtils.LINE_SEPARATOR);
                        // count bytes in the input file's encoding so progress matches the file length
                        progress += str.getBytes(charset).length + FileUtils.LINE_SEPARATOR.getBytes(charset).length;
                        // Emits only when the whole percent rises, so at most about 100 updates
                        // reach the UI thread. Example: length 2000, progress 45 gives 2, emitted
                        // once lastProgress was 1. These stay below length, which only the emission
                        // after the copy sends.
                        if ((progress * 100L) / length > lastProgress) {
                            lastProgress = (progress * 100L) / length;
                            // The cap at length - 1 keeps a count that overshoots from reading as
                            // completion. Example: length 100, counted progress 102 emits 99.
                            emitter.onNext((int) Math.min(progress, length - 1));
                        }
                    }
                    // Closing the writer flushes its buffer into the temp file before the copy
                    // below reads it.
                    bos.close();
                    bis.close();
                    fos.close();
                    fis.close();
                    // An old file of the same name is removed first, so the copy replaces it.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    // The finished temp file is copied into place and then deleted from the cache.
                    FileUtils.copyFile(outputFileTmp, outputFile);
                    outputFileTmp.delete();
                    if (!outputFile.exists()) {
                        LogUtils.e("not exists" + outputFile);
                    }
                }
                // Exactly length is sent even if the input vanished. The consumer takes this value
                // as the end of the run.
                emitter.onNext((int) length);
                emitter.onComplete();
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer progress) throws Throwable {
                    //接收结果，进行主线程更新
                    if (progress < length) {
                        // A value below length only moves the bar and the text. Example: 450 of
                        // 2000 shows "22.50%".
                        progressBar.setProgress(progress);
                        progressBarText.setText(String.format(Locale.CHINA, "%.2f", (progress * 100f / length)) + "%");
                    } else if (progressBar.getVisibility() == View.VISIBLE) {
                        isConverting = false;
                        progressBar.setVisibility(View.GONE);
                        progressBarText.setVisibility(View.GONE);

                        // Asks the media scanner to index the new file so other apps can see it.
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputDirectoryPath + File.separator + outputFileNameEdit.getText().toString()))));
                        EasyAlertDialogFragment.newInstance()
                                .title(cn.drabevex.android.R.string.dialog_notice)
                                .message(R.string.fanjian_convert_success_message)
                                .positiveButton(R.string.fanjian_convert_open, new EasyAlertDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment dialogFragment, int which) {
                                        // The "open" button passes the full output path to
                                        // FanjianReadTxtActivity as "filePath".
                                        activity.startActivity(new Intent(activity, FanjianReadTxtActivity.class).putExtra("filePath", outputDirectoryPath + File.separator + outputFileNameEdit.getText().toString()));
                                    }
                                })
                                .negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
                                .show(activity);

                        // History stores the same full output path that the dialog opens.
                        FanjianHistoryUtils.add(activity, outputDirectoryPath + File.separator + outputFileNameEdit.getText().toString());
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    LogUtils.e(throwable, "throwable");
                    // Resets the running flag and hides progress, so another conversion can be
                    // started after a failure.
                    isConverting = false;
                    progressBar.setVisibility(View.GONE);
                    progressBarText.setVisibility(View.GONE);
                    ToastUtils.show(activity, R.string.fanjian_convert_error);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing keeps late progress or completion values from reaching this fragment's views
        // after it is destroyed.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch handles pickers that answer with a plain "path" extra.
        if (requestCode == REQUEST_CODE_CHOOSE_FILE && data != null && data.hasExtra("path")) {
            inputFilePath = data.getStringExtra("path");
            outputDirectoryPath = (new File(inputFilePath)).getParent();
            String fileName = (new File(inputFilePath)).getName();
            // "_1" goes before the last dot only when the dot is not the first character.
            // "notes.txt" becomes "notes_1.txt", while ".profile" and "README" stay unchanged.
            if (fileName.contains(".") && fileName.lastIndexOf(".") > 0) {
                fileName = fileName.substring(0, fileName.lastIndexOf(".")) + "_1" + fileName.substring(fileName.lastIndexOf("."));
            }

            ViewFindUtils.setVisible(view, R.id.fanjian_convert_output_file_layout, true);
            ViewFindUtils.setText(view, R.id.fanjian_convert_output_file_directory, outputDirectoryPath);
            ViewFindUtils.setText(view, R.id.fanjian_convert_output_file_name, fileName);
            ViewFindUtils.setText(view, R.id.fanjian_convert_input_file_path, inputFilePath);
        }

        // This branch handles pickers that answer with a content URI. FileUtil.from turns it into
        // a File, and null leaves the previous selection in place.
        if (requestCode == REQUEST_CODE_CHOOSE_FILE && data != null && data.getData() != null) {
            File file = FileUtil.from(activity, data.getData());
            if (file == null) {
                return;
            }
            inputFilePath = file.getAbsolutePath();
            outputDirectoryPath = (new File(inputFilePath)).getParent();
            String fileName = (new File(inputFilePath)).getName();
            if (fileName.contains(".") && fileName.lastIndexOf(".") > 0) {
                fileName = fileName.substring(0, fileName.lastIndexOf(".")) + "_1" + fileName.substring(fileName.lastIndexOf("."));
            }
            // When the resolved file sits under the app's files/tmp path, the output goes to
            // public Downloads instead of beside it.
            if (outputDirectoryPath != null && outputDirectoryPath.endsWith(activity.getPackageName() + "/files/tmp")) {
                outputDirectoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            }

            ViewFindUtils.setVisible(view, R.id.fanjian_convert_output_file_layout, true);
            ViewFindUtils.setText(view, R.id.fanjian_convert_output_file_directory, outputDirectoryPath);
            ViewFindUtils.setText(view, R.id.fanjian_convert_output_file_name, fileName);
            ViewFindUtils.setText(view, R.id.fanjian_convert_input_file_path, inputFilePath);
        }
    }

    /** Whether the whole file decodes as UTF-8. */
    private static boolean isUtf8(File file) {
        // The decoder from newDecoder reports malformed bytes by throwing. Reading to the end
        // without an exception therefore means valid UTF-8, and any IOException, including a
        // failure to open the file, gives false.
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8.newDecoder())) {
            char[] buffer = new char[8192];
            while (reader.read(buffer) != -1) {
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

}
