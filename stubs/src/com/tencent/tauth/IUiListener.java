// Stand-in for the QQ SDK's IUiListener: receives the QQ app's answer (a JSONObject), an error or a cancel.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
