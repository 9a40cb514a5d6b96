/*
 * Adds three click targets to the base user page. History opens FanjianActivity with queryType
 * "history". Favorites opens FanjianHanziFavoriteActivity only when a current user exists. Help
 * opens HelpListActivity with showNumber "1". The listeners are set after the base onViewCreated,
 * and onClick lets the base handler run first.
 */
package cn.drabevex.dict.fanjianconvert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.android.help.HelpListActivity;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.android.user.UserMineFragment;
import cn.drabevex.dict.fanjianconvert.R;
import cn.drabevex.easyandroid.bind.ViewFindUtils;

public class UserFragment extends UserMineFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_history, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_favorite, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_help, this);

        setThemeColor(R.id.user_mine_user_info);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs for every click, so ids it handles still go through the checks
        // below.
        super.onClick(v);
        if (v.getId() == R.id.user_mine_history) {
            startActivity(new Intent(activity, FanjianActivity.class).putExtra("queryType", "history"));
        }
        // When getCurUser returns null, this class starts nothing for the favorites click.
        if (v.getId() == R.id.user_mine_favorite && UserBaseUtils.getCurUser(activity) != null) {
            startActivity(new Intent(activity, FanjianHanziFavoriteActivity.class));
        }
        if (v.getId() == R.id.user_mine_help) {
            startActivity(new Intent(activity, HelpListActivity.class).putExtra("showNumber", "1"));
        }
    }
}
