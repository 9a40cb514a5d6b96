package cn.drabevex.dict.fanjianconvert.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.dict.fanjianconvert.util.FanjianHistoryUtils;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.EasyWebFragment;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

public class FanjianWebFragment extends EasyWebFragment {
    private EditText searchView;
    private TextView rightAction;

    /**
     * Sets default values so the bottom bar is shown and page titles do not replace the title bar
     * text.
     */
    public FanjianWebFragment(){
        super();
        put("showBottomBar","1");
        put("canChangeTitle","0");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fanjian_web_fragment,viewGroup,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the theme colour to the bottom bar layout inherited from the base web fragment.
        setThemeColor(R.id.easy_web_bottom_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the translate screen, this check runs on every resume, even when the search field
        // already holds a URL, and it is skipped when the store-verify preference is set.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(ActivityUtils.isDestroyed(activity)){
                    return;
                }
                if(EasyPreferences.isStoreVerify(activity)) {
                    return;
                }
                ClipboardUtils.getClipboardText(activity, new ClipboardUtils.ClipboardListener<CharSequence>() {
                    @Override
                    public void onClipboard(int status 		//剪贴板状态
                            , CharSequence data) {	//剪贴板结果
                        if(status == 1){
                            // Prompts only when the trimmed clipboard text differs from the search
                            // field, so the page already shown is not offered again.
                            if(!TextUtils.isEmpty(data) && !TextUtils.equals(data.toString().trim(),searchView.getText())){
                                EasyAlertDialogFragment.dismissCurrent(activity);
                                EasyAlertDialogFragment.newInstance().title(R.string.fanjian_translate_clipboard_title)
                                        .message(data.toString().trim())
                                        .positiveButton(R.string.fanjian_translate_clipboard_button, new EasyAlertDialogFragment.OnClickListener() {
                                            @Override
                                            public void onClick(EasyAlertDialogFragment fragment, int which) {
                                                String dataStr = data.toString().trim();
                                                if(URLUtil.isNetworkUrl(dataStr)){
                                                    searchView.setText(dataStr);
                                                    mAgentWeb.getUrlLoader().loadUrl(dataStr);
                                                    FanjianHistoryUtils.add(activity,dataStr);
                                                }else if(dataStr.contains(".")){
                                                    dataStr = "http://"+dataStr;
                                                    searchView.setText(dataStr);
                                                    mAgentWeb.getUrlLoader().loadUrl(dataStr);
                                                    FanjianHistoryUtils.add(activity,dataStr);
                                                }else{
                                                    searchView.setText("https://bing.com/search?q="+Uri.encode(dataStr));
                                                    mAgentWeb.getUrlLoader().loadUrl("https://bing.com/search?q="+Uri.encode(dataStr));
                                                    FanjianHistoryUtils.add(activity, "https://bing.com/search?q="+Uri.encode(dataStr));
                                                }
                                                // Empties the clipboard after it is accepted, so the
                                                // next resume does not offer the same text.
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
    protected void initTitleBar() {
        // The title bar's visibility and back action come from query values in curUrl, and each
        // appears only when its value is exactly "1".
        String showTitleBar=getUrlArgs(curUrl,"showTitleBar","");
        String showBackAction=getUrlArgs(curUrl,"showBackAction","");
        setTitle(BundleUtils.getExtra(getArguments(),"title",""));
        if(TextUtils.equals(showTitleBar,"1")){
            mTitleBar.setVisibility(View.VISIBLE);
        }else{
            mTitleBar.setVisibility(View.GONE);
        }
        if(TextUtils.equals(showBackAction,"1")) {
            mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        }
        // The stored preference value is a string resource name, so its default
        // "fanjian_web_action_tc" must exist as a string resource to label the button.
        String actionText=getString(ResourceUtils.getStringId(activity,PreferencesUtils.get(activity,"fanjian_web_action","fanjian_web_action_tc")));
        rightAction=(TextView)mTitleBar.setRightAction(new TitleBar.AbstractAction(actionText) {
            @Override
            public void performAction(View view) {
                // Flips between the two preference values; any value other than the tc one is
                // treated as sc and becomes tc.
                if(TextUtils.equals(PreferencesUtils.get(activity,"fanjian_web_action","fanjian_web_action_tc"),"fanjian_web_action_tc")){
                    PreferencesUtils.set(activity,"fanjian_web_action","fanjian_web_action_sc");
                }else{
                    PreferencesUtils.set(activity,"fanjian_web_action","fanjian_web_action_tc");
                }
                rightAction.setText(ResourceUtils.getStringId(activity,PreferencesUtils.get(activity,"fanjian_web_action","fanjian_web_action_tc")));
                // Reloading makes onPageFinished inject the script for the newly chosen value.
                onRefreshClick();
            }
        });
        // The search field is created by the title bar, so it exists only after initTitleBar runs,
        // and the listeners in this class read it without a null check.
        searchView = mTitleBar.setSearchAction("2",null);
        searchView.setPadding(searchView.getPaddingLeft(), 0, searchView.getPaddingRight()*2, 0);
        searchView.setHint(R.string.fanjian_web_inut_hint);
        searchView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        searchView.setCursorVisible(true);
        searchView.setTag(R.string.app_name,"0");
        searchView.setSelection(searchView.getText().length());
        searchView.setOnEditorActionListener (new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the GO action triggers loading, and empty text is ignored; the URL rules
                // are the same as for pasted clipboard text.
                if (i == EditorInfo.IME_ACTION_GO) {
                    if(!TextUtils.isEmpty(textView.getText())){
                        String dataStr = textView.getText().toString().trim();
                        if(URLUtil.isNetworkUrl(dataStr)){
                            searchView.setText(dataStr);
                            mAgentWeb.getUrlLoader().loadUrl(dataStr);
                            FanjianHistoryUtils.add(activity,dataStr);
                        }else if(dataStr.contains(".")){
                            dataStr = "http://"+dataStr;
                            searchView.setText(dataStr);
                            mAgentWeb.getUrlLoader().loadUrl(dataStr);
                            FanjianHistoryUtils.add(activity,dataStr);
                        }else{
                            searchView.setText("https://bing.com/search?q="+Uri.encode(dataStr));
                            mAgentWeb.getUrlLoader().loadUrl("https://bing.com/search?q="+Uri.encode(dataStr));
                            FanjianHistoryUtils.add(activity, "https://bing.com/search?q="+Uri.encode(dataStr));
                        }
                    }
                }
                // Returning false leaves the editor action unconsumed, so default handling still
                // runs after the page starts loading.
                return false;
            }
        });
        // The field starts with the "url" argument, and the GO ime option set next makes the
        // keyboard send the action the listener above checks for.
        searchView.setText(BundleUtils.getExtra(getArguments(),"url",""));
        searchView.setImeOptions(EditorInfo.IME_ACTION_GO);
    }

    @Override
    public EasyFragment putExtra(String key, String value, boolean override) {
        // Logs every extra key, value and override flag as an error-level entry, then delegates to
        // the base class unchanged.
        LogUtils.e(key+" "+value+" "+override);
        return super.putExtra(key, value, override);
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        // Replaces the web view client after the base setup, so these overrides take effect for
        // every later navigation.
        mAgentWeb.getWebCreator().getWebView().setWebViewClient(new EasyWebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Records the target in curUrl and shows it in the field, with about:blank shown
                // as empty; the load goes through the loader and returning true stops the web view
                // from loading it a second time.
                curUrl=s;
                searchView.setText(TextUtils.equals(s,"about:blank")?"":s);
                mAgentWeb.getUrlLoader().loadUrl(s);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Resyncs the field with the final URL, since redirects can change it after
                // shouldOverrideUrlLoading ran.
                searchView.setText(TextUtils.equals(url,"about:blank")?"":url);
                if(TextUtils.equals(PreferencesUtils.get(activity,"fanjian_web_action","fanjian_web_action_tc"),"fanjian_web_action_tc")){
                    // Runs the asset script chosen by the current preference as a "javascript:"
                    // URL, so the conversion is applied again each time a page finishes loading.
                    mAgentWeb.getUrlLoader().loadUrl("javascript:"+ FileUtils.readAssetsFile(activity,"fanjian_translate_tc.js"));
                }else{
                    mAgentWeb.getUrlLoader().loadUrl("javascript:"+ FileUtils.readAssetsFile(activity,"fanjian_translate_sc.js"));
                }
            }
        });
    }
}
