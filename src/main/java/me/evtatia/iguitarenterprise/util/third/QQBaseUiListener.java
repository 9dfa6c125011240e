package me.evtatia.iguitarenterprise.util.third;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import me.evtatia.iguitarenterprise.util.LogUtil;

/**
 * QQ SDK listener that hands a completed call to onCompleteResult as its raw JSON text and as a
 * map read by Gson (so numbers such as expires_in arrive as Double). Errors and cancels are only
 * logged.
 */
public abstract class QQBaseUiListener implements IUiListener {

    protected abstract void onCompleteResult(String rawString, Map<String, Object> response);

    @Override
    public void onComplete(Object response) {
        // A null response becomes "{}", so the subclass always gets a non-null raw string.
        String rawString = response == null ? "{}" : response.toString();
        // Text that is not a JSON object makes Gson throw here instead of reaching
        // onCompleteResult.
        Map<String, Object> map = new Gson().fromJson(rawString, new TypeToken<Map<String, Object>>() {
        }.getType());
        // Gson returns null for empty text, so the empty map keeps response non-null.
        onCompleteResult(rawString, map != null ? map : new HashMap<String, Object>());
    }

    @Override
    public void onError(UiError uiError) {
        LogUtil.dv("QQ error: " + uiError.errorCode + " " + uiError.errorMessage);
    }

    @Override
    public void onCancel() {
        LogUtil.dv("QQ cancel");
    }
}
