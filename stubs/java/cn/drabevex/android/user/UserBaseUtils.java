/*
 * Stand-in for the maker's app module cn.drabevex.android, which no registry serves: the user. No
 * sign-in service is rebuilt: a user signs in and out on this device only, is always of the
 * ordinary type and never VIP.
 */
package cn.drabevex.android.user;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;

public class UserBaseUtils {
    /** The type of an ordinary user. */
    public static final int TYPE_ORDINARY = 10;
    private static final String KEY = "user_base_cur_user";

    public static User getCurUser(Context context) {
        return getCurUser(context, false);
    }

    public static User getCurUser(Context context, boolean refresh) {
        String json = PreferencesUtils.get(context, KEY, "");
        return TextUtils.isEmpty(json) ? null : GsonUtils.fromJson(json, User.class);
    }

    public static int getUserType(User user) {
        return user == null ? 0 : TYPE_ORDINARY;
    }

    public static boolean isVip(Context context) {
        return false;
    }

    public static User login(Context context, String nickName) {
        User user = new User();
        user.id = UUID.randomUUID().toString();
        user.nickName = nickName;
        user.type = TYPE_ORDINARY;
        PreferencesUtils.set(context, KEY, GsonUtils.toJson(user));
        return user;
    }

    public static void logout(Context context) {
        PreferencesUtils.set(context, KEY, "");
    }
}
