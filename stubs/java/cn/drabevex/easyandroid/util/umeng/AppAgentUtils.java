/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: the
 * analytics event call. No analytics service is rebuilt; events go to the log.
 */
package cn.drabevex.easyandroid.util.umeng;

import android.content.Context;
import android.util.Log;

public class AppAgentUtils {

    public static void onEvent(Context context, String eventId, String label) {
        Log.i("AppAgent", eventId + " " + label);
    }
}
