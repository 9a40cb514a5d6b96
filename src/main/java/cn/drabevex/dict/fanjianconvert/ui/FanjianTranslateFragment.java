/*
 * Shows a text conversion screen in which an input field is converted live into a styled output
 * view, using the conversion type stored by FanjianConvertUtils. Each edit re-renders the output
 * at once, but it is written to history only after a 1.5 second pause in typing. On resume with an
 * empty input, the screen offers to paste clipboard text through a dialog. Buttons switch and
 * persist the conversion type, copy the output, open the input in a reading activity, or, when
 * launched with replace set to "1", return the output to the calling activity.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.fanjianconvert.util.FanjianConvertUtils;
import cn.drabevex.dict.fanjianconvert.util.FanjianHistoryUtils;
import cn.drabevex.dict.fanjianconvert.util.FanjianTranslateUtils;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.TypeFaceUtils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.util.system.KeyboardUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import java.io.File;

public class FanjianTranslateFragment extends EasyFragment implements View.OnClickListener{
    private EditText mInputText;
    private TextView mOutputText;

    /**
     * Stores default values for the "text" and "replace" keys, the same keys that onViewCreated
     * reads back from getArguments() with matching fallbacks.
     */
    public FanjianTranslateFragment(){
        super();
        put("text","");
        put("replace","0");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fanjian_translate_fragment,viewGroup,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.showDividerLine(10, cn.drabevex.android.R.color.white);
        titleBar.setTitle(R.string.fanjian_home_translate);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        // The right action clears the input, which fires the text watcher and so also empties the
        // output and hides the result tips.
        titleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_del2) {
            @Override
            public void performAction(View view) {
                mInputText.setText("");
            }
        });
        mOutputText=ViewFindUtils.findView(view,R.id.fanjian_translate_edit_output);
        // LinkMovementMethod lets clickable spans in the converted text react to taps, and the
        // highlight colour is shown while one is pressed.
        mOutputText.setMovementMethod(new LinkMovementMethod());
        mOutputText.setHighlightColor(Color.parseColor("#ffa0a0"));
        mInputText=ViewFindUtils.findView(view,R.id.fanjian_translate_edit_input);
        // The watcher is attached before the initial setText below, so text passed in through the
        // arguments is converted and queued for history as soon as the view is built.
        mInputText.addTextChangedListener(new TextWatcher() {
            // Holds the one pending history timer across calls, so each edit can cancel the timer
            // started by the edit before it.
            CountDownTimer timer=null;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The tips view uses INVISIBLE rather than GONE, so it keeps its space and the
                // layout does not shift as the input toggles between empty and non-empty.
                if(TextUtils.isEmpty(editable)){
                    ViewFindUtils.setVisibility(view,R.id.fanjian_translate_result_tips,View.INVISIBLE);
                }else{
                    ViewFindUtils.setVisibility(view,R.id.fanjian_translate_result_tips,View.VISIBLE);
                }
                mOutputText.setTypeface(TypeFaceUtils.createFromAsset(activity));
                // Converts the whole input on every change with the currently stored type, so the
                // output always reflects the full text and not only the part that changed.
                mOutputText.setText(FanjianTranslateUtils.translate(activity,editable.toString(), FanjianConvertUtils.getConvertType(activity),"#D8000000",true));
                // Debounce: typing at 0 s and again at 1 s cancels the first timer, so history is
                // written once, at 2.5 s, when 1.5 s pass with no further edit.
                if(timer!=null){
                    timer.cancel();
                }
                timer=new CountDownTimer(1500,1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        // Reads the Editable when the timer fires, so the saved entry is the text
                        // as it stood at the end of the pause.
                        FanjianHistoryUtils.add(activity,editable.toString());
                    }
                };
                timer.start();
            }
        });
        mInputText.setTypeface(TypeFaceUtils.createFromAsset(activity));
        mInputText.setText(BundleUtils.getExtra(getArguments(),"text",""));
        // Places the cursor after the preloaded text, using the same argument value and fallback
        // as the line above.
        mInputText.setSelection(BundleUtils.getExtra(getArguments(),"text","").length());
        ViewFindUtils.setOnClickListener(view,R.id.fanjian_translate_type_exchange,this);
        ViewFindUtils.setOnClickListener(view,R.id.fanjian_translate_type_s2t,this);
        ViewFindUtils.setOnClickListener(view,R.id.fanjian_translate_type_t2s,this);
        ViewFindUtils.setOnClickListener(view,R.id.fanjian_translate_copy,this);
        ViewFindUtils.setOnClickListener(view,R.id.fanjian_translate_read_mode,this);
        ViewFindUtils.setBackground(view,R.id.fanjian_translate_type_exchange, DrawableUtils.getRadiusGradientDrawable(activity, Color.parseColor(themeColor),true,0));
        ViewFindUtils.setBackground(view,R.id.fanjian_translate_type_s2t, DrawableUtils.getRadiusGradientDrawable(activity, Color.parseColor(themeColor),true,0));
        ViewFindUtils.setBackground(view,R.id.fanjian_translate_type_t2s, DrawableUtils.getRadiusGradientDrawable(activity, Color.parseColor(themeColor),true,0));
        ViewFindUtils.setBackground(view,R.id.fanjian_translate_copy, DrawableUtils.getRadiusGradientDrawable(activity, Color.parseColor(themeColor),true,0));
        ViewFindUtils.setBackground(view,R.id.fanjian_translate_read_mode, DrawableUtils.getRadiusGradientDrawable(activity, Color.parseColor(themeColor),true,0));
        // Builds the button id from the stored type name, so a stored "s2t" selects
        // fanjian_translate_type_s2t; the type strings set in onClick must keep matching these id
        // suffixes.
        ViewFindUtils.setSelected(view,ResourceUtils.getId(activity,"fanjian_translate_type_"+ FanjianConvertUtils.getConvertType(activity)),true);
        setThemeColor(R.id.fanjian_translate_scroll_layout);
        activity.setNavigationBar(Color.parseColor(themeColor),null,null);
        // The replace button is shown and wired only when the caller passed replace "1"; otherwise
        // it gets no click listener.
        if(TextUtils.equals(BundleUtils.getExtra(getArguments(),"replace","0"),"1")){
            ViewFindUtils.setVisible(view,R.id.fanjian_translate_replace,true);
            ViewFindUtils.setOnClickListener(view,R.id.fanjian_translate_replace,this);
        }
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // Loads a banner ad into the ad layout once the fragment's data is initialised.
        new AdPlus().vipGet(true).loadBannerAd(activity,ViewFindUtils.findView(view,R.id.fanjian_translate_ad_layout),null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the clipboard prompt while the input already holds text, so returning to the
        // screen never offers to overwrite existing work.
        if(mInputText!=null && !TextUtils.isEmpty(mInputText.getText())){
            return;
        }
        // Waits 500 ms after resume before reading the clipboard, then checks again that the
        // activity has not been destroyed in the meantime.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(ActivityUtils.isDestroyed(activity)){
                    return;
                }
                // When the store-verify preference is set, no clipboard prompt is shown at all.
                if(EasyPreferences.isStoreVerify(activity)) {
                    return;
                }
                ClipboardUtils.getClipboardText(activity, new ClipboardUtils.ClipboardListener<CharSequence>() {
                    @Override
                    public void onClipboard(int status 		//剪贴板状态
                            , CharSequence data) {	//剪贴板结果
                        // Acts only on status 1, and only when the trimmed clipboard text differs
                        // from the current input, so text that is already loaded is not offered
                        // again.
                        if(status == 1){
                            if(!TextUtils.isEmpty(data) && !TextUtils.equals(data.toString().trim(),mInputText.getText())){
                                // Closes any dialog that is already showing, so resuming several
                                // times does not stack prompts.
                                EasyAlertDialogFragment.dismissCurrent(activity);
                                EasyAlertDialogFragment.newInstance().title(R.string.fanjian_translate_clipboard_title)
                                        .message(data.toString().trim())
                                        .positiveButton(R.string.fanjian_translate_clipboard_button, new EasyAlertDialogFragment.OnClickListener() {
                                            @Override
                                            public void onClick(EasyAlertDialogFragment fragment, int which) {
                                                mInputText.setTypeface(TypeFaceUtils.createFromAsset(activity));
                                                mInputText.setText(data.toString().trim());
                                                mInputText.setSelection(data.toString().trim().length());
                                                // Clearing the clipboard after accepting means the
                                                // next resume finds it empty and does not ask again
                                                // for the same text.
                                                ClipboardUtils.copyToClipboard(activity,"",null);
                                            }
                                        }).negativeButton(cn.drabevex.android.R.string.dialog_cancel,null)
                                        .show(activity);
                            }
                        }
                    }
                });
            }
        },500);
    }

    @Override
    public void onClick(final View v) {
        // The keyboard is hidden first so it does not cover any toast or result triggered by the
        // click.
        KeyboardUtils.hideKeyboard(mInputText);
        if(v.getId()==R.id.fanjian_translate_type_exchange){
            ViewFindUtils.setSelected(view,R.id.fanjian_translate_type_exchange,true);
            ViewFindUtils.setSelected(view,R.id.fanjian_translate_type_s2t,false);
            ViewFindUtils.setSelected(view,R.id.fanjian_translate_type_t2s,false);
            // The type is saved before the empty-input check, so the choice and the button
            // selection hold even when nothing is converted yet.
            FanjianConvertUtils.setConvertType(activity,"exchange");
            if(TextUtils.isEmpty(mInputText.getText())){
                ToastUtils.show(activity,R.string.fanjian_translate_input_hint);
                return;
            }
            final String text=mInputText.getText().toString();
            // A conversion triggered by a type button is recorded in history right away, bypassing
            // the watcher's 1.5 s delay.
            FanjianHistoryUtils.add(activity,text);
            mOutputText.setTypeface(TypeFaceUtils.createFromAsset(activity));
            // Converts using the type read back from FanjianConvertUtils after it was stored on
            // the line above.
            mOutputText.setText(FanjianTranslateUtils.translate(activity,text, FanjianConvertUtils.getConvertType(activity),"#D8000000",true));
        }
        if(v.getId()==R.id.fanjian_translate_type_s2t){
            ViewFindUtils.setSelected(view,R.id.fanjian_translate_type_exchange,false);
            ViewFindUtils.setSelected(view,R.id.fanjian_translate_type_s2t,true);
            ViewFindUtils.setSelected(view,R.id.fanjian_translate_type_t2s,false);
            FanjianConvertUtils.setConvertType(activity,"s2t");
            if(TextUtils.isEmpty(mInputText.getText())){
                ToastUtils.show(activity,R.string.fanjian_translate_input_hint);
                return;
            }
            final String text=mInputText.getText().toString();
            FanjianHistoryUtils.add(activity,text);
            mOutputText.setTypeface(TypeFaceUtils.createFromAsset(activity));
            mOutputText.setText(FanjianTranslateUtils.translate(activity,text, FanjianConvertUtils.getConvertType(activity),"#D8000000",true));
        }
        if(v.getId()==R.id.fanjian_translate_type_t2s){
            ViewFindUtils.setSelected(view,R.id.fanjian_translate_type_exchange,false);
            ViewFindUtils.setSelected(view,R.id.fanjian_translate_type_s2t,false);
            ViewFindUtils.setSelected(view,R.id.fanjian_translate_type_t2s,true);
            FanjianConvertUtils.setConvertType(activity,"t2s");
            if(TextUtils.isEmpty(mInputText.getText())){
                ToastUtils.show(activity,R.string.fanjian_translate_input_hint);
                return;
            }
            final String text=mInputText.getText().toString();
            FanjianHistoryUtils.add(activity,text);
            mOutputText.setTypeface(TypeFaceUtils.createFromAsset(activity));
            mOutputText.setText(FanjianTranslateUtils.translate(activity,text, FanjianConvertUtils.getConvertType(activity),"#D8000000",true));
        }
        // Copy checks the output rather than the input, and the success toast appears only when
        // the callback reports status 1 with non-empty data.
        if(v.getId()==R.id.fanjian_translate_copy){
            if(TextUtils.isEmpty(mOutputText.getText())){
                ToastUtils.show(activity,R.string.fanjian_translate_input_hint);
                return;
            }
            ClipboardUtils.copyToClipboard(activity, mOutputText.getText().toString(), new ClipboardUtils.ClipboardListener<CharSequence>() {
                @Override
                public void onClipboard(int status 		//剪贴板状态
                        , CharSequence data) {
                    //剪贴板结果
                    if(status == 1){
                        if(!TextUtils.isEmpty(data)){
                            ToastUtils.show(activity,activity.getString(cn.drabevex.android.R.string.social_copy_success));
                        }
                    }
                }
            });
        }
        if(v.getId()==R.id.fanjian_translate_replace){
            if(TextUtils.isEmpty(mOutputText.getText())){
                ToastUtils.show(activity,R.string.fanjian_translate_input_hint);
                return;
            }
            // Returns the output as EXTRA_PROCESS_TEXT with RESULT_OK and closes the activity,
            // handing the converted text back to whoever launched it.
            activity.setResult(Activity.RESULT_OK,new Intent().putExtra(Intent.EXTRA_PROCESS_TEXT,mOutputText.getText().toString()));
            activity.finish();
        }
        if(v.getId()==R.id.fanjian_translate_read_mode){
            if(TextUtils.isEmpty(mInputText.getText())){
                ToastUtils.show(activity,R.string.fanjian_translate_input_hint);
                return;
            }
            // Names the cache file from the current time in milliseconds run through
            // getCacheEnCodeString, so each press writes a separate file under the cache data
            // directory.
            String path=CacheUtils.getCacheDataDir(activity)+ File.separator+CacheUtils.getCacheEnCodeString(System.currentTimeMillis()+"");
            FileUtils.writeTextFile(activity, mInputText.getText().toString(),new File(path));
            // The reader activity receives only the file path, so the text must be written to disk
            // before it starts.
            activity.startActivity(new Intent(activity, FanjianReadTxtActivity.class).putExtra("filePath", path));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Accepts a result only when it is RESULT_OK, the intent is non-null and it carries a
        // "result" extra; the text is trimmed and the cursor is placed at its end.
        if(resultCode==Activity.RESULT_OK && intent!=null && intent.hasExtra("result")){
            mInputText.setTypeface(TypeFaceUtils.createFromAsset(activity));
            mInputText.setText(intent.getStringExtra("result").trim());
            mInputText.setSelection(intent.getStringExtra("result").trim().length());
        }
    }
}
