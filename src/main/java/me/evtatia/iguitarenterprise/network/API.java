/*
 * Wraps the app's calls to its own API server, plus uploads through the Qiniu SDK and requests to
 * the WeChat and Weibo APIs, as objects that dispatch events. A caller builds an API with an event
 * type and a listener, then calls one endpoint method, and gets the parsed reply back as an
 * APIEvent. Each endpoint method gets a NetRequest from createRequest, which attaches the shared
 * failure listener and the device and user headers; the method then adds form parameters and
 * starts the request. On success the callback passes the raw body, a Gson type and an event name
 * to dispatchResult, which parses it into an APIResult and turns empty bodies, server errors and
 * parse errors into request_error. It then dispatches the resulting event and a request_complete
 * event. getAPIRequest adds a request_error listener that shows a localized toast or sends 401 and
 * 403 to a token-timeout handler.
 */
package me.evtatia.iguitarenterprise.network;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.AppHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIListData;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.ClassHistory;
import me.evtatia.iguitarenterprise.model.ClassHistoryGroup;
import me.evtatia.iguitarenterprise.model.Classroom;
import me.evtatia.iguitarenterprise.model.ClassroomInfo;
import me.evtatia.iguitarenterprise.model.Command;
import me.evtatia.iguitarenterprise.model.ExamineResult;
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.model.LoginData;
import me.evtatia.iguitarenterprise.model.OrgInfoData;
import me.evtatia.iguitarenterprise.model.QiniuResult;
import me.evtatia.iguitarenterprise.model.QiniuToken;
import me.evtatia.iguitarenterprise.model.SinaUserInfo;
import me.evtatia.iguitarenterprise.model.Tokens;
import me.evtatia.iguitarenterprise.model.UserIndustry;
import me.evtatia.iguitarenterprise.model.UserInfo;
import me.evtatia.iguitarenterprise.model.UserRank;
import me.evtatia.iguitarenterprise.model.WeiXinToken;
import me.evtatia.iguitarenterprise.model.WeixinUserInfo;
import me.evtatia.iguitarenterprise.model.WorksRankResult;
import me.evtatia.iguitarenterprise.util.CachFileUtil;
import me.evtatia.iguitarenterprise.util.FuncUtil;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.TimeUtil;
import me.evtatia.iguitarenterprise.util.ToastUtils;
import me.evtatia.iguitarenterprise.util.Util;
import me.evtatia.iguitarenterprise.util.third.WXHelper;

import org.obvazo.event.EventDispatcher;
import org.obvazo.event.ICallBack;
import org.obvazo.network.NetRequest;
import org.obvazo.network.NetRequestEvent;
import org.obvazo.utils.CoreUtils;
import org.obvazo.utils.DebugUtils;
import org.json.JSONObject;

public class API extends EventDispatcher {
    /**
     * Client-side error codes, kept apart from the codes a server puts in APIResult. The literals
     * used below match these values: -202 in onRequestFailure, -200 for an empty body in
     * validResultStr, and -201 for the parse and unexpected-error branches of dispatchResult.
     */
    public static final int ERROR_EMPTY = -200;
    public static final int ERROR_FAILURE = -202;
    public static final int ERROR_GSON_ERROR = -203;
    public static final int ERROR_UNKNOW = -201;
    /**
     * Gson type for an APIResult with no generic argument. Methods that take no explicit type use
     * it, so the payload is not bound to any model class.
     */
    public static final Type DefaultType = (new TypeToken<APIResult>() {
    }).getType();
    /**
     * The event being built for the response now being handled. onRequestFailure, dispatchResult,
     * validResultStr and validResultData each replace it, so whichever assignment comes last
     * before DispatchEvent decides which event type the listeners receive.
     */
    private APIEvent evt;
    /**
     * Shared listener attached by createRequest to every instance request. On a transport failure
     * it dispatches request_error with code -202 and the NetRequestEvent's exception. It does not
     * dispatch request_complete afterwards, which is unlike the path through dispatchResult.
     */
    private ICallBack<NetRequestEvent> onRequestFailure = new ICallBack<NetRequestEvent>() {
        @Override
        public void CallBackFunction(NetRequestEvent e) {
            API.this.evt = new APIEvent("request_error");
            API.this.evt.errorMsg = "请求失败";
            API.this.evt.errorCode = -202;
            API.this.evt.ex = e.ex;
            API.this.DispatchEvent(API.this.evt);
        }
    };

    /**
     * Registers callBack only for the given event type, so the endpoint method called next must
     * dispatch that same type (for example request_success, login_complete or get_qntoken), or the
     * callback is not reached. Other listeners, such as the request_error listener that
     * getAPIRequest adds, can be attached afterwards.
     */
    public API(String type, ICallBack<APIEvent<APIResult>> callBack) {
        this.AddEventListener(type, callBack);
    }

    /**
     * Reports a classroom session as started with a PUT to start_class carrying the classroom id;
     * a null or empty id sends nothing. It uses the static getRequest, so the headers come from
     * the stored user and no failure listener is attached. The reply body is only logged and never
     * reaches any API listener.
     */
    public static void tellServerIamLogin(String classRoomId) {
        if (!TextUtils.isEmpty(classRoomId)) {
            String url = Util.GetAPIUrl("start_class");
            NetRequest request = getRequest(url);
            request.AddEventListener("request_success", new ICallBack<NetRequestEvent>() {
                @Override
                public void CallBackFunction(NetRequestEvent e) {
                    if (e.result != null) {
                        LogUtil.dv(e.result);
                    }

                }
            });
            request.setMethod(NetRequest.Method.PUT);
            request.addParam("id", classRoomId);
            request.Request();
        }
    }

    /**
     * Same DELETE to start_class as the single-argument overload, but with uid and token
     * overriding the stored user's header values. Passing null or empty for either one falls back
     * to UserHelper, as getRequest shows, so this call can carry credentials other than the ones
     * currently stored.
     */
    public static void tellServerIamLogout(String classRoomId, String uid, String token) {
        if (!TextUtils.isEmpty(classRoomId)) {
            NetRequest request = getRequest(Util.GetAPIUrl("start_class"), true, uid, token);
            request.AddEventListener("request_success", new ICallBack<NetRequestEvent>() {
                @Override
                public void CallBackFunction(NetRequestEvent e) {
                    if (e.result != null) {
                        LogUtil.dv(e.result);
                    }

                }
            });
            request.setMethod(NetRequest.Method.DELETE);
            request.addParam("id", classRoomId);
            request.Request();
        }
    }

    /**
     * Ends the classroom session with a DELETE to start_class, using the stored uid and token. As
     * with tellServerIamLogin, an empty id skips the call and the reply is only logged.
     */
    public static void tellServerIamLogout(String classRoomId) {
        if (!TextUtils.isEmpty(classRoomId)) {
            String url = Util.GetAPIUrl("start_class");
            NetRequest request = getRequest(url);
            request.AddEventListener("request_success", new ICallBack<NetRequestEvent>() {
                @Override
                public void CallBackFunction(NetRequestEvent e) {
                    if (e.result != null) {
                        LogUtil.dv(e.result);
                    }

                }
            });
            request.setMethod(NetRequest.Method.DELETE);
            request.addParam("id", classRoomId);
            request.Request();
        }
    }

