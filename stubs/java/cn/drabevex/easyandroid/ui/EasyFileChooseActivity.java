/*
 * The maker's UI library cn.drabevex.easyandroid, which no registry serves: its file chooser, joined
 * from the other version's copy in the first commit and mended to this version's library.
 */
package cn.drabevex.easyandroid.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.R;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user browse external storage and returns the chosen path as the "path" extra with
 * RESULT_OK. When "chooseDirectory" is "1", only directories are listed and a confirm action
 * returns the current one.
 */
public class EasyFileChooseActivity extends EasyActivity {
    TitleBar titleBar;
    RefreshLayout refreshLayout;
    RecyclerView recyclerView;
    CommonHeaderFooterAdapter<File> adapter;
    TextView pathText;

    String chooseDirectory;
    /**
     * Matching uses contains on this string, so several MIME types can be listed together in one
     * extra.
     */
    String mimeTypes = "text/plain";

    @SuppressLint("CheckResult")
    @Override
    public void onInitData() {
        super.onInitData();
        // Relies on adapter, refreshLayout and pathText already being assigned in onCreate.
        loadDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
    }

    /**
     * 统计文件夹下有多少个文件
     */
    public int countVisibleItems(File file) {
        // Counts subdirectories, plus non-empty files whose MIME type starts with "text/". It uses
        // that prefix, not mimeTypes, so the count can differ from what loadDirectory lists. Files
        // are not counted in directory mode. A null file or a null listing gives 0.
        int length = 0;

        if (file != null && file.listFiles() != null && file.listFiles().length > 0) {
            for (File file1 : file.listFiles()) {
                if (file1.isDirectory()) {
                    length++;
                } else if (file1.length() > 0 && FileUtils.getMimeType(file1) != null && FileUtils.getMimeType(file1).startsWith("text/") && !TextUtils.equals(chooseDirectory, "1")) {
                    length++;
                }
            }
        }
        return length;
    }

    @SuppressLint("CheckResult")
    public void loadDirectory(File file) {
        // Clears the old listing and shows loading before the scan starts.
        adapter.setItems(null);
        refreshLayout.setRefreshing(true);
        Observable.just(file).map(new Function<File, List<File>>() {
            @Override
            public List<File> apply(File file) throws Throwable {
                File[] items = file.listFiles();
                List<File> fileList = new ArrayList<>();
                for (File itemFile : items) {
                    if (itemFile.isDirectory()) {
                        fileList.add(itemFile);
                    } else if (itemFile.length() > 0 && FileUtils.getMimeType(itemFile) != null && mimeTypes.contains(FileUtils.getMimeType(itemFile)) && !TextUtils.equals(chooseDirectory, "1")) {
                        fileList.add(itemFile);
                    }
                }
                // Directories come first, then entries sort by name with case-sensitive compareTo,
                // so "B.txt" comes before "a.txt".
                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        if (o1.isDirectory() && o2.isFile()) {
                            return -1;
                        } else if (o1.isFile() && o2.isDirectory()) {
                            return 1;
                        }
                        return o1.getName().compareTo(o2.getName());
                    }
                });
                return fileList;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<File>>() {
            @Override
            public void accept(List<File> files) throws Throwable {
                adapter.setItems(files);
                // pathText holds the current directory and is set once a load ends. Back navigation
                // and the confirm action read it back.
                pathText.setText(file.getAbsolutePath());
                refreshLayout.setRefreshing(false);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // A folder that cannot be listed stays empty: its path is shown, loading stops and
                // the failure is told.
                pathText.setText(file.getAbsolutePath());
                refreshLayout.setRefreshing(false);
                ToastUtils.show(activity, R.string.easy_list_error);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back moves up one directory until the storage root is shown. At the root, or before the
        // first load finishes, back behaves normally.
        if (!TextUtils.isEmpty(pathText.getText()) && !pathText.getText().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            loadDirectory(new File(pathText.getText().toString()).getParentFile());
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are read before the title bar is set up, because the title and the confirm
        // action depend on chooseDirectory.
        if (getIntent().hasExtra("chooseDirectory")) {
            chooseDirectory = getIntent().getStringExtra("chooseDirectory");
        }
        if (getIntent().hasExtra("mimeTypes")) {
            mimeTypes = getIntent().getStringExtra("mimeTypes");
        }

        setContentView(R.layout.file_choose_activity);

        pathText = ViewFindUtils.findView(this, R.id.file_choose_path);
        titleBar = ViewFindUtils.findView(this, R.id.titlebar);
        titleBar.setTitle(R.string.file_choose_title);
        titleBar.setLeftAction(new TitleBar.BackAction(this));

        if (TextUtils.equals(chooseDirectory, "1")) {
            titleBar.setTitle(R.string.file_choose_directory_title);
            titleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_ok) {
                @Override
                public void performAction(View view) {
                    setResult(RESULT_OK, new Intent().putExtra("path", pathText.getText().toString()));
                    finish();
                }
            });
        }

        adapter = new CommonHeaderFooterAdapter<File>(this, R.layout.file_choose_item) {
            @Override
            public void convert(ViewHolder holder, File file, int position) {
                holder.setText(R.id.file_choose_path, file.getName());
                if (file.isDirectory()) {
                    // The label picks the plural string when the count is above 1, and the
                    // singular one for 0 or 1.
                    holder.setText(R.id.file_choose_length, countVisibleItems(file) > 1 ? countVisibleItems(file) + getString(R.string.file_choose_item_tips1s) : countVisibleItems(file) + getString(R.string.file_choose_item_tips1));
                    holder.setImageResource(R.id.file_choose_icon, R.drawable.file_directory);
                } else {
                    holder.setText(R.id.file_choose_length, FileUtils.formatFileSize(file.length()));
                    String mimeType = FileUtils.getMimeType(file);
                    if (TextUtils.isEmpty(mimeType)) {
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_unknown);
                    } else {
                        if (mimeType.startsWith("text/")) {
                            holder.setImageResource(R.id.file_choose_icon, R.drawable.file_txt);
                        } else if (mimeType.startsWith("image/")) {
                            holder.setImageResource(R.id.file_choose_icon, R.drawable.file_pic);
                        } else if (mimeType.startsWith("video/")) {
                            holder.setImageResource(R.id.file_choose_icon, R.drawable.file_video);
                        } else if (mimeType.equals("application/zip")) {
                            holder.setImageResource(R.id.file_choose_icon, R.drawable.file_zip);
                        } else {
                            holder.setImageResource(R.id.file_choose_icon, R.drawable.file_unknown);
                        }
                    }
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In directory mode, a directory with no subdirectories is chosen at once
                        // instead of being opened. Files are not counted in this mode.
                        if (file.isDirectory() && TextUtils.equals(chooseDirectory, "1") && countVisibleItems(file) == 0) {
                            setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
                            finish();
                        } else if (file.isDirectory()) {
                            loadDirectory(file);
                        } else {
                            if (!TextUtils.equals(chooseDirectory, "1")) {
                                setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
                                finish();
                            }
                        }
                    }
                });
            }
        };
        refreshLayout = ViewFindUtils.findView(this, R.id.refresh_layout);
        recyclerView = ViewFindUtils.findView(this, R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh is off. Here the layout only shows the loading state set by
        // loadDirectory.
        refreshLayout.setRefreshEnabled(false);
    }

}
