/*
 * Home screen that routes each button to a query, conversion or user screen, and turns a picked or
 * captured image into text through Baidu OCR. Buttons launch activities with a queryType extra
 * that tells the target which mode to open. In the image flow, the selector result is cropped, and
 * the crop result goes to recGeneralBasic. That method checks the network and a per-day usage
 * counter, gets an OCR access token, runs recognition and sends the recognized text to
 * FanjianActivity in translate mode. Outside the Google channel, onInitData also loads a banner ad
 * into the ad layout.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.fanjianconvert.util.FanjianOcrRecognizeService;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.crop.Crop;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.imageselector.ImageSelector;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.AppUtils;
import cn.drabevex.easyandroid.util.system.MarketUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class FanjianHomeFragment extends EasyFragment implements View.OnClickListener {
    /**
     * Request code checked in onActivityResult for a camera capture stored in mTempFile.
     */
    public static final int REQUEST_CAMERA = 1001;
    /**
     * Capture target for REQUEST_CAMERA; the crop starts only if this is non-null and the file
     * exists.
     */
    protected File mTempFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanjian_home_fragment, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titlebar = ViewFindUtils.findView(view, R.id.titlebar);
        titlebar.setTitle(R.string.app_name);

        // Every button shares this fragment as listener; onClick tells them apart by view id.
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_home_translate, this);
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_home_translate_camera, this);
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_home_translate_picture, this);
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_home_convert, this);
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_home_web, this);
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_home_hanzi_pinyin, this);
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_home_hanzi_bushou, this);
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_home_hanzi_bihua, this);
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_home_hanzi_jiegou, this);
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_home_search, this);
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_home_hanzi_fanjian, this);
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_home_hanzi_kxzd, this);
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_home_hanzi_swjz, this);
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_home_hanzi, this);
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_home_history, this);
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_home_favorite, this);
        ViewFindUtils.setOnClickListener(view, R.id.fanjian_home_mine, this);

        setThemeColor(R.id.fanjian_home_fragment_layout);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // On the Google channel this whole ad block is skipped.
        if (!ChannelUtils.isChannelGoogle(activity)) {
            // The layout starts visible only for non-VIP users; the ad callbacks below then hide
            // it on failure and show it once an ad opens, overriding this initial state.
            ViewFindUtils.setVisible(view, R.id.fanjian_home_ad_layout, !UserBaseUtils.isVip(activity));
            new AdPlus().vipGet(true).loadBannerAd(activity, ViewFindUtils.findView(view, R.id.fanjian_home_ad_layout), new AdPlus.AdPlusListener() {
                @Override
                public void onAdFailed(String adId, int code, String message) {
                    ViewFindUtils.setVisibility(view, R.id.fanjian_home_ad_layout, View.GONE);
                }

                @Override
                public void onAdOpened(String adId) {
                    ViewFindUtils.setVisibility(view, R.id.fanjian_home_ad_layout, View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // These are separate ifs rather than else-if; the ids are distinct, so at most one branch
        // runs per click.
        if (view.getId() == R.id.fanjian_home_translate) {
            // Request code 20091 is shared by every FanjianActivity and FanjianHanziQueryActivity
            // launch for result in this method.
            activity.startActivityForResult(new Intent(activity, FanjianActivity.class).putExtra("queryType", "translate"), 20091);
        }
        if (view.getId() == R.id.fanjian_home_translate_camera) {
            // Camera-only capture; the result comes back through onActivityResult and is cropped
            // before OCR.
            ImageSelector.create().cameraOnly(true).askAlertShowOnce(true).askAlertContentCamera(activity.getString(R.string.fanjianconvert_easypermission_camera_to_ocr)).start(activity);
        }
        if (view.getId() == R.id.fanjian_home_translate_picture) {
            // Gallery pick of an existing image, feeding the same crop-then-OCR path.
            ImageSelector.create().askAlertShowOnce(true).askAlertContentCamera(activity.getString(R.string.fanjianconvert_easypermission_media_image_to_ocr)).start(activity);
        }
        if (view.getId() == R.id.fanjian_home_convert) {
            activity.startActivityForResult(new Intent(activity, FanjianActivity.class).putExtra("queryType", "convert"), 20091);
        }
        if (view.getId() == R.id.fanjian_home_web) {
            activity.startActivityForResult(new Intent(activity, FanjianActivity.class).putExtra("queryType", "web"), 20091);
        }
        if (view.getId() == R.id.fanjian_home_hanzi_pinyin) {
            // The hanzi lookup modes differ only in the queryType extra sent to
            // FanjianHanziQueryActivity.
            activity.startActivityForResult(new Intent(activity, FanjianHanziQueryActivity.class).putExtra("queryType", "pinyin"), 20091);
        }
        if (view.getId() == R.id.fanjian_home_hanzi_bushou) {
            activity.startActivityForResult(new Intent(activity, FanjianHanziQueryActivity.class).putExtra("queryType", "bushou"), 20091);
        }
        if (view.getId() == R.id.fanjian_home_hanzi_bihua) {
            activity.startActivityForResult(new Intent(activity, FanjianHanziQueryActivity.class).putExtra("queryType", "bihua"), 20091);
        }
        if (view.getId() == R.id.fanjian_home_hanzi_jiegou) {
            activity.startActivityForResult(new Intent(activity, FanjianHanziQueryActivity.class).putExtra("queryType", "jiegou"), 20091);
        }
        if (view.getId() == R.id.fanjian_home_search) {
            // Search opens the query screen with no queryType extra, leaving the mode to that
            // activity's default.
            activity.startActivityForResult(new Intent(activity, FanjianHanziQueryActivity.class), 20091);
        }
        if (view.getId() == R.id.fanjian_home_hanzi_fanjian) {
            activity.startActivityForResult(new Intent(activity, FanjianHanziQueryActivity.class).putExtra("queryType", "fanjian"), 20091);
        }
        if (view.getId() == R.id.fanjian_home_hanzi_kxzd) {
            activity.startActivityForResult(new Intent(activity, FanjianHanziQueryActivity.class).putExtra("queryType", "kxzd"), 20091);
        }
        if (view.getId() == R.id.fanjian_home_hanzi_swjz) {
            activity.startActivityForResult(new Intent(activity, FanjianHanziQueryActivity.class).putExtra("queryType", "swjz"), 20091);
        }
        if (view.getId() == R.id.fanjian_home_hanzi) {
            // Launches the companion dictionary package if it is installed, clearing its task so
            // it opens fresh; otherwise opens its app-market page.
            if (AppUtils.hasInstall(activity, "cn.drabevex.dict.hanzi")) {
                activity.startActivity(PackageManagerUtils.getLaunchIntentForPackage(activity, "cn.drabevex.dict.hanzi").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else {
                MarketUtils.openAppDetail(activity, "cn.drabevex.dict.hanzi", true);
            }
        }
        if (view.getId() == R.id.fanjian_home_history) {
            // History and the next two screens are opened with startActivity, not for a result.
            activity.startActivity(new Intent(activity, FanjianActivity.class).putExtra("queryType", "history"));
        }
        if (view.getId() == R.id.fanjian_home_favorite) {
            activity.startActivity(new Intent(activity, FanjianHanziFavoriteActivity.class));
        }
        if (view.getId() == R.id.fanjian_home_mine) {
            activity.startActivity(new Intent(activity, UserActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // selected image -> crop
        if (requestCode == 10041 && resultCode == Activity.RESULT_OK) {
            // Only the first selected path is used.
            ArrayList<String> imagePaths = ImageSelector.getSelectFilePathList(data);
            // Guards against a null list, an empty list and an empty first path before cropping.
            if (imagePaths != null && imagePaths.size() > 0 && !TextUtils.isEmpty(imagePaths.get(0))) {
                Crop.of(activity, new File(imagePaths.get(0))).start(activity);
            }
        }

        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            if (mTempFile != null && mTempFile.exists()) {
                Crop.of(activity, mTempFile).start(activity);
            }
        }

        // cropped image -> ocr
        if (requestCode == 10021 && resultCode == Activity.RESULT_OK) {
            // A null result intent is ignored; otherwise the crop's output path goes straight to
            // OCR.
            if (data != null) {
                String outputFilePath = Crop.getOutputFilePath(data);
                recGeneralBasic(outputFilePath);
            }
        }
    }

    public void recGeneralBasic(String path) {
        // The network is checked before the quota, so offline attempts do not count against the
        // daily limit.
        if (!NetworkUtils.isConnected(activity)) {
            ToastUtils.show(activity, cn.drabevex.android.R.string.tips_no_network);
            return;
        }

        // The counter key embeds today's date as yyyy_MM_dd, so each day reads a fresh key; a
        // missing key defaults to "0", and the decrypted value is parsed as an int.
        int recGeneralBasicTimes = Integer.parseInt(PreferencesUtils.getDecrypt(activity, "ocr_rec_general_basic_times_" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd")), "0"));

        // Users whose type is below 20 are blocked once today's count reaches 10: a count of 9
        // passes and is stored as 10, and the next call is refused. Types of 20 or above are never
        // blocked but are still counted.
        if (UserBaseUtils.getUserType(UserBaseUtils.getCurUser(activity, false)) < 20 && recGeneralBasicTimes >= 10) {
            ToastUtils.show(activity, "此功能普通会员限制每天10次");
            return;
        }

        // The attempt is counted before recognition starts, so failed or empty recognitions still
        // use up one of the day's attempts.
        PreferencesUtils.setEncrypt(activity, "ocr_rec_general_basic_times_" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd")), "" + (recGeneralBasicTimes + 1));

        // The loading dialog stays up across the token request and recognition; each callback path
        // below dismisses it.
        LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.zxing_capture_decoding).show(activity);
        // Recognition is started only from the token success callback, so it never runs before the
        // token request succeeds.
        OCR.getInstance(activity.getApplicationContext()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                FanjianOcrRecognizeService.recGeneralBasic(activity.getApplicationContext(), path, new FanjianOcrRecognizeService.ServiceListener() {
                    @Override
                    public void onResult(String result) {
                        // Dismissed first, so the dialog closes on success and failure alike.
                        LoadingDialogFragment.dismissCurrent(activity);
                        // Replies that are empty or do not begin with "{" skip parsing and fall
                        // through to the failure toast.
                        if (!TextUtils.isEmpty(result) && result.startsWith("{")) {
                            JsonObject resultObject = GsonUtils.fromJson(result, JsonObject.class);
                            if (GsonUtils.has(resultObject, "words_result")) {
                                List<JsonObject> words_result = GsonUtils.fromJsonArray(GsonUtils.getJsonArray(resultObject, "words_result"), JsonObject.class);
                                // A single recognized line is sent as is; a missing words field
                                // becomes an empty string.
                                if (words_result != null && words_result.size() == 1) {
                                    String words = GsonUtils.get(words_result.get(0), "words", "");
                                    activity.startActivity(new Intent(activity, FanjianActivity.class).putExtra("queryType", "translate").putExtra("text", words));
                                    return;
                                } else if (words_result != null && words_result.size() > 1) {
                                    // Several lines are joined, each followed by a line separator:
                                    // lines A and B give A, separator, B, separator.
                                    Spanny spanny = new Spanny();
                                    for (JsonObject wordObject : words_result) {
                                        spanny.append(GsonUtils.get(wordObject, "words", "")).append(FileUtils.LINE_SEPARATOR);
                                    }
                                    activity.startActivity(new Intent(activity, FanjianActivity.class).putExtra("queryType", "translate").putExtra("text", spanny.toString()));
                                    return;
                                }
                            }
                        }
                        // Reached when the reply is not JSON, lacks words_result, or holds an
                        // empty list.
                        ToastUtils.show(activity, cn.drabevex.android.R.string.zxing_capture_decoding_fail);
                    }
                });
            }

            @Override
            public void onError(OCRError error) {
                // A token failure closes the dialog and shows the failure toast.
                LoadingDialogFragment.dismissCurrent(activity);
                // Prints the OCR error's stack trace before the user sees the toast.
                error.printStackTrace();
                ToastUtils.show(activity, cn.drabevex.android.R.string.zxing_capture_decoding_fail);
            }
        }, activity.getApplicationContext());
    }
}
