/*
 * Home screen fragment whose buttons lead to the app's features. Most buttons open FanjianActivity
 * with a queryType extra naming the mode, and the rest open the character query, favorites and
 * user screens. The picture-translate button launches a single-image selector, and the chosen path
 * comes back through onActivityResult into recognizeImage. recognizeImage enforces a per-day usage
 * count kept in preferences, gets an OCR access token and runs recognition. It then opens
 * FanjianActivity in translate mode with the recognized text.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.android.user.UserManager;
import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.fanjianconvert.ocr.OcrRecognizer;
import cn.drabevex.dict.hanzi.ui.HanziQueryActivity;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.PreferencesUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.json.GsonUtils;
import com.dalviria.easyandroid.util.text.TextBuilder;
import com.dalviria.easyandroid.imageselector.ImageSelector;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDate;

public class HomeFragment extends EasyFragment implements View.OnClickListener {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container; click listeners are wired later in
        // onViewCreated, once the view exists.
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All nine buttons share this fragment as their listener, and onClick branches on the view
        // id.
        ViewBinder.setOnClickListener(view, R.id.home_search, this);
        ViewBinder.setOnClickListener(view, R.id.home_translate, this);
        ViewBinder.setOnClickListener(view, R.id.home_translate_picture, this);
        ViewBinder.setOnClickListener(view, R.id.home_convert, this);
        ViewBinder.setOnClickListener(view, R.id.home_web, this);
        ViewBinder.setOnClickListener(view, R.id.home_table, this);
        ViewBinder.setOnClickListener(view, R.id.home_history, this);
        ViewBinder.setOnClickListener(view, R.id.home_favorite, this);
        ViewBinder.setOnClickListener(view, R.id.home_mine, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the image selector
        if (requestCode == 10041 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> result = ImageSelector.getResult(data);
            // Only the first selected path is used, and a null or empty result does nothing.
            if (result != null && result.size() > 0) {
                recognizeImage(result.get(0));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The checks are independent ifs rather than else-if, but a view has a single id, so at
        // most one branch runs.
        if (v.getId() == R.id.home_search) {
            startActivity(new Intent(activity, HanziQueryActivity.class));
        }
        if (v.getId() == R.id.home_translate) {
            startActivity(new Intent(activity, FanjianActivity.class).putExtra("queryType", "translate"));
        }
        if (v.getId() == R.id.home_translate_picture) {
            // Only one image may be picked, and the selection is expected back through
            // onActivityResult.
            ImageSelector.create().single(true).start(activity);
        }
        if (v.getId() == R.id.home_convert) {
            startActivity(new Intent(activity, FanjianActivity.class).putExtra("queryType", "convert"));
        }
        if (v.getId() == R.id.home_web) {
            startActivity(new Intent(activity, FanjianActivity.class).putExtra("queryType", "web"));
        }
        if (v.getId() == R.id.home_table) {
            startActivity(new Intent(activity, FanjianActivity.class).putExtra("queryType", "table"));
        }
        if (v.getId() == R.id.home_history) {
            startActivity(new Intent(activity, FanjianActivity.class).putExtra("queryType", "history"));
        }
        if (v.getId() == R.id.home_favorite) {
            startActivity(new Intent(activity, UserFavoriteActivity.class));
        }
        if (v.getId() == R.id.home_mine) {
            startActivity(new Intent(activity, UserActivity.class));
        }
    }

    public void recognizeImage(final String imagePath) {
        if (NetworkUtils.isConnected(activity)) {
            // The counter key ends with today's date as yyyy_MM_dd, so each calendar day starts
            // again from the default "0". The value is stored as a decimal string and parsed back
            // to int here.
            int recognizeTimes = Integer.parseInt(PreferencesUtils.getString(activity, "ocr_rec_general_basic_times_" + LocalDate.now().format(org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyy_MM_dd")), "0"));
            // Users at level 20 or above skip the limit. Others pass while the count is below 10,
            // so stored counts 0 through 9 allow ten attempts: "9" is allowed and becomes "10",
            // and the next attempt is refused.
            if (UserManager.getLevel(UserManager.getUser(activity, false)) >= 20
                    || recognizeTimes < 10) {
                // The count is raised before recognition starts, so attempts that later fail still
                // count toward the day's limit.
                PreferencesUtils.putString(activity, "ocr_rec_general_basic_times_" + LocalDate.now().format(org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyy_MM_dd")), "" + (recognizeTimes + 1));

                // The loading dialog stays up until either the recognition callback or the token
                // error handler dismisses it.
                LoadingDialogFragment.newInstance().setMessage(R.string.zxing_capture_decoding).show(activity);

                // A token must be obtained first, and recognition runs only inside its success
                // callback.
                OCR.getInstance(activity.getApplicationContext()).initAccessToken(new OnResultListener<AccessToken>() {
                    @Override
                    public void onResult(AccessToken result) {
                        OcrRecognizer.recognize(activity.getApplicationContext(), imagePath, new OcrRecognizer.RecognizeCallback() {
                            @Override
                            public void onResult(String text) {
                                LoadingDialogFragment.dismiss(activity);
                                // The reply is parsed only if it starts like a JSON object;
                                // anything else falls through to the failure toast at the end.
                                if (!TextUtils.isEmpty(text) && text.startsWith("{")) {
                                    JsonObject jsonObject = GsonUtils.fromJson(text, JsonObject.class);
                                    if (GsonUtils.has(jsonObject, "words_result")) {
                                        List<JsonObject> words = GsonUtils.toList(GsonUtils.get(jsonObject, "words_result"), JsonObject.class);
                                        // A single words_result entry is passed as it is. Several
                                        // entries are joined with a newline after each, so lines A
                                        // and B become "A\nB\n". An empty array or a missing key
                                        // ends in the failure toast.
                                        if (words != null && words.size() == 1) {
                                            String result = GsonUtils.getString(words.get(0), "words", "");
                                            activity.startActivity(new Intent(activity, FanjianActivity.class).putExtra("queryType", "translate").putExtra("text", result));
                                            // Returning here keeps the failure toast below from
                                            // also showing after a successful hand-off.
                                            return;
                                        } else if (words != null && words.size() > 1) {
                                            TextBuilder textBuilder = new TextBuilder();
                                            for (JsonObject object : words) {
                                                textBuilder.append(GsonUtils.getString(object, "words", "")).append("\n");
                                            }
                                            String result = textBuilder.toString();
                                            activity.startActivity(new Intent(activity, FanjianActivity.class).putExtra("queryType", "translate").putExtra("text", result));
                                            return;
                                        }
                                    }
                                }
                                ToastUtils.show(activity, R.string.zxing_capture_decoding_fail);
                            }
                        });
                    }

                    @Override
                    public void onError(OCRError error) {
                        // A token error closes the loading dialog and shows the failure toast.
                        LoadingDialogFragment.dismiss(activity);
                        error.printStackTrace();
                        ToastUtils.show(activity, R.string.zxing_capture_decoding_fail);
                    }
                }, activity.getApplicationContext());

            } else {
                // Refusal shown to users below level 20 once the day's attempts are used up.
                ToastUtils.showText(activity, "此功能普通会员限制每天10次");
            }
        } else {
            // Without a connection nothing is counted and no dialog is shown.
            ToastUtils.show(activity, R.string.tips_no_network);
        }
    }

}
