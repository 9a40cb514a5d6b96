/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: the crop
 * screen. It shows the picture; OK writes it, whole and uncropped, to the cache as the output.
 */
package cn.drabevex.easyandroid.crop;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.R;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.file.FileUtils;

public class CropActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File source = new File(getIntent().getStringExtra("source"));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(BitmapFactory.decodeFile(source.getAbsolutePath()));
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button ok = new Button(this);
        ok.setId(R.id.crop_ok);
        ok.setText(R.string.dialog_ok);
        ok.setOnClickListener(v -> {
            String name = source.getName();
            File output = new File(CacheUtils.getCacheTmpDir(this), "crop_" + System.currentTimeMillis() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg"));
            try {
                FileUtils.copyFile(source, output);
                setResult(RESULT_OK, new Intent().putExtra(Crop.OUTPUT, output.getAbsolutePath()));
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
            finish();
        });
        layout.addView(ok);
        setContentView(layout);
    }
}
