// Stand-in for Cocos2d-x's Cocos2dxHelper: the engine's helper bound to the game activity (keeps the screen on).
package org.cocos2dx.lib;

import android.app.Activity;
import android.view.WindowManager;

public class Cocos2dxHelper {

    private static Activity activity;

    /**
     * Only stores the activity; Cocos2d-x initializes more.
     */
    public static void init(Activity gameActivity) {
        activity = gameActivity;
    }

    public static void setKeepScreenOn(final boolean keepScreenOn) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (keepScreenOn) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }
}