    /**
     * The put, get, post and delete overloads below all delegate to apply. The overloads without a
     * type decode into DefaultType, and each of them dispatches request_success or request_error.
     */
    public void put(String apiUrl, HashMap<String, String> param, final Type type) {
        this.apply(apiUrl, param, null, type, NetRequest.Method.PUT);
    }

    public void put(String apiUrl, HashMap<String, String> param) {
        this.apply(apiUrl, param, null, DefaultType, NetRequest.Method.PUT);
    }

    public void get(String apiUrl, HashMap<String, String> param) {
        this.apply(apiUrl, param, null, DefaultType, NetRequest.Method.GET);
    }

    public void get(String apiUrl, HashMap<String, String> param, final Type type) {
        this.apply(apiUrl, param, null, type, NetRequest.Method.GET);
    }

    public void post(String apiUrl, HashMap<String, String> param, final Type type) {
        this.apply(apiUrl, param, null, type, NetRequest.Method.POST);
    }

    /**
     * The only overload that passes form files; apply attaches them with setFileParams when the
     * list is not empty.
     */
    public void post(String apiUrl, HashMap<String, String> param, List<NetRequest.FormFile> list, final Type type) {
        this.apply(apiUrl, param, list, type, NetRequest.Method.POST);
    }

    /**
     * A null or empty apiUrl makes both delete overloads do nothing: no request is sent and no
     * event is dispatched, not even request_complete.
     */
    public void delete(String apiUrl, HashMap<String, String> param, final Type type) {
        if (!TextUtils.isEmpty(apiUrl)) {
            this.apply(apiUrl, param, null, type, NetRequest.Method.DELETE);
        }
    }

    public void delete(String apiUrl, HashMap<String, String> param) {
        if (!TextUtils.isEmpty(apiUrl)) {
            this.apply(apiUrl, param, null, DefaultType, NetRequest.Method.DELETE);
        }
    }

