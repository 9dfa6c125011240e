// Stand-in for the Weibo SDK's WeiboShareSDK: makes the IWeiboShareAPI. Weibo can't be had, so a stand-in Weibo app
// posts every share at once, as a signed-in user would, and answers errCode 0 to the sharing activity through a new
// intent (the activity's onNewIntent hands it to handleWeiboResponse).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

    private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new StandInApp();
    }

    private static class StandInApp implements IWeiboShareAPI {

        @Override
        public boolean registerApp() {
            return true;
        }

        /**
         * Unlike the Weibo SDK, which hands the post to the Weibo app, this stub reopens the
         * caller with errCode 0.
         */
        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            activity.startActivity(new Intent(activity, activity.getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra(EXTRA_ERR_CODE, 0));
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (!intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            handler.onResponse(response);
            return true;
        }
    }
}
