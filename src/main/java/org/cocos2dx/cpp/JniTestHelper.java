/*
 * Holds a Handler from init and posts message 101 to it on back-key presses, so init must run
 * before onBackKeyPressed; the other members are native or empty.
 */
package org.cocos2dx.cpp;

import android.os.Handler;
import android.os.Message;

public class JniTestHelper {
	private static Handler mHandler;
	public static void init(Handler handler) {
		mHandler = handler;
	}

    public static native void setPackageName(String packageName);

    // Called from native code
    private static void showTipDialog(String title, String text) {

    }

	private static void onBackKeyPressed() {
		Message msg = mHandler.obtainMessage();
		msg.what = 101;
		msg.sendToTarget();
	}
	
	public static native void exitApp();

}