    /**
     * Generic request path. apiUrl is an endpoint name that Util.GetAPIUrl expands into a full
     * URL, exactly as the named methods below do with literal names. The reply is decoded into
     * type and dispatched as request_success, or as request_error when validation fails.
     * Exceptions thrown inside dispatchResult are printed and swallowed in the callback, so they
     * do not propagate into NetRequest.
     */
    public void apply(String apiUrl, HashMap<String, String> param, List<NetRequest.FormFile> list, final Type type, NetRequest.Method method) {
        String url = Util.GetAPIUrl(apiUrl);
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                try {
                    API.this.dispatchResult(e.result, "request_success", type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, method);
        // The parameter map is attached as a whole and only when ListUtil does not report it
        // empty. The same rule applies to the file list below.
        if (!ListUtil.isMapEmpty(param)) {
            request.setRequestParam(param);
        }

        if (!ListUtil.isEmpty(list)) {
            request.setFileParams(list);
        }

        request.Request();
    }

    /**
     * Logs in with a phone number and password. The number is sent as openid with the prefix 86|,
     * so username 12345 becomes 86|12345, and the password goes as access_token unchanged. The
     * reply decodes as APIResult<LoginData> and is dispatched as login_complete.
     */
    public void Login(String username, String password) {
        String url = Util.GetAPIUrl("login");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<LoginData>>() {
                }).getType();
                API.this.dispatchResult(e.result, "login_complete", type);
            }
        });
        request.addParam("openid", "86|" + username);
        request.addParam("access_token", password);
        request.Request();
    }

    /**
     * POSTs the screen-sync state of a classroom to sync_screen, sending the thing, courseware and
     * material ids alongside it. unSyncScreen and getSyncScreen use the same endpoint with DELETE
     * and GET and send only the classroom id. All three dispatch request_success with DefaultType.
     */
    public void syncScreen(String classRoomId, String thingId, boolean isEntry, String courseWareId, String materialId) {
        String url = Util.GetAPIUrl("sync_screen");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                try {
                    API.this.dispatchResult(e.result, "request_success", API.DefaultType);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, NetRequest.Method.POST);
        request.addParam("classroom_id", classRoomId);
        request.addParam("thing_id", thingId);
        request.addParam("courseware_id", courseWareId);
        request.addParam("material_id", materialId);
        // The boolean is sent as the text 1 or 0, not as true or false.
        if (isEntry) {
            request.addParam("is_entry", "1");
        } else {
            request.addParam("is_entry", "0");
        }

        request.Request();
    }

    public void unSyncScreen(String classRoomId) {
        String url = Util.GetAPIUrl("sync_screen");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                try {
                    API.this.dispatchResult(e.result, "request_success", API.DefaultType);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, NetRequest.Method.DELETE);
        request.addParam("classroom_id", classRoomId);
        request.Request();
    }

    public void getSyncScreen(String classRoomId) {
        String url = Util.GetAPIUrl("sync_screen");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                try {
                    API.this.dispatchResult(e.result, "request_success", API.DefaultType);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, NetRequest.Method.GET);
        request.addParam("classroom_id", classRoomId);
        request.Request();
    }

    /**
     * GETs last_command for the classroom and decodes its data as a Command before dispatching
     * request_success. A listener therefore receives a typed payload, unlike with the sync_screen
     * calls.
     */
    public void getLastCommand(String classRoomId) {
        String url = Util.GetAPIUrl("last_command");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                try {
                    Type type = (new TypeToken<APIResult<Command>>() {
                    }).getType();
                    API.this.dispatchResult(e.result, "request_success", type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, NetRequest.Method.GET);
        request.addParam("classroom_id", classRoomId);
        request.Request();
    }

    /**
     * lock_screen uses POST to lock and unlockScreen uses DELETE on the same endpoint to unlock.
     * Both send only the classroom id and dispatch the untyped result as request_success.
     */
    public void lockScreen(String classRoomId) {
        String url = Util.GetAPIUrl("lock_screen");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                try {
                    API.this.dispatchResult(e.result, "request_success", API.DefaultType);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, NetRequest.Method.POST);
        request.addParam("classroom_id", classRoomId);
        request.Request();
    }

    public void unlockScreen(String classRoomId) {
        String url = Util.GetAPIUrl("lock_screen");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                try {
                    API.this.dispatchResult(e.result, "request_success", API.DefaultType);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, NetRequest.Method.DELETE);
        request.addParam("classroom_id", classRoomId);
        request.Request();
    }

    /**
     * Registers or verifies a phone account. access_token is the SMS code and the password joined
     * by |, openid is the number with the prefix 86|, and the result is dispatched as
     * register_complete. seq is the MD5 of seqO, which lists access_token, age, avatar,
     * login_type, nickname, openid, sex and timestamp in alphabetical order. Changing any of those
     * values in the parameters without changing seqO the same way makes seq describe different
     * data.
     */
    public void Register(String username, String password, String verificationCode, int is_register) {
        String url = Util.GetAPIUrl("register");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                try {
                    Type type = (new TypeToken<APIResult<LoginData>>() {
                    }).getType();
                    API.this.dispatchResult(e.result, "register_complete", type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        // Age and sex are fixed at -1 both in the signed string and in the parameters sent.
        int age = -1;
        int sex = -1;
        // Unix time in whole seconds through integer division; for example, 12345678 milliseconds
        // becomes the string 12345. The same string is both hashed and sent.
        String timestamp = "" + System.currentTimeMillis() / 1000L;
        String access_token = verificationCode + "|" + password;
        String openid = "86|" + username;
        // Example with code 1234, password pw, number 12345 and time 12345:
        // access_token=1234|pw&age=-1&avatar=&login_type=0&nickname=&openid=86|12345&sex=-1&timestamp=12345.
        // avatar and nickname appear empty because the request sends them as empty strings.
        String seqO = "access_token=" + access_token + "&age=" + age + "&avatar=&login_type=0&nickname=&openid=" + openid + "&sex=" + sex + "&timestamp=" + timestamp;
        String seq = CoreUtils.GetMD5(seqO);
        DebugUtils.e("seq:" + seq);
        request.addParam("avatar", "");
        request.addParam("is_register", StringUtils.getString(is_register));
        request.addParam("nickname", "");
        request.addParam("sex", StringUtils.getString(sex));
        // The organization code is sent only when is_register is 1 and
        // AppHelper.needOrganizationCodeOffLine returns true; in every other case the sid
        // parameter is left out.
        if (is_register == 1 && AppHelper.needOrganizationCodeOffLine()) {
            request.addParam("sid", AppHelper.getOrganizationCode());
        }

        request.addParam("age", StringUtils.getString(age));
        request.addParam("login_type", StringUtils.getString(0));
        request.addParam("access_token", access_token);
        request.addParam("openid", openid);
        request.addParam("seq", seq);
        request.addParam("timestamp", timestamp);
        request.Request();
    }

    /**
     * Registers or logs in through a third-party account identified by login_type, openid and
     * access_token. The request is signed like the phone overload, but seqO holds the real avatar,
     * nickname, login_type and sex. The result is dispatched as login_complete rather than
     * register_complete, so it reaches the same listener as Login. Unlike the phone overload, sid
     * is added whenever AppHelper asks for it, with no is_register check.
     */
    public void Register(int login_type, String openid, String access_token, String nickname, String avatar, int sex) {
        int age = -1;
        String url = Util.GetAPIUrl("register");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                try {
                    Type type = (new TypeToken<APIResult<LoginData>>() {
                    }).getType();
                    API.this.dispatchResult(e.result, "login_complete", type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        String timestamp = "" + System.currentTimeMillis() / 1000L;
        // Field order and values must stay identical to the parameters below. For example,
        // login_type 2 with sex 1 puts login_type=2 and sex=1 in the hashed text as well as in the
        // request.
        String seqO = "access_token=" + access_token + "&age=" + age + "&avatar=" + avatar + "&login_type=" + String.valueOf(login_type) + "&nickname=" + nickname + "&openid=" + openid + "&sex=" + String.valueOf(sex) + "&timestamp=" + timestamp;
        String seq = CoreUtils.GetMD5(seqO);
        DebugUtils.e("seq:" + seq);
        if (AppHelper.needOrganizationCodeOffLine()) {
            request.addParam("sid", AppHelper.getOrganizationCode());
        }

        request.addParam("avatar", avatar);
        request.addParam("nickname", nickname);
        request.addParam("sex", String.valueOf(sex));
        request.addParam("age", String.valueOf(age));
        request.addParam("login_type", String.valueOf(login_type));
        request.addParam("access_token", access_token);
        request.addParam("openid", openid);
        request.addParam("seq", seq);
        request.addParam("timestamp", timestamp);
        request.Request();
    }

    /**
     * Updates the current user's profile by POST to profile and dispatches user_profile_complete
     * with a LoginData payload. Each string field is added only when StringUtils says it is not
     * empty, so null or empty leaves that field out of the request rather than clearing it.
     */
    public void UserProfile(String nickname, String avatar, String parent, int sex, String address, long birth, String cover, String orgCode) {
        String url = Util.GetAPIUrl("profile");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                try {
                    Type type = (new TypeToken<APIResult<LoginData>>() {
                    }).getType();
                    API.this.dispatchResult(e.result, "user_profile_complete", type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        if (!StringUtils.isEmpty(nickname)) {
            request.addParam("nickname", nickname);
        }

        if (!StringUtils.isEmpty(avatar)) {
            request.addParam("avatar", avatar);
        }

        if (!StringUtils.isEmpty(parent)) {
            request.addParam("parent", parent);
        }

        if (!StringUtils.isEmpty(address)) {
            request.addParam("address", address);
        }

        if (!StringUtils.isEmpty(orgCode)) {
            request.addParam("orgCode", orgCode);
        }

        // Only 0 and 1 are sent for sex; -1 or any other value leaves sex out.
        if (1 == sex || sex == 0) {
            request.addParam("sex", StringUtils.getString(sex));
        }

        // birth has no guard and is sent on every call, including when it is 0.
        request.addParam("birth", StringUtils.getString(birth));
        if (!StringUtils.isEmpty(cover)) {
            request.addParam("cover", cover);
        }

        request.Request();
    }

    /**
     * Reads a profile by GET on the same profile endpoint; the HTTP method, not the path,
     * separates this from the update overload. The reply decodes into UserInfo and is dispatched
     * as get_user_profile_complete.
     */
    public void UserProfile(String uid) {
        String url = Util.GetAPIUrl("profile");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                try {
                    Type type = (new TypeToken<APIResult<UserInfo>>() {
                    }).getType();
                    API.this.dispatchResult(e.result, "get_user_profile_complete", type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, NetRequest.Method.GET);
        request.addParam("uid", StringUtils.getString(uid));
        request.Request();
    }

    /**
     * POSTs a notification bit mask to setting/notification and dispatches setting_notify_complete
     * with a UserInfo payload. This callback has no try/catch around dispatchResult, unlike the
     * ones in apply or Register.
     */
    public void NotifySetting(int mask) {
        String url = Util.GetAPIUrl("setting/notification");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<UserInfo>>() {
                }).getType();
                API.this.dispatchResult(e.result, "setting_notify_complete", type);
            }
        });
        request.addParam("mask", StringUtils.getString(mask));
        request.Request();
    }

    /**
     * Requests an SMS code for a phone number. access_token is the number with the 86| prefix, and
     * seq is the MD5 of the access_token and timestamp pair, with the same timestamp sent as a
     * parameter. For example, tel 12345 at time 12345 signs access_token=86|12345&timestamp=12345.
     */
    public void GetSMS(String tel) {
        String url = Util.GetAPIUrl("sms");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                try {
                    Type type = (new TypeToken<APIResult>() {
                    }).getType();
                    API.this.dispatchResult(e.result, "get_sms_complete", type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        String timestamp = "" + System.currentTimeMillis() / 1000L;
        String access_token = "86|" + tel;
        String seqO = "access_token=" + access_token + "&timestamp=" + timestamp;
        String seq = CoreUtils.GetMD5(seqO);
        request.addParam("access_token", access_token);
        request.addParam("timestamp", timestamp);
        request.addParam("seq", seq);
        request.Request();
    }

    /**
     * old_token carries the current password and access_token the new one; the untyped reply is
     * dispatched as change_password_complete.
     */
    public void ChangePassword(String pswOld, String pswNew) {
        String url = Util.GetAPIUrl("set_password");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult>() {
                }).getType();
                API.this.dispatchResult(e.result, "change_password_complete", type);
            }
        });
        request.addParam("old_token", pswOld);
        request.addParam("access_token", pswNew);
        request.Request();
    }

    /**
     * POSTs free text as content and dispatches the untyped reply as feedback_complete.
     */
    public void FeedBack(String content) {
        String url = Util.GetAPIUrl("feedback");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult>() {
                }).getType();
                API.this.dispatchResult(e.result, "feedback_complete", type);
            }
        });
        request.addParam("content", content);
        request.Request();
    }

    /**
     * Fetches one classroom and picks its parameter by role. A parent always sends use_default=0
     * and ignores id. Anyone else sends use_default=1 when id is empty and otherwise sends only
     * the id. The reply decodes into Classroom and is dispatched as get_classroom_info.
     */
    public void Classroom(String id) {
        String url = Util.GetAPIUrl("classroom");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<Classroom>>() {
                }).getType();
                API.this.dispatchResult(e.result, "get_classroom_info", type);
            }
        }, NetRequest.Method.GET);
        if (UserHelper.isParent()) {
            request.addParam("use_default", StringUtils.getString(0));
        } else if (StringUtils.isEmpty(id)) {
            request.addParam("use_default", StringUtils.getString(1));
        } else {
            request.addParam("id", id);
        }

        request.Request();
    }

    /**
     * Lists the classrooms the user teaches. It sends no parameters beyond the headers and expects
     * data to be a plain JSON array of ClassroomInfo rather than a paged APIListData.
     */
    public void MyTeaches() {
        String url = Util.GetAPIUrl("my_teaches");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<List<ClassroomInfo>>>() {
                }).getType();
                API.this.dispatchResult(e.result, "get_my_teacher", type);
            }
        }, NetRequest.Method.GET);
        request.Request();
    }

    /**
     * Same request shape as MyTeaches, for the my_classrooms endpoint, dispatched as
     * get_my_classroom.
     */
    public void MyClassrooms() {
        String url = Util.GetAPIUrl("my_classrooms");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<List<ClassroomInfo>>>() {
                }).getType();
                API.this.dispatchResult(e.result, "get_my_classroom", type);
            }
        }, NetRequest.Method.GET);
        request.Request();
    }

    /**
     * Fetches the result ranking of one examination as a plain list of ExamineResult. Each id
     * passes through StringUtils.getString before it is sent.
     */
    public void ExamineRank(String examine_id, String thing_id, String courseware_id, String material_id, String classroom_id) {
        String url = Util.GetAPIUrl("examine_rank");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<List<ExamineResult>>>() {
                }).getType();
                API.this.dispatchResult(e.result, "rank_current_class_complete", type);
            }
        }, NetRequest.Method.GET);
        request.addParam("examine_id", StringUtils.getString(examine_id));
        request.addParam("thing_id", StringUtils.getString(thing_id));
        request.addParam("courseware_id", StringUtils.getString(courseware_id));
        request.addParam("material_id", StringUtils.getString(material_id));
        request.addParam("classroom_id", StringUtils.getString(classroom_id));
        // ts is the current time converted to seconds by TimeUtil, so each call sends the current
        // time.
        request.addParam("ts", StringUtils.getString(TimeUtil.getTimeInSecondsByMillis(System.currentTimeMillis())));
        request.Request();
    }

    /**
     * GETs the hard_working ranking for a classroom, sending the classroom as id rather than
     * classroom_id. The reply decodes into a paged APIListData of UserRank, and ts is added the
     * same way as in ExamineRank.
     */
    public void HardWorkingRank(String classroom_id) {
        String url = Util.GetAPIUrl("hard_working");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<APIListData<UserRank>>>() {
                }).getType();
                API.this.dispatchResult(e.result, "rank_hard_working_complete", type);
            }
        }, NetRequest.Method.GET);
        request.addParam("id", classroom_id);
        request.addParam("ts", StringUtils.getString(TimeUtil.getTimeInSecondsByMillis(System.currentTimeMillis())));
        request.Request();
    }

    /**
     * Records practice time for a classroom by POST to the same hard_working endpoint that the
     * ranking reads with GET. The success callback is empty, so listeners get no event when the
     * call succeeds; a transport failure still dispatches request_error through onRequestFailure.
     */
    public void HardWorking(String classroom_id, String time) {
        String url = Util.GetAPIUrl("hard_working");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
            }
        });
        request.addParam("classroom_id", classroom_id);
        request.addParam("practice_time", time);
        request.Request();
    }

    /**
     * The rank methods from here page through results with a last_id supplied by the caller. The
     * ones that list works decode APIListData of FeedListData.FeedEntity and share the
     * rank_work_like event, so one listener can serve whichever of these lists is loaded.
     */
    public void RankLikeWorksClassroom(String classroom_id, String last_id) {
        String url = Util.GetAPIUrl("likes_rank/classroom");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<APIListData<FeedListData.FeedEntity>>>() {
                }).getType();
                API.this.dispatchResult(e.result, "rank_work_like", type);
            }
        }, NetRequest.Method.GET);
        request.addParam("last_id", last_id);
        request.addParam("classroom_id", classroom_id);
        request.Request();
    }

    /**
     * Lists passed examination works filtered by thing, courseware, material and classroom from
     * rank_list/examine. last_id is sent as given, while the ids pass through
     * StringUtils.getString.
     */
    public void RankPassedWorks(String thing_id, String courseware_id, String material_id, String classroom_id, String last_id) {
        String url = Util.GetAPIUrl("rank_list/examine");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<APIListData<FeedListData.FeedEntity>>>() {
                }).getType();
                API.this.dispatchResult(e.result, "rank_work_like", type);
            }
        }, NetRequest.Method.GET);
        request.addParam("last_id", last_id);
        request.addParam("thing_id", StringUtils.getString(thing_id));
        request.addParam("courseware_id", StringUtils.getString(courseware_id));
        request.addParam("material_id", StringUtils.getString(material_id));
        request.addParam("classroom_id", StringUtils.getString(classroom_id));
        request.Request();
    }

    /**
     * Same filters as RankPassedWorks plus examine_id, read from likes_rank/examine.
     */
    public void RankExaminationLikeWorks(String examine_id, String thing_id, String courseware_id, String material_id, String classroom_id, String last_id) {
        String url = Util.GetAPIUrl("likes_rank/examine");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<APIListData<FeedListData.FeedEntity>>>() {
                }).getType();
                API.this.dispatchResult(e.result, "rank_work_like", type);
            }
        }, NetRequest.Method.GET);
        request.addParam("last_id", last_id);
        request.addParam("examine_id", StringUtils.getString(examine_id));
        request.addParam("thing_id", StringUtils.getString(thing_id));
        request.addParam("courseware_id", StringUtils.getString(courseware_id));
        request.addParam("material_id", StringUtils.getString(material_id));
        request.addParam("classroom_id", StringUtils.getString(classroom_id));
        request.Request();
    }

    /**
     * Lists the user's practice records for one thing from rank_list/my_hard_working. It decodes
     * UserIndustry entries and dispatches rank_work_industry, the only rank event here that the
     * work lists do not share.
     */
    public void RankIndustryWorks(String thing_id, String last_id) {
        String url = Util.GetAPIUrl("rank_list/my_hard_working");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<APIListData<UserIndustry>>>() {
                }).getType();
                API.this.dispatchResult(e.result, "rank_work_industry", type);
            }
        }, NetRequest.Method.GET);
        request.addParam("last_id", last_id);
        request.addParam("thing_id", StringUtils.getString(thing_id));
        request.Request();
    }

    /**
     * Uses the examine_rank endpoint like ExamineRank, but sends last_id instead of examine_id and
     * ts. It decodes a paged feed list instead of a list of ExamineResult.
     */
    public void RankScoreWorks(String thing_id, String courseware_id, String material_id, String classroom_id, String last_id) {
        String url = Util.GetAPIUrl("examine_rank");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<APIListData<FeedListData.FeedEntity>>>() {
                }).getType();
                API.this.dispatchResult(e.result, "rank_work_like", type);
            }
        }, NetRequest.Method.GET);
        request.addParam("last_id", last_id);
        request.addParam("thing_id", StringUtils.getString(thing_id));
        request.addParam("courseware_id", StringUtils.getString(courseware_id));
        request.addParam("material_id", StringUtils.getString(material_id));
        request.addParam("classroom_id", StringUtils.getString(classroom_id));
        request.Request();
    }

    /**
     * Ranks liked works from likes_rank/thing, filtered only by thing_id and paged by last_id.
     */
    public void RankMusicLikeWorks(String thing_id, String last_id) {
        String url = Util.GetAPIUrl("likes_rank/thing");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<APIListData<FeedListData.FeedEntity>>>() {
                }).getType();
                API.this.dispatchResult(e.result, "rank_work_like", type);
            }
        }, NetRequest.Method.GET);
        request.addParam("last_id", last_id);
        request.addParam("thing_id", StringUtils.getString(thing_id));
        request.Request();
    }

    /**
     * Toggles a like. exam chooses between likes/examine and likes/works, and isLiked, the current
     * state, chooses DELETE to remove the like or POST to add it. For example, exam=false with
     * isLiked=true sends a DELETE to likes/works with the id. Both directions dispatch
     * add_like_complete.
     */
    public void AddLike(boolean exam, String id, boolean isLiked) {
        String url;
        if (exam) {
            url = Util.GetAPIUrl("likes/examine");
        } else {
            url = Util.GetAPIUrl("likes/works");
        }

        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult>() {
                }).getType();
                API.this.dispatchResult(e.result, "add_like_complete", type);
            }
        }, isLiked ? NetRequest.Method.DELETE : NetRequest.Method.POST);
        request.addParam("id", StringUtils.getString(id));
        request.Request();
    }

    /**
     * Reads the current class's scores as a paged list of ClassHistory and dispatches
     * class_current_complete.
     */
    public void CurrentClass(String classroom_id) {
        String url = Util.GetAPIUrl("current_class_score");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<APIListData<ClassHistory>>>() {
                }).getType();
                API.this.dispatchResult(e.result, "class_current_complete", type);
            }
        }, NetRequest.Method.GET);
        request.addParam("classroom_id", classroom_id);
        request.Request();
    }

    /**
     * Reads past class scores as a plain list of ClassHistoryGroup and dispatches
     * class_history_complete.
     */
    public void HistoryClass(String classroom_id) {
        String url = Util.GetAPIUrl("history_class_score");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<List<ClassHistoryGroup>>>() {
                }).getType();
                API.this.dispatchResult(e.result, "class_history_complete", type);
            }
        }, NetRequest.Method.GET);
        request.addParam("classroom_id", classroom_id);
        request.Request();
    }

    /**
     * Submits a score and grade for a work and decodes a WorksRankResult. ExamineScoreCommit posts
     * the same fields plus examine_id to examine_detail and dispatches the same
     * works_score_commit_complete event, so the event type alone does not show which of the two
     * replied.
     */
    public void WorksScoreCommit(String classroom_id, String thing_id, String grade, int score) {
        String url = Util.GetAPIUrl("works");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<WorksRankResult>>() {
                }).getType();
                API.this.dispatchResult(e.result, "works_score_commit_complete", type);
            }
        });
        request.addParam("classroom_id", classroom_id);
        request.addParam("thing_id", thing_id);
        request.addParam("score", StringUtils.getString(score));
        request.addParam("grade", grade);
        request.Request();
    }

    public void ExamineScoreCommit(String examine_id, String classroom_id, String thing_id, String grade, int score) {
        String url = Util.GetAPIUrl("examine_detail");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<WorksRankResult>>() {
                }).getType();
                API.this.dispatchResult(e.result, "works_score_commit_complete", type);
            }
        });
        request.addParam("examine_id", examine_id);
        request.addParam("classroom_id", classroom_id);
        request.addParam("thing_id", thing_id);
        request.addParam("score", StringUtils.getString(score));
        request.addParam("grade", grade);
        request.Request();
    }

    /**
     * Reports a game session, with every number sent through StringUtils.getString and isSucceed
     * passed as an int. The success callback only writes an empty debug line, so no result event
     * reaches the listeners.
     */
    public void GameLog(long duration_time, int correct_count, int all_count, int isSucceed, String thing_id, int game_type) {
        String url = Util.GetAPIUrl("game_log");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                DebugUtils.d("");
            }
        });
        request.addParam("duration_time", StringUtils.getString(duration_time));
        request.addParam("correct_count", StringUtils.getString(correct_count));
        request.addParam("all_count", StringUtils.getString(all_count));
        request.addParam("isSucceed", StringUtils.getString(isSucceed));
        request.addParam("thing_id", StringUtils.getString(thing_id));
        request.addParam("game_type", StringUtils.getString(game_type));
        request.Request();
    }

    /**
     * Sends an activation code and dispatches activation_complete with the updated UserInfo.
     */
    public void Activation(String code) {
        String url = Util.GetAPIUrl("activation");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<UserInfo>>() {
                }).getType();
                API.this.dispatchResult(e.result, "activation_complete", type);
            }
        });
        request.addParam("code", code);
        request.Request();
    }

    /**
     * Reports an uploaded object's key to exam_audio_callback. The reply is decoded with the same
     * Tokens of QiniuToken type as QNToken and dispatched as upload_key_complete.
     */
    public void UploadKey(String key) {
        String url = Util.GetAPIUrl("exam_audio_callback");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<Tokens<QiniuToken>>>() {
                }).getType();
                API.this.dispatchResult(e.result, "upload_key_complete", type);
            }
        });
        request.addParam("key", key);
        request.Request();
    }

    /**
     * Requests upload tokens for count files of the given type and dispatches get_qntoken with a
     * Tokens of QiniuToken payload. Inside the callback, the local Type named type shadows the int
     * parameter, which is read only while the request is built.
     */
    public void QNToken(int type, int count) {
        String url = Util.GetAPIUrl("upload_token");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<Tokens<QiniuToken>>>() {
                }).getType();
                API.this.dispatchResult(e.result, "get_qntoken", type);
            }
        });
        request.addParam("type", StringUtils.getString(type));
        request.addParam("count", StringUtils.getString(count));
        request.Request();
    }

    /**
     * Uploads a local file with the Qiniu SDK, without resume records or progress events. The
     * SDK's reply is rebuilt as an APIResult and serialized to JSON, because dispatchResult
     * accepts only strings. This lets upload_complete listeners receive the same APIResult shape
     * as for server calls.
     */
    public void UploadFileToQiNiu2(String filePath, String key, String token) {
        // Zone.zone1 selects the SDK's upload region; UploadFileToQiNiu uses the same zone.
        Configuration configuration = (new Configuration.Builder()).zone(Zone.zone1).build();
        UploadManager uploadManager = new UploadManager(configuration);
        uploadManager.put(new File(filePath), key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                APIResult apiResult = new APIResult();
                // On status 200 the SDK's JSON becomes a QiniuResult in data. Any other status
                // sets error 1, which makes validResultData replace upload_complete with
                // request_error.
                if (info.statusCode == 200) {
                    QiniuResult qiniuResult = (new Gson()).fromJson(response.toString(), QiniuResult.class);
                    apiResult.setData(qiniuResult);
                } else {
                    apiResult.setError(1);
                }

                Type type = (new TypeToken<APIResult<QiniuResult>>() {
                }).getType();
                API.this.dispatchResult((new Gson()).toJson(apiResult), "upload_complete", type);
            }
        }, new UploadOptions(null, "application/octet-stream", true, null, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return false;
            }
        }));
    }

    /**
     * Resumable version of the upload. A FileRecorder in the Qiniu cache directory records
     * progress under keys made by keyGen, so a later put of the same file and key can pick up from
     * the record. Progress callbacks become request_progress events, and completion is handled
     * exactly as in UploadFileToQiNiu2.
     */
    public void UploadFileToQiNiu(String filePath, String key, String token) {
        KeyGenerator keyGen = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                // The record key is the upload key, the reversed absolute path and the file
                // length, joined by _._. For example, key k for /a/b.mp3 of 10 bytes gives
                // k_._3pm.b/a/_._10, so a change in length or path gives a different record.
                String path = key + "_._" + (new StringBuffer(file.getAbsolutePath())).reverse();
                path = path + "_._" + file.length();
                return path;
            }
        };
        Recorder recorder = null;

        // If the cache directory cannot be opened, the empty catch leaves recorder null and the
        // upload is still configured and started.
        try {
            String dir = CachFileUtil.getQiniuUploadCache();
            recorder = new FileRecorder(dir);
        } catch (IOException e1) {
        }

        Configuration configuration = (new Configuration.Builder()).zone(Zone.zone1).recorder(recorder, keyGen).build();
        UploadManager uploadManager = new UploadManager(configuration);
        uploadManager.put(new File(filePath), key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                APIResult apiResult = new APIResult();
                if (info.statusCode == 200) {
                    QiniuResult qiniuResult = (new Gson()).fromJson(response.toString(), QiniuResult.class);
                    apiResult.setData(qiniuResult);
                } else {
                    apiResult.setError(1);
                }

                Type type = (new TypeToken<APIResult<QiniuResult>>() {
                }).getType();
                API.this.dispatchResult((new Gson()).toJson(apiResult), "upload_complete", type);
            }
        }, new UploadOptions(null, "application/octet-stream", true, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // data holds the SDK's percent value as a double. Listeners for request_progress
                // must be registered separately, because the constructor registers only one type.
                APIEvent event = new APIEvent("request_progress");
                event.data = percent;
                API.this.DispatchEvent(event);
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return false;
            }
        }));
    }

    /**
     * Exchanges a WeChat OAuth code for an access token by GET, with the app id, secret and code
     * in the query string. A 200 reply is parsed into WeiXinToken and rewrapped as APIResult JSON
     * so it can pass through dispatchResult as weixin_token_complete; any other status becomes
     * error 1.
     */
    public void WXToken(String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WXHelper.getAPP_ID() + "&secret=" + WXHelper.getSECRET() + "&code=" + code + "&grant_type=authorization_code";
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                try {
                    APIResult apiResult = new APIResult();
                    if (e.response.code() == 200) {
                        WeiXinToken weiXinToken = (new Gson()).fromJson(e.result, WeiXinToken.class);
                        apiResult.setData(weiXinToken);
                    } else {
                        apiResult.setError(1);
                    }

                    Type type = (new TypeToken<APIResult<WeiXinToken>>() {
                    }).getType();
                    API.this.dispatchResult((new Gson()).toJson(apiResult), "weixin_token_complete", type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, NetRequest.Method.GET, false);
        request.Request();
    }

    /**
     * Fetches the WeChat profile using the access token and openid held in a WeiXinToken, such as
     * the one WXToken dispatches. It rewraps the reply like WXToken and dispatches
     * weixin_userinfo_complete.
     */
    public void WXUserInfo(WeiXinToken weiXinToken) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + weiXinToken.getAccess_token() + "&openid=" + weiXinToken.getOpenid();
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                try {
                    APIResult apiResult = new APIResult();
                    if (e.response.code() == 200) {
                        WeixinUserInfo userInfo = (new Gson()).fromJson(e.result, WeixinUserInfo.class);
                        apiResult.setData(userInfo);
                    } else {
                        apiResult.setError(1);
                    }

                    Type type = (new TypeToken<APIResult<WeixinUserInfo>>() {
                    }).getType();
                    API.this.dispatchResult((new Gson()).toJson(apiResult), "weixin_userinfo_complete", type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, NetRequest.Method.GET, false);
        request.Request();
    }

    /**
     * Looks up a Weibo user by GET, passing uid and access_token as request parameters rather than
     * building them into the URL. The reply is rewrapped as APIResult on status 200 and dispatched
     * as sina_userinfo_complete.
     */
    public void SinaUserInfo(String uid, String access_token) {
        String url = "https://api.weibo.com/2/users/show.json";
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                try {
                    APIResult apiResult = new APIResult();
                    if (e.response.code() == 200) {
                        SinaUserInfo userInfo = (new Gson()).fromJson(e.result, SinaUserInfo.class);
                        apiResult.setData(userInfo);
                    } else {
                        apiResult.setError(1);
                    }

                    Type type = (new TypeToken<APIResult<SinaUserInfo>>() {
                    }).getType();
                    API.this.dispatchResult((new Gson()).toJson(apiResult), "sina_userinfo_complete", type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, NetRequest.Method.GET, false);
        request.addParam("uid", uid);
        request.addParam("access_token", access_token);
        request.Request();
    }

    /**
     * Posts a Weibo status with an image, using the createRequest overload that defaults to POST
     * with headers on. Only the HTTP status is checked: the body is dropped and
     * share_sina_complete carries an APIResult that is empty, or has error 1 on a non-200 status.
     */
    public void ShareSina(String access_token, String title, String status, String pic, String shareUrl) {
        String url = "https://upload.api.weibo.com/2/statuses/upload.json";
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                APIResult apiResult = new APIResult();
                if (e.response.code() != 200) {
                    apiResult.setError(1);
                }

                Type type = (new TypeToken<APIResult>() {
                }).getType();
                API.this.dispatchResult((new Gson()).toJson(apiResult), "share_sina_complete", type);
            }
        });
        request.addParam("access_token", access_token);
        // The three texts are joined by newlines; for example, title T, status S and url U give T,
        // S and U on three lines.
        request.addParam("status", title + "\n" + status + "\n" + shareUrl);
        request.addFileParam("pic", pic);
        request.Request();
    }

    /**
     * Binds a third-party account to the current user and dispatches account_bind_complete with a
     * UserInfo payload. seqO uses the same layout as Register, with empty avatar and nickname and
     * with age and sex at -1. Only login_type, access_token, openid, seq and timestamp are sent as
     * parameters.
     */
    public void Bind(int login_type, String access_token, String openid) {
        String url = Util.GetAPIUrl("bind_sns");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<UserInfo>>() {
                }).getType();
                API.this.dispatchResult(e.result, "account_bind_complete", type);
            }
        });
        int age = -1;
        int sex = -1;
        String timestamp = "" + System.currentTimeMillis() / 1000L;
        String seqO = "access_token=" + access_token + "&age=" + age + "&avatar=&login_type=" + String.valueOf(login_type) + "&nickname=&openid=" + openid + "&sex=" + StringUtils.getString(sex) + "&timestamp=" + timestamp;
        String seq = CoreUtils.GetMD5(seqO);
        request.addParam("login_type", StringUtils.getString(login_type));
        request.addParam("access_token", access_token);
        request.addParam("openid", openid);
        request.addParam("seq", seq);
        request.addParam("timestamp", timestamp);
        request.Request();
    }

    /**
     * Pages a user's feed from feeds/his. GetMyDynamicByThingId narrows it to one thing through
     * rank_list/my_works, and GetFavoriteDynamic reads feeds/favorite. All three dispatch
     * get_dynamic_complete with the same feed entity type.
     */
    public void GetMyDynamic(String uid, String last_id) {
        String url = Util.GetAPIUrl("feeds/his");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<APIListData<FeedListData.FeedEntity>>>() {
                }).getType();
                API.this.dispatchResult(e.result, "get_dynamic_complete", type);
            }
        }, NetRequest.Method.GET);
        request.addParam("uid", uid);
        request.addParam("last_id", last_id);
        request.Request();
    }

    public void GetMyDynamicByThingId(String uid, String thing_id, String last_id) {
        String url = Util.GetAPIUrl("rank_list/my_works");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<APIListData<FeedListData.FeedEntity>>>() {
                }).getType();
                API.this.dispatchResult(e.result, "get_dynamic_complete", type);
            }
        }, NetRequest.Method.GET);
        request.addParam("uid", uid);
        request.addParam("thing_id", thing_id);
        request.addParam("last_id", last_id);
        request.Request();
    }

    /**
     * POSTs an organization short id to organization/short_id and dispatches
     * actiono_bind_organization_complete. getOrgName uses GET on the same endpoint to read the
     * organization back.
     */
    public void bindOrganization(String sid) {
        String url = Util.GetAPIUrl("organization/short_id");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult>() {
                }).getType();
                API.this.dispatchResult(e.result, "actiono_bind_organization_complete", type);
            }
        });
        request.addParam("sid", sid);
        request.Request();
    }

    public void GetFavoriteDynamic(String uid, String last_id) {
        String url = Util.GetAPIUrl("feeds/favorite");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<APIListData<FeedListData.FeedEntity>>>() {
                }).getType();
                API.this.dispatchResult(e.result, "get_dynamic_complete", type);
            }
        }, NetRequest.Method.GET);
        request.addParam("uid", uid);
        request.addParam("last_id", last_id);
        request.Request();
    }

    /**
     * A null type falls back to DefaultType, so a caller can skip naming a payload model;
     * getOrgName follows the same rule.
     */
    public void getMusicDetailById(String id, final Type type) {
        String url = Util.GetAPIUrl("things/detail");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                if (type != null) {
                    API.this.dispatchResult(e.result, "request_success", type);
                } else {
                    API.this.dispatchResult(e.result, "request_success", API.DefaultType);
                }

            }
        }, NetRequest.Method.GET);
        request.addParam("id", id);
        request.Request();
    }

    public void getOrgName(String sid, final Type type) {
        String url = Util.GetAPIUrl("organization/short_id");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                if (type != null) {
                    API.this.dispatchResult(e.result, "request_success", type);
                } else {
                    API.this.dispatchResult(e.result, "request_success", API.DefaultType);
                }

            }
        }, NetRequest.Method.GET);
        request.addParam("sid", sid);
        request.Request();
    }

    /**
     * The field order differs from the parameter names: orgName is sent as name and the contact
     * person's name as extra.
     */
    public void SendOrganizationInfo(String orgName, String name, String phone) {
        String url = Util.GetAPIUrl("apply/organization");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                API.this.dispatchResult(e.result, "request_success", API.DefaultType);
            }
        });
        request.addParam("name", orgName);
        request.addParam("phone", phone);
        request.addParam("extra", name);
        request.Request();
    }

    /**
     * Here name is the teacher's own name and orgName goes into extra, the reverse of the mapping
     * in SendOrganizationInfo.
     */
    public void SendTeacherInfo(String name, String phone, String orgName) {
        String url = Util.GetAPIUrl("apply/teacher");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                API.this.dispatchResult(e.result, "request_success", API.DefaultType);
            }
        });
        request.addParam("name", name);
        request.addParam("phone", phone);
        request.addParam("extra", orgName);
        request.Request();
    }

    /**
     * GET on apply/teacher, the endpoint SendTeacherInfo POSTs to, decoded as OrgInfoData.
     * GetOrganizationInfo does the same for apply/organization.
     */
    public void GetTeacherCount() {
        String url = Util.GetAPIUrl("apply/teacher");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<OrgInfoData>>() {
                }).getType();
                API.this.dispatchResult(e.result, "request_success", type);
            }
        }, NetRequest.Method.GET);
        request.Request();
    }

    public void GetOrganizationInfo() {
        String url = Util.GetAPIUrl("apply/organization");
        NetRequest request = this.createRequest(url, new ICallBack<NetRequestEvent>() {
            @Override
            public void CallBackFunction(NetRequestEvent e) {
                Type type = (new TypeToken<APIResult<OrgInfoData>>() {
                }).getType();
                API.this.dispatchResult(e.result, "request_success", type);
            }
        }, NetRequest.Method.GET);
        request.Request();
    }

    /**
     * Every instance request is built here. The shared onRequestFailure and the per-call success
     * listener are attached and the method is set before the caller adds parameters and calls
     * Request. addHead decides whether getRequest adds the app and user headers; only WXToken,
     * WXUserInfo and SinaUserInfo pass false.
     */
    private NetRequest createRequest(String url, ICallBack<NetRequestEvent> onRequestSuccess, NetRequest.Method method, boolean addHead) {
        NetRequest request = getRequest(url, addHead);
        request.AddEventListener("request_failure", this.onRequestFailure);
        request.AddEventListener("request_success", onRequestSuccess);
        request.setMethod(method);
        return request;
    }

    /**
     * Headers on, with an explicit method.
     */
    private NetRequest createRequest(String url, ICallBack<NetRequestEvent> onRequestSuccess, NetRequest.Method method) {
        return this.createRequest(url, onRequestSuccess, method, true);
    }

    /**
     * Headers on and POST by default, which is why the endpoint methods that pass no method send
     * POST.
     */
    private NetRequest createRequest(String url, ICallBack<NetRequestEvent> onRequestSuccess) {
        return this.createRequest(url, onRequestSuccess, NetRequest.Method.POST, true);
    }

    /**
     * Uses the stored user's uid and token, because it passes null for both.
     */
    public static NetRequest getRequest(String url, boolean addHead) {
        return getRequest(url, addHead, null, null);
    }

    /**
     * Builds a NetRequest and, when addHead is set, adds headers for the package name, device
     * model, locale country, telephony device id, OS release, language, platform 1 and app version
     * name. uid and token use the given values when they are not empty and otherwise fall back to
     * UserHelper.
     */
    public static NetRequest getRequest(String url, boolean addHead, String uid, String token) {
        NetRequest request = new NetRequest(url);
        Context context = EvtaTiaEnterpriseApplication.getInstance();
        if (addHead) {
            request.addHeader("bundle", EvtaTiaEnterpriseApplication.getInstance().getPackageName());
            request.addHeader("model", Build.MODEL);
            // Only the country code of the default locale is sent here; the language code goes
            // separately in lang.
            request.addHeader("locale", context.getResources().getConfiguration().locale.getCountry());
            request.addHeader("did", ((TelephonyManager) context.getSystemService("phone")).getDeviceId());
            request.addHeader("os", Build.VERSION.RELEASE);
            request.addHeader("lang", isEmpty(context.getResources().getConfiguration().locale.getLanguage()));
            request.addHeader("platform", "1");
            request.addHeader("version", FuncUtil.getVersionName());
            if (TextUtils.isEmpty(uid)) {
                // The concatenation turns whatever getUID returns into text before isEmpty checks
                // it.
                request.addHeader("uid", isEmpty("" + UserHelper.getUID()));
            } else {
                request.addHeader("uid", isEmpty(uid));
            }

            if (TextUtils.isEmpty(token)) {
                request.addHeader("token", isEmpty(UserHelper.getToken()));
            } else {
                request.addHeader("token", isEmpty(token));
            }
        }

        return request;
    }

    public static NetRequest getRequest(String url) {
        return getRequest(url, true, null, null);
    }

    /**
     * Maps null or empty to an empty string and returns any other string unchanged, so no header
     * value here is null.
     */
    public static String isEmpty(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * When the response body is null or empty, replaces evt with a request_error event carrying
     * code -200 and a fixed message.
     */
    private boolean validResultStr(String result) {
        boolean flag = true;
        if (TextUtils.isEmpty(result)) {
            this.evt = new APIEvent("request_error");
            this.evt.errorCode = -200;
            this.evt.errorMsg = "加载数据为空";
        }

        return flag;
    }

    /**
     * When the parsed APIResult has a non-zero error, replaces evt with request_error carrying the
     * server's error code and msg. In that case the listener for the original event type is not
     * called.
     */
    private void validResultData(APIResult resData) {
        if (resData == null || resData.getError() != 0) {
            this.evt = new APIEvent("request_error");
            this.evt.errorCode = resData.getError();
            this.evt.errorMsg = resData.getMsg();
        }

    }

    private void dispatchResult(String result, String eventType, Type classType) {
        this.dispatchResult(result, eventType, classType, true);
    }

    /**
     * Central response path. It starts with an event of eventType, parses result into classType
     * with Gson, and lets the two validators swap evt for request_error. The final event carries
     * the parsed object and the raw string and is dispatched, followed by request_complete.
     */
    private void dispatchResult(String result, String eventType, Type classType, boolean isNeedValidData) {
        DebugUtils.d(result);
        Object o = null;
        // A fresh event is created for each response, which replaces any event left over from an
        // earlier dispatch.
        this.evt = new APIEvent(eventType);
        try {
            // A null classType skips parsing: eventType fires with null data and only the raw
            // string set.
            if (classType != null) {
                try {
                    if (this.validResultStr(result)) {
                        o = (new Gson()).fromJson(result, classType);
                    }

                    // Always true through the three-argument overload, which every call in this
                    // class uses.
                    if (isNeedValidData) {
                        this.validResultData((APIResult) o);
                    }
                } catch (JsonParseException e1) {
                    // Fallback when the body does not match classType, for example data of another
                    // shape. Parsing as APIResult of Object keeps the envelope. This branch skips
                    // validResultData, so eventType still fires even if the envelope reports an
                    // error.
                    try {
                        Type type = (new TypeToken<APIResult<Object>>() {
                        }).getType();
                        o = (new Gson()).fromJson(result, type);
                    } catch (Exception ex) {
                        // Only when even the generic parse fails is request_error reported, with
                        // code -201 and the parser's message appended.
                        this.evt = new APIEvent("request_error");
                        this.evt.errorCode = -201;
                        this.evt.errorMsg = "数据解析错误:" + ex.getMessage();
                        this.evt.ex = ex;
                    }
                } catch (Exception e1) {
                    // Any other exception thrown during parsing or validation also becomes
                    // request_error with code -201.
                    this.evt = new APIEvent("request_error");
                    this.evt.errorCode = -201;
                    this.evt.errorMsg = "未知错误:" + e1.getMessage();
                    this.evt.ex = e1;
                }
            }
        } finally {
            // data is set on whichever event evt holds by then, so an error event still carries
            // the parsed object (null if parsing failed) and the raw body.
            this.evt.data = o;
            this.evt.rawString = result;
        }

        this.DispatchEvent(this.evt);
        // Dispatched after every response that reaches dispatchResult, whether it succeeded or
        // failed. It is not dispatched after a transport failure handled by onRequestFailure.
        APIEvent completeEvt = new APIEvent("request_complete");
        this.DispatchEvent(completeEvt);
    }

    /**
     * Builds an API with callBack registered for type, plus a request_error listener for default
     * error handling. Codes 401 and 403 go only to onTokenTimeOutError, and nothing happens if
     * that is null. Any other code shows a toast unless onAPIRequestError is given and returns
     * false.
     */
    public static API getAPIRequest(String type, final ICallBack<APIEvent<APIResult>> callBack, final OnAPIRequestError onAPIRequestError, final OnTokenTimeOutError onTokenTimeOutError) {
        final Context context = EvtaTiaEnterpriseApplication.getInstance();
        API api = new API(type, callBack);
        api.AddEventListener("request_error", new ICallBack<APIEvent>() {
            @Override
            public void CallBackFunction(APIEvent e) {
                if (e.errorCode != 401 && e.errorCode != 403) {
                    if (onAPIRequestError == null || onAPIRequestError.onAPIRequestError(e)) {
                        String localizationErr = e.errorMsg;
                        if (e.errorCode > 0) {
                            String errCode = context.getString(R.string.error_code) + " (" + e.errorCode + ")";
                            String errMsg = localizationErr + " " + errCode;
                        }

                        // The message is looked up as a string resource named error_ plus the
                        // code, so code 5 looks for error_5. If no such resource exists or it is
                        // empty, error_201 is used instead, so the text shown always comes from
                        // resources rather than from errorMsg.
                        int iRes = context.getResources().getIdentifier("error_" + e.errorCode, "string", context.getPackageName());
                        if (iRes > 0 && !TextUtils.isEmpty(context.getString(iRes))) {
                            localizationErr = context.getString(iRes);
                        } else {
                            localizationErr = context.getString(R.string.error_201);
                        }

                        // The chosen text is shown to the user and also logged.
                        ToastUtils.showCustom(localizationErr);
                        LogUtil.dv(localizationErr);
                    }

                    return;
                }

                if (onTokenTimeOutError != null) {
                    onTokenTimeOutError.onTokenTimeOut(e);
                }

            }
        });
        return api;
    }

    /**
     * Return true to let the default toast show, or false to suppress it after handling the error
     * in the callback.
     */
    public interface OnAPIRequestError {
        boolean onAPIRequestError(APIEvent event);
    }

    /**
     * Called for error codes 401 and 403, in place of the toast.
     */
    public interface OnTokenTimeOutError {
        void onTokenTimeOut(APIEvent event);
    }
}
