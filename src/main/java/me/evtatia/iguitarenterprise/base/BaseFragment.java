/*
 * A Fragment base class that forwards progress, toast, login, string and API-request helpers to
 * its host BaseActivity. It keeps its own event dispatcher for listeners registered on the
 * fragment. It also exposes four ready-made callbacks that send screen lock, unlock, sync and
 * unsync requests for the classroom id held by the application instance. Every forwarding method
 * depends on the activity field assigned in onCreate, so none of them may run before onCreate. The
 * sync callback reads the public thingId, isEntry, courseWareId and materialId fields at the
 * moment it is invoked, so callers set them first.
 */
package me.evtatia.iguitarenterprise.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.LoginData;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.ToastUtils;

import org.obvazo.event.Event;
import org.obvazo.event.EventDispatcher;
import org.obvazo.event.ICallBack;
import org.obvazo.event.IEventDispatcher;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment implements IEventDispatcher {
    // 父Activity引用
    protected BaseActivity activity;
    /**
     * Separate from the host activity's listeners; the IEventDispatcher methods below only add to,
     * query and fire events on this instance.
     */
    protected EventDispatcher eventDispatcher = new EventDispatcher();
    /**
     * Inputs for onBtnSyncScreen; an empty or null thingId makes that callback send nothing.
     */
    public String thingId;
    public boolean isEntry;
    public String materialId;
    public String courseWareId;

    /**
     * The host is cast to BaseActivity here, which throws ClassCastException if the fragment is
     * attached to any other Activity type.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化父Activity
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void ShowProgress() {
        activity.ShowProgress();
    }

    public void DismissProgress() {
        activity.DismissProgress();
    }

    public void InitProgress() {
        activity.InitProgress();
    }

    public API.OnAPIRequestError getOnAPIRequestError() {
        return activity.getOnAPIRequestError();
    }

    /**
     * The API overloads return requests built by the host, so its error and token-timeout handling
     * applies to every request made from a fragment.
     */
    public API getAPIRequest(ICallBack<APIEvent<APIResult>> callBack) {
        return activity.getAPIRequest(callBack);
    }

    public API getAPIRequest(String Tag, ICallBack<APIEvent<APIResult>> callBack) {
        return activity.getAPIRequest(Tag, callBack);
    }

    public API getAPIRequest(String Tag, ICallBack<APIEvent<APIResult>> callBack, API.OnAPIRequestError onAPIRequestError) {
        return activity.getAPIRequest(Tag, callBack, onAPIRequestError);
    }

    public void ShowToast(String text, int iconResId) {
        activity.ShowToast(text, iconResId);
    }

    public void ShowToast(String text) {
        activity.ShowToast(text);
    }

    public void ShowToast(int textId) {
        activity.ShowToast(textId);
    }

    public void ShowToast(int textId, int iconResId) {
        activity.ShowToast(textId, iconResId);
    }

    public boolean isLogin() {
        return activity.isLogin();
    }

    public LoginData getLoginData() {
        return activity.getLoginData();
    }

    public boolean checkAndLogin() {
        return activity.checkAndLogin();
    }

    public boolean checkAndLogin(int requestCode) {
        return activity.checkAndLogin(requestCode);
    }

    /**
     * Resolves the string through the host, so the fragment must have passed onCreate.
     */
    public String getResString(int stringID) {
        return activity.getResString(stringID);
    }

    @Override
    public void AddEventListener(String eventName, ICallBack callback) {
        eventDispatcher.AddEventListener(eventName, callback);
    }

    @Override
    public void RemoveEventListener(String eventName, ICallBack callback) {
        eventDispatcher.RemoveEventListener(eventName, callback);
    }

    @Override
    public boolean HasEventListener(String eventName) {
        return eventDispatcher.HasEventListener(eventName);
    }

    @Override
    public void RemoveAllEventListener() {
        eventDispatcher.RemoveAllEventListener();
    }

    @Override
    public void DispatchEvent(Event e) {
        eventDispatcher.DispatchEvent(e);
    }

    /**
     * Each screen callback ignores its argument, builds a request whose response handler logs the
     * raw response and shows a tip only for a non-null event, then sends the command with the
     * classroom id from the application instance.
     */
    public ICallBack onBtnLockScreen = new ICallBack() {

        @Override
        public void CallBackFunction(Object one) {
            API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {

                @Override
                public void CallBackFunction(APIEvent<APIResult> one) {
                    if (one != null) {
                        LogUtil.dv(one.rawString);
                        ToastUtils.showTip(getActivity(), "锁屏成功！");
                    }
                }

            });
            api.lockScreen(
                    EvtaTiaEnterpriseApplication.getInstance().getClassRoomId()
            );
        }
    };

    public ICallBack onBtnUnlockScreen = new ICallBack() {

        @Override
        public void CallBackFunction(Object one) {
            API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {

                @Override
                public void CallBackFunction(APIEvent<APIResult> one) {
                    if (one != null) {
                        LogUtil.dv(one.rawString);
                        ToastUtils.showTip(getActivity(), "解锁成功！");
                    }
                }

            });
            api.unlockScreen(
                    EvtaTiaEnterpriseApplication.getInstance().getClassRoomId()
            );
        }
    };

    public ICallBack onBtnSyncScreen = new ICallBack() {

        @Override
        public void CallBackFunction(Object one) {
            // Without a thingId the sync request is skipped entirely and no tip appears.
            if (!TextUtils.isEmpty(thingId)) {
                API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {

                    @Override
                    public void CallBackFunction(APIEvent<APIResult> one) {
                        if (one != null) {
                            LogUtil.dv(one.rawString);
                            ToastUtils.showTip(getActivity(), "同步成功！");
                        }
                    }

                });
                // isEntry is sent as it stands, and courseWareId and materialId may still be null
                // if never set.
                api.syncScreen(
                        EvtaTiaEnterpriseApplication.getInstance().getClassRoomId(),
                        thingId,
                        isEntry,
                        courseWareId,
                        materialId
                );
            }
        }
    };

    /**
     * Despite its name, this callback cancels syncing by calling unSyncScreen.
     */
    public ICallBack onBtnAsyncScreen = new ICallBack() {

        @Override
        public void CallBackFunction(Object one) {
            API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {

                @Override
                public void CallBackFunction(APIEvent<APIResult> one) {
                    if (one != null) {
                        LogUtil.dv(one.rawString);
                        ToastUtils.showTip(getActivity(), "取消同步成功！");
                    }
                }

            });
            api.unSyncScreen(
                    EvtaTiaEnterpriseApplication.getInstance().getClassRoomId()
            );
        }
    };
}
