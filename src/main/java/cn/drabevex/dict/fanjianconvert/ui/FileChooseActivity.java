/*
 * Lets the user browse external storage from its root and returns a chosen path to the caller as
 * the "path" result extra. In normal mode it lists subdirectories and non-empty text files, and
 * returns a file when it is tapped. When the "chooseDirectory" extra is "1", it lists only
 * subdirectories. It then returns either the directory on screen, via the title-bar OK action, or
 * a tapped directory that has no subdirectories. pathText holds the directory on screen, and back
 * navigation and the OK action read it.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.dict.fanjianconvert.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.util.file.FileUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileChooseActivity extends EasyActivity {
    @Bind(R.id.titlebar)
    TitleBar titleBar;
    @Bind(R.id.swipe_target)
    RecyclerView recyclerView;
    @Bind(R.id.file_choose_path)
    TextView pathText;

    /**
     * Created in onCreate; showDirectory writes each listing into it, so listing depends on this
     * and pathText being set up.
     */
    CommonAdapter<File> fileAdapter;

    /**
     * "1" selects directory mode; any other value, or none, means file mode.
     */
    String chooseDirectory;

    @Override
    public void initData() {
        super.initData();
        showDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
    }

    /**
     * Counts what showDirectory would list for file: each subdirectory, plus each non-empty text
     * file outside directory mode. A null file, an unreadable one whose listFiles() is null, or an
     * empty one counts 0.
     */
    public int countChildren(File file) {
        if (file != null && file.listFiles() != null && file.listFiles().length > 0) {
            int count = 0;
            for (File f: file.listFiles()) {
                if (f.isDirectory()) {
                    count ++;
                } else if (f.length() > 0 && FileUtils.getMimeType(f) != null
                        && FileUtils.getMimeType(f).startsWith("text/")
                        && !TextUtils.equals(chooseDirectory, "1")) {
                    count ++;
                }
            }
            return count;
        } else {
            return 0;
        }
    }

    public void showDirectory(File file) {
        File[] files = file.listFiles();
        // 无权限读取的目录按空目录处理
        if (files == null) {
            files = new File[0];
        }
        List<File> fileList = new ArrayList<>();
        for (File f: files) {
            if (f.isDirectory()) {
                fileList.add(f);
            } else if (f.length() > 0 && FileUtils.getMimeType(f) != null
                    && FileUtils.getMimeType(f).startsWith("text/")
                    && !TextUtils.equals(chooseDirectory, "1")) {
                fileList.add(f);
            }
        }
        // Directories come before files; within each group, names compare by String.compareTo,
        // which is case-sensitive, so "B" sorts before "a".
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                if (file1.isDirectory() && file2.isFile()) {
                    return -1;
                }
                if (file1.isFile() && file2.isDirectory()) {
                    return 1;
                }
                return file1.getName().compareTo(file2.getName());
            }
        });
        fileAdapter.setData(fileList);

        // The displayed path is also the current-directory state that onBackPressed and the OK
        // action read back.
        pathText.setText(file.getAbsolutePath());
    }

    @Override
    public void onBackPressed() {
        // Steps up one level until the storage root is shown, then lets the default back behaviour
        // close the screen.
        if (!TextUtils.isEmpty(pathText.getText()) && !pathText.getText().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            showDirectory(new File(pathText.getText().toString()).getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views are built, so the title and the OK action can depend on the mode.
        if (getIntent().hasExtra("chooseDirectory")) {
            chooseDirectory = getIntent().getStringExtra("chooseDirectory");
        }
        setContentView(R.layout.file_choose_activity);
        ViewBinder.bind(this);
        titleBar.setTitle(R.string.file_choose_title);
        titleBar.setLeftAction(new TitleBar.BackAction(this));

        if (TextUtils.equals(chooseDirectory, "1")) {
            titleBar.setTitle(R.string.file_choose_directory_title);
            titleBar.addRightAction(new TitleBar.ImageAction(R.drawable.ic_action_ok) {
                @Override
                public void performAction(View v) {
                    // Returns the directory currently on screen.
                    setResult(Activity.RESULT_OK, new Intent().putExtra("path", pathText.getText().toString()));
                    finish();
                }
            });
        }

        fileAdapter = new CommonAdapter<File>(this, R.layout.file_choose_item) {
            @Override
            public void convert(ViewHolder holder, File item, int position) {
                holder.setText(R.id.file_choose_path, item.getName());
                if (item.isDirectory()) {
                    // Counts above 1 use the plural label: 2 uses tips1s, while 0 and 1 use tips1.
                    holder.setText(R.id.file_choose_length, countChildren(item) + (countChildren(item) > 1 ? getString(R.string.file_choose_item_tips1s) : getString(R.string.file_choose_item_tips1)));
                    holder.setImageResource(R.id.file_choose_icon, R.drawable.file_directory);
                } else {
                    holder.setText(R.id.file_choose_length, FileUtils.formatSize(item.length()));
                    // The icon follows the MIME type prefix; a missing or unmatched type gets the
                    // unknown icon.
                    String mime = FileUtils.getMimeType(item);
                    if (TextUtils.isEmpty(mime)) {
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_unknown);
                    } else if (mime.startsWith("text/")) {
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_txt);
                    } else if (mime.startsWith("image/")) {
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_pic);
                    } else if (mime.startsWith("video/")) {
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_video);
                    } else if (mime.equals("application/zip")){
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_zip);
                    } else {
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_unknown);
                    }
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In directory mode, where countChildren counts only subdirectories, a
                        // directory with none is returned at once, and other directories are
                        // opened. In file mode a tapped file is returned. File taps in directory
                        // mode do nothing.
                        if (item.isDirectory() && TextUtils.equals(chooseDirectory, "1")
                                && countChildren(item) == 0) {
                            setResult(Activity.RESULT_OK, new Intent().putExtra("path", item.getAbsolutePath()));
                            finish();
                        } else if (item.isDirectory()) {
                            showDirectory(item);
                        } else if (!TextUtils.equals(chooseDirectory, "1")) {
                            setResult(Activity.RESULT_OK, new Intent().putExtra("path", item.getAbsolutePath()));
                            finish();
                        }
                    }
                });
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(fileAdapter);

    }
}
