/*
 * Lists plain-text files for the user to pick and returns the chosen file's absolute path to the
 * caller in the "path" extra. Once read-storage permission is granted, a MediaStore cursor query
 * fills the shared adapter with non-empty text/plain files, newest first. If the permission is
 * refused, the screen is closed. Tapping a directory row replaces the list with that directory's
 * text files and non-empty subfolders through showDirectory, and tapping a file sets the result
 * and finishes. The title bar's image action opens FileChooseActivity, and its OK result is passed
 * straight through as this activity's own result.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.dict.fanjianconvert.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.bind.EasyBind;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.util.file.FileUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileSelectorActivity extends EasyActivity {

    @Bind(R.id.titlebar)
    TitleBar titleBar;
    @Bind(R.id.swipe_target)
    RecyclerView recyclerView;
    @Bind(R.id.file_choose_path)
    TextView pathText;

    /**
     * Request code that links the FileChooseActivity launch in onCreate to the check in
     * onActivityResult, so both places must use this same value.
     */
    private static final int fileChooseRequestCode = 1100;

    /**
     * Created in onCreate and then filled by both onLoadFinished and showDirectory, so the
     * MediaStore list and a directory listing replace each other in the same adapter.
     */
    CommonAdapter<File> fileAdapter;

    @Override
    public void initData() {
        super.initData();

        // The loader starts only after the read permission is granted, and a refusal closes the
        // screen through onBackPressed instead of showing an empty list.
        EasyPermission.with(this).permissions(Manifest.permission.READ_EXTERNAL_STORAGE).request(new EasyPermission.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, String[] deniedPermissions) {
                // Loader id 0 with no arguments; initLoader reuses an existing loader with that id
                // rather than creating a second query.
                getSupportLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
                    @NonNull
                    @Override
                    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                        String[] projection = {
                                MediaStore.Files.FileColumns._ID,
                                MediaStore.Files.FileColumns.DISPLAY_NAME,
                                MediaStore.Files.FileColumns.DATA,
                                MediaStore.Files.FileColumns.DATE_ADDED,
                                MediaStore.Files.FileColumns.MIME_TYPE,
                                MediaStore.Files.FileColumns.SIZE
                        };
                        String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
                        // Selects rows from the external files table whose size is above zero and
                        // whose MIME type equals the bound argument text/plain, ordered by
                        // DATE_ADDED descending.
                        return new CursorLoader(FileSelectorActivity.this,
                                MediaStore.Files.getContentUri("external"),
                                projection,
                                MediaStore.Files.FileColumns.SIZE + " >0 AND " + MediaStore.Files.FileColumns.MIME_TYPE + " =? ",
                                new String[]{"text/plain"},
                                sortOrder);
                    }

                    @Override
                    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
                        if (data != null) {
                            ArrayList<File> files = new ArrayList<File>();
                            // A cursor with no rows empties the list.
                            if (data.getCount() > 0) {
                                data.moveToFirst();
                                do {
                                    // The DATA column holds the file's filesystem path, and
                                    // getColumnIndexOrThrow throws if that column is ever dropped
                                    // from the projection.
                                    String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                                    // A row is kept only when its path is non-empty, still exists
                                    // on disk, and lies outside the two excluded /storage/emulated
                                    // folders, so entries for files deleted since indexing are
                                    // dropped here.
                                    if (!TextUtils.isEmpty(path) && new File(path).exists() && !path.startsWith("/storage/emulated/999/") && !path.startsWith("/storage/emulated/0/oem_log/")) {
                                        files.add(new File(path));
                                    }
                                } while (data.moveToNext());
                            }
                            // setData replaces the adapter contents with the filtered list, which
                            // can be empty if every row was filtered out.
                            fileAdapter.setData(files);
                        }
                    }

                    @Override
                    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

                    }
                });
            }

            @Override
            public void onPermissionsDenied(int requestCode, String[] deniedPermissions) {
                onBackPressed();
            }
        });

    }


    /**
     * 显示内容
     */
    public void showDirectory(File file) {
        // Lists one directory level. Subfolders are kept only if list() returns at least one
        // entry, and files only if they are non-empty with a MIME type starting with text/, so a
        // 0-byte .txt file or an empty folder is hidden.
        File[] fileList = file.listFiles();
        List<File> files = new ArrayList<File>();
        for (File f : fileList) {
            if (f.isDirectory() && f.list() != null && f.list().length > 0) {
                files.add(f);
            } else if (f.length() > 0 && FileUtils.getMimeType(f) != null && FileUtils.getMimeType(f).startsWith("text/")) {
                files.add(f);
            }
        }

        //排序文件
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Directories go first
                if (f1.isDirectory() && f2.isFile()) {
                    return -1;
                } else if (f1.isFile() && f2.isDirectory()) {
                    return 1;
                } else {
                    // Items of the same kind compare by name with String.compareTo, which is
                    // case-sensitive: B.txt sorts before a.txt because uppercase letters have
                    // lower code points.
                    return f1.getName().compareTo(f2.getName());
                }
            }
        });

        // replaceData swaps in the sorted listing, and the path label is set to the directory now
        // shown.
        fileAdapter.replaceData(files);
        pathText.setText(file.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == fileChooseRequestCode) {
            if (resultCode == RESULT_OK) {
                // Only an OK result is forwarded, with the child's Intent unchanged. Any other
                // result code still finishes this screen without setting a result here.
                setResult(RESULT_OK, data);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.file_choose_activity);
        EasyBind.bind(this);

        titleBar.setTitle(R.string.file_choose_title);
        titleBar.setLeftAction(new TitleBar.BackAction(this));
        titleBar.setRightAction(new TitleBar.ImageAction(R.drawable.ic_action_file_view) {
            @Override
            public void performAction(View v) {
                startActivityForResult(new Intent(FileSelectorActivity.this, FileChooseActivity.class), fileChooseRequestCode);
            }
        });

        // Row binder: directories show a child count and a folder icon, while files show a
        // formatted size and an icon chosen from the MIME type.
        fileAdapter = new CommonAdapter<File>(FileSelectorActivity.this, R.layout.file_choose_item) {
            @Override
            public void bindItem(final ViewHolder holder, final File file, int position) {
                holder.setText(R.id.file_choose_path, file.getName());
                if (file.isDirectory()) {
                    // A count of two or more uses the tips1s string, exactly one uses tips1, and
                    // zero or a null listing shows nothing. For example, a folder with 3 entries
                    // shows "3" followed by the tips1s text.
                    if (file.listFiles() != null && file.listFiles().length > 1) {
                        holder.setText(R.id.file_choose_length, file.listFiles().length + getString(R.string.file_choose_item_tips1s));
                    } else if (file.listFiles() != null && file.listFiles().length == 1) {
                        holder.setText(R.id.file_choose_length, file.listFiles().length + getString(R.string.file_choose_item_tips1));
                    } else {
                        holder.setText(R.id.file_choose_length, "");
                    }

                    holder.setImageResource(R.id.file_choose_icon, R.drawable.file_directory);
                } else {
                    holder.setText(R.id.file_choose_length, FileUtils.formatSize(file.length()));
                    String mimeType = FileUtils.getMimeType(file);
                    // A null or empty MIME type gets the unknown icon before any startsWith call.
                    // The prefixes text, image and video are then checked in order, followed by an
                    // exact match on application/zip.
                    if (TextUtils.isEmpty(mimeType)) {
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_unknown);
                    } else if (mimeType.startsWith("text/")) {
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

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (file.isDirectory()) {
                            showDirectory(file);
                        } else {
                            // Picking a file ends the screen with its absolute path in the "path"
                            // extra.
                            setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
                            finish();
                        }
                    }
                });
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(fileAdapter);
        // The path label starts hidden; showDirectory updates its text but never its visibility.
        pathText.setVisibility(View.GONE);
    }
}
