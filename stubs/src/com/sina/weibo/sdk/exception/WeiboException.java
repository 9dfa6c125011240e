// Stand-in for the Weibo SDK's WeiboException: an error of a Weibo sign-in.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
