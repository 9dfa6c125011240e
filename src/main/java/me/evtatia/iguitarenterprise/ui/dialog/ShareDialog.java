/*
 * Offers to share one ShareInfo with several targets, plus a cancel button. The ShareInfo comes
 * from initShareInfo or share, and every button reads it at click time, so the latest value is
 * used. The WX buttons call WXHelper. The QQ and zone buttons call QQHelper and close the dialog
 * once their listener reports a complete result. The WB button either shares through the installed
 * Weibo app or first obtains a token through SSO and an event. The Weibo API and SSO handler are
 * supplied by the caller.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.Map;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.model.ShareInfo;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.third.QQBaseUiListener;
import me.evtatia.iguitarenterprise.util.third.QQHelper;
import me.evtatia.iguitarenterprise.util.third.SinaHelper;
import me.evtatia.iguitarenterprise.util.third.WXHelper;

import org.obvazo.event.ICallBack;
import org.obvazo.event.IEventDispatcher;
import org.obvazo.utils.GetViewUtils;

public class ShareDialog extends BaseDialog {

	private SsoHandler ssoHandler;

	private IWeiboShareAPI mWeiboShareAPI;

	public class Views {
		View btnSharePYQ;
		View btnShareWX;
		View btnShareQQ;
		View btnShareZ;
		View btnShareWB;
		View btnCancle;
	}

	private Views views;

	public ShareDialog(Activity activity, IWeiboShareAPI mWeiboShareAPI,
			SsoHandler ssoHandler) {
		super(activity);
		this.mWeiboShareAPI = mWeiboShareAPI;
		this.ssoHandler = ssoHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		views = GetViewUtils.CreateViewByHolder(getWindow(),
				Views.class, R.id.class);

		views.btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.DismissingDialog(ShareDialog.this);
			}
		});

		views.btnSharePYQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Differs from the btnShareWX handler only in the final true argument; neither WX
				// handler closes the dialog.
				WXHelper.shareWX(activity, shareObject.getTitle(),
						shareObject.getContent(), shareObject.getImageUrl(),
						shareObject.getUrl(), true);
			}
		});

		views.btnShareWX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WXHelper.shareWX(activity, shareObject.getTitle(),
						shareObject.getContent(), shareObject.getImageUrl(),
						shareObject.getUrl(), false);
			}
		});

		views.btnShareQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed only from onCompleteResult, not right after the share call.
				QQHelper.shareQQ(activity, shareObject.getTitle(),
						shareObject.getContent(), shareObject.getImageUrl(),
						shareObject.getUrl(), new QQBaseUiListener() {
							@Override
							protected void onCompleteResult(String message,
									Map<String, Object> response) {
								DialogUtil.DismissingDialog(ShareDialog.this);
							}
						});
			}
		});

		views.btnShareZ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QQHelper.shareZone(activity, shareObject.getTitle(),
						shareObject.getContent(), shareObject.getImageUrl(),
						shareObject.getUrl(), new QQBaseUiListener() {
							@Override
							protected void onCompleteResult(String message,
									Map<String, Object> response) {
								DialogUtil.DismissingDialog(ShareDialog.this);
							}
						});
			}
		});

		views.btnShareWB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The installed-app check decides the path; without the app, sharing waits for a
				// token delivered as a get_sina_token event.
				if (ssoHandler.isWeiboAppInstalled()) {
					SinaHelper.shareByWeiboInstalled(mWeiboShareAPI, activity,
							shareObject.getTitle(), shareObject.getContent(),
							shareObject.getImageUrl(), shareObject.getUrl());
				} else {
					// The guard keeps repeated clicks from registering a second listener, so one
					// token event shares once rather than once per click.
					if (!eventDispatcher
							.HasEventListener("get_sina_token")) {
						eventDispatcher.AddEventListener(
								"get_sina_token",
								new ICallBack<ActivityEvent<Oauth2AccessToken>>() {
									@Override
									public void CallBackFunction(
											ActivityEvent<Oauth2AccessToken> e) {
										Oauth2AccessToken accessToken = e.data;
										// A null token means nothing is shared; the listener stays
										// registered, and the next click starts authorization
										// again.
										if (accessToken != null) {
											SinaHelper
													.shareByWeboUnInstalled(
															(IEventDispatcher) activity,
															accessToken,
															shareObject
																	.getTitle(),
															shareObject
																	.getContent(),
															shareObject
																	.getImageUrl(),
															shareObject
																	.getUrl());
										}
									}
								});
					}
					// Runs on every click without the app, even when the listener was already
					// registered earlier.
					SinaHelper.authorizeSSO(ssoHandler, eventDispatcher);
				}
			}
		});
	}

	private ShareInfo shareObject;

	public void initShareInfo(ShareInfo shareObject) {
		this.shareObject = shareObject;
	}

	/**
	 * A null argument keeps the previously set ShareInfo, and with none ever set the dialog is not
	 * shown; for example, share(null) after initShareInfo(info) shows info.
	 */
	public void share(ShareInfo shareObj) {
		if (shareObj != null) {
			shareObject = shareObj;
		}
		if (shareObject != null)
			show();
	}
}
