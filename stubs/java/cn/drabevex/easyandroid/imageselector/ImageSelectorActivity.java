/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: after its
 * notice, hands the choice to the system camera (its picture is saved to the cache) or to the
 * system picker (the picked image is copied to the cache), and returns the file's path.
 */
package cn.drabevex.easyandroid.imageselector;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.R;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.file.FileUtil;

public class ImageSelectorActivity extends EasyActivity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        String askContent = getIntent().getStringExtra("askContent");
        boolean asked = PreferencesUtils.get(this, "easy_image_selector_asked", false);
        if (TextUtils.isEmpty(askContent) || (getIntent().getBooleanExtra("askOnce", false) && asked)) {
            pick();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(askContent)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    PreferencesUtils.set(this, "easy_image_selector_asked", true);
                    pick();
                })
                .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    private void pick() {
        Intent intent = getIntent().getBooleanExtra("cameraOnly", false)
                ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(intent, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file = null;
        if (resultCode == RESULT_OK && data != null) {
            if (data.getData() != null) {
                file = FileUtil.from(this, data.getData());
            } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                file = new File(CacheUtils.getCacheTmpDir(this), System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 95, out);
                } catch (Exception e) {
                    file = null;
                }
            }
        }
        if (file != null) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(file.getAbsolutePath());
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.RESULT, paths));
        }
        finish();
    }
}
