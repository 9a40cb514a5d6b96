/*
 * Loads one character from the server using the "zi" argument and fills the page from the first
 * result. onViewCreated wires the views and shows the character straight away, onInitData sends
 * the request, and show fills the lines and sections and stores the result in the hanzi field.
 * Favouriting is a chain of calls: favorite reads the user's existing catalogs, a dialog picks one
 * or names a new one, and favoriteAdd sends the request. favorite does nothing until show has run.
 * Speech is synthesized to a file that videoPlayView plays.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.fanjianconvert.entity.Hanzi;
import cn.drabevex.dict.fanjianconvert.http.FanjianHanziHttpClient;
import cn.drabevex.dict.fanjianconvert.util.FanjianHanziTtsUtils;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.TypeFaceUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.video.VideoPlayView;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * One character's page in FanjianHanziDetailActivity: the character in a tian grid, its readings,
 * radical, strokes and structure, its codes and the text sections the server holds, each shown as
 * the detail settings (setting_show_*) say, on the chosen background. The bottom bar steps through
 * the list, speaks the character and opens the settings; the title bar adds it to the favourites.
 */
public class FanjianHanziDetailFragment extends EasyFragment implements View.OnClickListener {
    /**
     * Covers the page while the detail loads, and shows error text with a retry action.
     */
    private LoadingLayout mLoadingLayout;
    /**
     * The title bar's favourite icon, kept so that show and favoriteAdd can switch it to the
     * favourited image.
     */
    private ImageView mFavoriteAction;
    /**
     * Plays the synthesized speech file. It is paused and released along with the fragment.
     */
    private VideoPlayView videoPlayView;
    /**
     * Null until the first successful load. favorite and favoriteAdd read it.
     */
    private Hanzi hanzi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanjian_hanzi_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.hanzi_detail_title);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        // setRightAction returns the action's view, and the cast keeps it as an ImageView so its
        // icon can be swapped later.
        mFavoriteAction = (ImageView) titleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_favorite) {
            @Override
            public void performAction(View v) {
                favorite();
            }
        });
        videoPlayView = ViewFindUtils.findView(view, R.id.fanjian_hanzi_detail_video_play_view);
        // parseColor throws IllegalArgumentException on a stored value that is not a colour
        // string. Nothing saved gives white.
        view.setBackgroundColor(Color.parseColor(PreferencesUtils.get(activity, "read_background", "#FFFFFF")));
        // The character comes from the argument, so the grid shows it before the server answers.
        ViewFindUtils.setText(view, R.id.fanjian_hanzi_detail_zi, BundleUtils.getExtra(getArguments(), "zi", ""), TypeFaceUtils.createFromAsset(activity));
        // These ids come from cn.drabevex.android.R rather than the app's R. onClick compares
        // against the same ids.
        ViewFindUtils.setOnClickListener(view, cn.drabevex.android.R.id.fanjian_hanzi_detail_back, this);
        ViewFindUtils.setOnClickListener(view, cn.drabevex.android.R.id.fanjian_hanzi_detail_forward, this);
        ViewFindUtils.setOnClickListener(view, cn.drabevex.android.R.id.fanjian_hanzi_detail_voice, this);
        ViewFindUtils.setOnClickListener(view, cn.drabevex.android.R.id.fanjian_hanzi_detail_setting, this);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        mLoadingLayout.showLoadingText("");
        // Both error paths share this listener. It reruns onInitData, which shows the loading
        // state again and resends the request.
        View.OnClickListener retry = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        };
        // Only the first element of the parsed list is used.
        FanjianHanziHttpClient.hanziDetail(activity, BundleUtils.getExtra(getArguments(), "zi", "")).observeToEasyList(Hanzi.class).subscribe(new Consumer<EasyListEvent<Hanzi>>() {
            @Override
            public void accept(EasyListEvent<Hanzi> event) throws Throwable {
                // getString throws on a detached fragment, so a late response is dropped here.
                if (!isAdded()) {
                    return;
                }
                // A code of 0 with an empty list still goes to the error branch. An empty server
                // message falls back to the generic list error text.
                if (event.code == 0 && !event.list.isEmpty()) {
                    mLoadingLayout.hide();
                    show(event.list.get(0));
                } else {
                    mLoadingLayout.showText(TextUtils.isEmpty(event.message) ? getString(cn.drabevex.android.R.string.easy_list_error) : event.message, retry);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // The error is logged even when the fragment has gone. Only the UI update is
                // guarded.
                LogUtils.e(throwable, throwable.getMessage());
                if (isAdded()) {
                    mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), retry);
                }
            }
        });
    }

    /**
     * The field is set first, so favorite can act once any detail has been shown.
     */
    private void show(Hanzi hanzi) {
        this.hanzi = hanzi;
        mFavoriteAction.setImageResource(hanzi.getFavorited() == 1 ? R.drawable.ic_action_favorited : R.drawable.ic_action_favorite);
        // If pinyingroup is empty, the single pinyin is shown instead. The first five lines depend
        // only on their text being non-empty, while the later ones also follow a setting that
        // defaults to shown.
        line(R.id.fanjian_hanzi_detail_pinyin, R.string.hanzi_query_pinyin, TextUtils.isEmpty(hanzi.getPinyingroup()) ? hanzi.getPinyin() : hanzi.getPinyingroup(), true);
        line(R.id.fanjian_hanzi_detail_bushou, R.string.hanzi_query_bushou, hanzi.getBushou(), true);
        line(R.id.fanjian_hanzi_detail_bihua, R.string.hanzi_query_bihua, hanzi.getBihua() + "", true);
        line(R.id.fanjian_hanzi_detail_jiegou, R.string.hanzi_query_jiegou, hanzi.getJiegou(), true);
        line(R.id.fanjian_hanzi_detail_wubi, R.string.hanzi_detail_wubi, hanzi.getWubi(), true);
        line(R.id.fanjian_hanzi_detail_zhengma, R.string.hanzi_detail_zhengma, hanzi.getZhengma(), setting("setting_show_zhengma", true));
        line(R.id.fanjian_hanzi_detail_cangjie, R.string.hanzi_detail_cangjie, hanzi.getCangjie(), setting("setting_show_cangjie", true));
        line(R.id.fanjian_hanzi_detail_sijiao, R.string.hanzi_detail_sijiao, hanzi.getSijiao(), setting("setting_show_sijiao", true));
        line(R.id.fanjian_hanzi_detail_unicode, R.string.hanzi_detail_unicode, hanzi.getUnicode(), setting("setting_show_unicode", true));
        line(R.id.fanjian_hanzi_detail_bishun, R.string.hanzi_detail_bishun, hanzi.getBishun(), setting("setting_show_bishun", true));
        // Each frequency badge is visible only when its flag is exactly 1.
        ViewFindUtils.setVisible(view, R.id.fanjian_hanzi_detail_is_zuichangyong, hanzi.getIs_zuichangyong() == 1);
        ViewFindUtils.setVisible(view, R.id.fanjian_hanzi_detail_is_cichangyong, hanzi.getIs_cichangyong() == 1);
        ViewFindUtils.setVisible(view, R.id.fanjian_hanzi_detail_is_changyong, hanzi.getIs_changyong() == 1);

        LinearLayout explain = ViewFindUtils.findView(view, R.id.fanjian_hanzi_detail_explain_layout);
        // Clearing first means that a second call to show replaces the sections instead of
        // stacking them.
        explain.removeAllViews();
        section(explain, R.string.hanzi_detail_ft, hanzi.getFt(), true);
        section(explain, R.string.hanzi_detail_jt, hanzi.getJt(), true);
        section(explain, R.string.hanzi_detail_yt, hanzi.getYt(), true);
        // Unlike the other settings, the zhuyin section is off unless it has been turned on.
        section(explain, R.string.hanzi_detail_zhuyin, hanzi.getZhuyin(), setting("setting_show_zhuyin", false));
        // This section appears only when the character has a non-empty bushou.
        section(explain, R.string.hanzi_detail_bihua_buwai, hanzi.getBihua_buwai() + "", !TextUtils.isEmpty(hanzi.getBushou()));
        section(explain, R.string.hanzi_detail_jbjs, hanzi.getJbjs(), true);
        section(explain, R.string.hanzi_detail_xxjs, hanzi.getXxjs(), setting("setting_show_xxjs", true));
        section(explain, R.string.hanzi_detail_kxzd, hanzi.getKxzd(), setting("setting_show_kxzd", true));
        section(explain, R.string.hanzi_detail_swjz, hanzi.getSwjz(), setting("setting_show_swjz", true));
        section(explain, R.string.hanzi_detail_english, hanzi.getEnglish(), setting("setting_show_english", true));
    }

    /**
     * The default is returned when the key has never been saved.
     */
    private boolean setting(String key, boolean defaultValue) {
        return PreferencesUtils.get(activity, key, defaultValue);
    }

    /**
     * A row is hidden when show is false or the text is empty, but its text is still set. For
     * example, a label "L" and text "abc" give "L:abc".
     */
    private void line(int id, int label, String text, boolean show) {
        ViewFindUtils.setVisible(view, id, show && !TextUtils.isEmpty(text));
        ViewFindUtils.setText(view, id, getString(label) + ":" + text, TypeFaceUtils.createFromAsset(activity));
    }

    /**
     * Sections are added in call order, so the order of the calls in show fixes their order on
     * screen. The inflate call passes false so the view is attached only by addView.
     */
    private void section(LinearLayout explain, int title, String text, boolean show) {
        if (!show || TextUtils.isEmpty(text)) {
            return;
        }
        View section = LayoutInflater.from(activity).inflate(R.layout.fanjian_hanzi_detail_text_layout, explain, false);
        ViewFindUtils.setText(section, R.id.fanjian_hanzi_detail_text_title, getString(title), TypeFaceUtils.createFromAsset(activity));
        ViewFindUtils.setText(section, R.id.fanjian_hanzi_detail_text, text, TypeFaceUtils.createFromAsset(activity));
        explain.addView(section);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (videoPlayView != null) {
            videoPlayView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (videoPlayView != null) {
            videoPlayView.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        // These are separate ifs, not else-ifs. The back and forward calls cast the host to
        // FanjianHanziDetailActivity, so any other host throws ClassCastException.
        if (v.getId() == cn.drabevex.android.R.id.fanjian_hanzi_detail_back) {
            ((FanjianHanziDetailActivity) activity).back();
        }
        if (v.getId() == cn.drabevex.android.R.id.fanjian_hanzi_detail_forward) {
            ((FanjianHanziDetailActivity) activity).forward();
        }
        if (v.getId() == cn.drabevex.android.R.id.fanjian_hanzi_detail_setting) {
            // The detail activity restarts itself on RESULT_OK, so changed settings show.
            activity.startActivityForResult(new Intent(activity, FanjianHanziDetailSettingActivity.class), 10);
        }
        // A tap that ClickUtils.isFastClick reports as too quick is ignored.
        if (v.getId() == cn.drabevex.android.R.id.fanjian_hanzi_detail_voice && !ClickUtils.isFastClick()) {
            // The argument's character is spoken rather than hanzi.getZi(), so this works before
            // the detail loads. The voice values come from the FanjianHanziTtsUtils getters, each
            // called with "".
            FanjianHanziTtsUtils.synthesize(activity, BundleUtils.getExtra(getArguments(), "zi", ""), FanjianHanziTtsUtils.getSpeaker(activity, ""),
                    FanjianHanziTtsUtils.getSpd(activity, ""), FanjianHanziTtsUtils.getPit(activity, ""), FanjianHanziTtsUtils.getVol(activity, ""), new Consumer<String>() {
                        @Override
                        public void accept(String file) throws Throwable {
                            // An empty file name means nothing to play. The isAdded check keeps a
                            // late callback from touching the player after the fragment has gone.
                            if (!TextUtils.isEmpty(file) && isAdded()) {
                                // The player is initialised again before each prepare.
                                videoPlayView.initPlayer(0);
                                videoPlayView.prepare(file);
                            }
                        }
                    });
        }
    }

    /**
     * Adds the character to the signed-in user's favourites, at their top or in a catalog chosen
     * from the ones there are or made new. Without a user the user centre opens for signing in.
     */
    private void favorite() {
        // Nothing happens before the first load or once the character is favourited. The icon
        // offers no way to remove a favourite.
        if (hanzi == null || hanzi.getFavorited() == 1) {
            return;
        }
        // With no signed-in user, the user screen opens and no request is sent.
        if (UserBaseUtils.getCurUser(activity) == null) {
            startActivity(new Intent(activity, UserActivity.class));
            return;
        }
        // Fetches the user's existing favourites, only to gather their catalog names for the
        // dialog.
        FanjianHanziHttpClient.favoriteList(activity, "hanzi", "").observeToEasyList(JsonObject.class).subscribe(new Consumer<EasyListEvent<JsonObject>>() {
            @Override
            public void accept(EasyListEvent<JsonObject> event) throws Throwable {
                // The dialog list is the default entry, then the catalog names, then "add new".
                // For example, with catalogs A and B the list is [default, A, B, new], so which 0
                // sends "", 1 sends A, 2 sends B and 3 opens the name dialog.
                List<String> catalogs = new ArrayList<>();
                catalogs.add(getString(R.string.hanzi_favorite_title));
                // On a non-zero code an empty list is used, so the dialog still offers the default
                // entry and "add new".
                for (JsonObject item : event.code == 0 ? event.list : new ArrayList<JsonObject>()) {
                    if (GsonUtils.has(item, "catalog")) {
                        catalogs.add(GsonUtils.get(item, "catalog", ""));
                    }
                }
                catalogs.add(getString(R.string.hanzi_favorite_add_new_title));
                EasyAlertDialogFragment.newInstance().title(R.string.hanzi_favorite_add_title).items(catalogs.toArray(new String[0]), new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialogFragment, int which) {
                        // Every entry except the last adds straight away.
                        if (which < catalogs.size() - 1) {
                            favoriteAdd(which == 0 ? "" : catalogs.get(which));
                            return;
                        }
                        EditText name = new EditText(activity);
                        name.setHint(R.string.hanzi_favorite_add_new_hint_title);
                        EasyAlertDialogFragment.newInstance().title(R.string.hanzi_favorite_add_new_title).view(name)
                                .positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment dialogFragment, int which) {
                                        // The name is trimmed, so a blank or spaces-only name adds
                                        // nothing.
                                        if (!TextUtils.isEmpty(name.getText().toString().trim())) {
                                            favoriteAdd(name.getText().toString().trim());
                                        }
                                    }
                                })
                                .negativeButton(cn.drabevex.android.R.string.dialog_cancel, null).show(activity);
                    }
                }).show(activity);
            }
        }, new Consumer<Throwable>() {
            // A failed catalog request only shows a toast, and no dialog opens.
            @Override
            public void accept(Throwable throwable) throws Throwable {
                ToastUtils.show(activity, cn.drabevex.android.R.string.tips_no_network);
            }
        });
    }

    /**
     * Relies on hanzi being set, which favorite has already checked. The character sent is the
     * loaded one, not the argument.
     */
    private void favoriteAdd(String catalog) {
        FanjianHanziHttpClient.favoriteAdd(activity, "hanzi", hanzi.getZi(), catalog).observeToEasyList(JsonObject.class).subscribe(new Consumer<EasyListEvent<JsonObject>>() {
            @Override
            public void accept(EasyListEvent<JsonObject> event) throws Throwable {
                // On success the flag is set locally without a reload, so the next favorite call
                // returns early. A non-zero code is ignored silently.
                if (event.code == 0 && isAdded()) {
                    hanzi.setFavorited(1);
                    mFavoriteAction.setImageResource(R.drawable.ic_action_favorited);
                    ToastUtils.show(activity, R.string.hanzi_detail_favorited);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                ToastUtils.show(activity, cn.drabevex.android.R.string.tips_no_network);
            }
        });
    }
}
