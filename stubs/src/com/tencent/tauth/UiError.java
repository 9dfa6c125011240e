// Stand-in for the QQ SDK's UiError: an error reported to an IUiListener.
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;
}
