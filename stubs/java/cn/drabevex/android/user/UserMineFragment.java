/*
 * Stand-in for the maker's app module cn.drabevex.android, which no registry serves: the user
 * centre on the app's layout user_mine_fragment. Its header signs in (with a nickname, on this
 * device) or out; its settings row opens the settings screen.
 */
package cn.drabevex.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.ui.EasySettingActivity;

public class UserMineFragment extends EasyFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_mine_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_user_info, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_setting, this);
        showUser();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_mine_user_info) {
            if (UserBaseUtils.getCurUser(activity) == null) {
                EditText name = new EditText(activity);
                name.setText(R.string.user_default_nick_name);
                new AlertDialog.Builder(activity).setTitle(R.string.user_login).setView(name)
                        .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                            UserBaseUtils.login(activity, TextUtils.isEmpty(name.getText()) ? getString(R.string.user_default_nick_name) : name.getText().toString());
                            showUser();
                        })
                        .setNegativeButton(R.string.dialog_cancel, null).show();
            } else {
                new AlertDialog.Builder(activity).setMessage(R.string.user_logout_message)
                        .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                            UserBaseUtils.logout(activity);
                            showUser();
                        })
                        .setNegativeButton(R.string.dialog_cancel, null).show();
            }
        }
        if (v.getId() == R.id.user_mine_setting) {
            startActivity(new Intent(activity, EasySettingActivity.class));
        }
    }

    private void showUser() {
        User user = UserBaseUtils.getCurUser(activity);
        ViewFindUtils.setText(view, R.id.user_mine_nick_name, user == null ? getString(R.string.user_login) : user.nickName);
        ViewFindUtils.setText(view, R.id.user_mine_user_type, user == null ? "" : getString(R.string.user_type_ordinary));
    }
}
