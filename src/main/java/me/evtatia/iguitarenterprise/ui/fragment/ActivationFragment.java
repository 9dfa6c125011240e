/*
 * Shows the account's activation and after-class status, and lets the user submit an activation
 * code or bind a six-character organization code. An activation code can come from the inline
 * field or from ActiveDialog. Both go through commitActivation, which merges the returned UserInfo
 * into the stored login data and redraws. Binding an organization starts a chain of calls:
 * bindOrganization, then UserProfile, then getAfterClass. That chain refreshes the login data and
 * the after-class info, then redraws and notifies the host activity. updateUI reads only
 * UserHelper and getLoginData, so it is rerun after every change to that shared state.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.base.BaseFragment;
import me.evtatia.iguitarenterprise.helper.ClassroomHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.AfterClassBuyInfo;
import me.evtatia.iguitarenterprise.model.UserInfo;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.activity.BuyAfterClassActivity;
import me.evtatia.iguitarenterprise.ui.activity.MusicChilrenCourseActivity;
import me.evtatia.iguitarenterprise.ui.dialog.ActiveDialog;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.PopupUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.TimeUtil;
import me.evtatia.widget.PercentView;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

public class ActivationFragment extends BaseFragment {
    /**
     * Created in initUI. Its active button funnels into commitActivation exactly like btnActive,
     * and commitActivation dismisses it on success.
     */
    private ActiveDialog activeDialog;
    private Views views;
    /**
     * Shown from btnReadMe. Its dismiss listener puts btnReadMe back into the selected state.
     */
    private PopupWindow remindPopup;

    public static ActivationFragment getInstance() {
        return new ActivationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_active, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    /**
     * The order matters. The dismiss listener below reads the views field only when the popup
     * closes, so views can still be assigned after it. Every statement from updateUI onward
     * dereferences views, so the holder must be filled first.
     */
    private void initUI(View view) {
        activeDialog = new ActiveDialog(getActivity());
        activeDialog.setOnClickActive(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String activation = activeDialog.getActiveCode();
                if (StringUtils.isEmpty(activation)) {
                    ShowToast(R.string.message_activation);
                } else {
                    commitActivation(activation);
                }
            }
        });
        remindPopup = PopupUtil.getPopupWindowWithTransparent(getActivity(), R.layout.popup_activation_remind,
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        views.btnReadMe.setSelected(true);
                    }
                });
        // Fills the Views holder from the inflated layout, passing R.id.class along with the
        // holder class.
        views = GetViewUtils.CreateViewByHolder(view, Views.class, R.id.class);
        // btnReadMe rests selected. It is cleared only while the reminder popup is open and
        // restored on dismiss.
        views.btnReadMe.setSelected(true);
        updateUI();
        views.btnOrganization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = StringUtils.getString(views.editOrganizationCode.getText());
                // The code must be exactly six characters. "12345" and "1234567" are rejected and
                // the field is cleared, while "123456" goes to bindOrganization.
                if (StringUtils.isEmpty(code) || code.length() != 6) {
                    ShowToast(R.string.message_check_organization_code);
                    views.editOrganizationCode.setText("");
                } else {
                    bindOrganization(code);
                }
            }
        });
        views.btnActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String activation = StringUtils.getString(views.editActive.getText());
                if (StringUtils.isEmpty(activation)) {
                    ShowToast(R.string.message_activation);
                } else {
                    commitActivation(activation);
                }
            }
        });
        views.btnReadMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deselected before the popup is shown, so it reads as pressed until the popup's
                // dismiss listener selects it again.
                views.btnReadMe.setSelected(false);
                PopupUtil.showPopuWindowWithArrow(view, remindPopup);
            }
        });
        views.btnRenewActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.ShowDialog(activeDialog);
            }
        });
        // Buying and renewing open the same BuyAfterClassActivity.
        views.btnBuyAfterClass.setOnClickListener(mClickBuyAfterClass);
        views.btnRenewAfterClass.setOnClickListener(mClickBuyAfterClass);
        views.btnOpenMusicChildren.setOnClickListener(mClickMusicChildren);
    }

    /**
     * Field initializers run at construction, before onViewCreated calls initUI, so both listener
     * fields are non-null when initUI attaches them.
     */
    private View.OnClickListener mClickMusicChildren = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicChilrenCourseActivity.StartAction(getActivity());
        }
    };

    private View.OnClickListener mClickBuyAfterClass = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().startActivity(new Intent(getActivity(), BuyAfterClassActivity.class));
        }
    };

    /**
     * The panels come in complementary pairs. The organization panel and the music-children button
     * swap on isOurMember, and lyActive and lyActioned swap on isActive, so exactly one of each
     * pair is visible.
     */
    private void updateUI() {
        views.btnOpenMusicChildren.setVisibility(!UserHelper.isOurMember() ? View.VISIBLE : View.GONE);
        views.lyOrganization.setVisibility(UserHelper.isOurMember() ? View.VISIBLE : View.GONE);
        views.lyActive.setVisibility(!getLoginData().isActive() ? View.VISIBLE : View.GONE);
        views.lyActioned.setVisibility(getLoginData().isActive() ? View.VISIBLE : View.GONE);
        views.tvSurplusTimeActive.setText(StringUtils.getString(getLoginData().getDays_left()));
        // The "$date$" placeholder in the string resource is replaced with the expiry returned by
        // getExpire_at, formatted by TimeUtil.
        views.tvExpireActive.setText(getString(R.string.message_surplus_active).replace("$date$",
                TimeUtil.getYearMonthDayDateInSeconds(getLoginData().getExpire_at())));
        // The view is given the complement of getPercent. For example, a getPercent of 0.25 draws
        // 0.75.
        views.pvActive.setPercent(1 - getLoginData().getPercent());

        AfterClassBuyInfo afterClassBuyInfo = UserHelper.getAfterClass();

        // Visible only when the user is not a member and canSendAfterClass is false.
        views.lyAfterClass.setVisibility(!UserHelper.isOurMember() && !UserHelper.canSendAfterClass() ? View.VISIBLE : View.GONE);
        // Visible only when all four conditions hold: not a member, info is non-null, not free,
        // and paid. Any one failing hides it.
        views.lyHasAfterClass.setVisibility(UserHelper.isOurMember() || afterClassBuyInfo == null || afterClassBuyInfo.isFree() || !afterClassBuyInfo.isPaied() ? View.GONE : View.VISIBLE);
        // When no after-class info is stored, these views keep whatever text and percent they had
        // before.
        if (afterClassBuyInfo != null) {
            views.tvSurplusTimeAfterClass.setText(StringUtils.getString(afterClassBuyInfo.getLeft_days()));
            views.tvExpireAfterClass.setText(getString(R.string.message_surplus_after_class).replace("$date$",
                    TimeUtil.getYearMonthDayDateInSeconds(afterClassBuyInfo.getExpire_at())));
            views.pvAfterClass.setPercent((float) afterClassBuyInfo.getLeft_percent());
        }
    }

    /**
     * On success this goes on to UserProfile rather than redrawing. On error it clears the field
     * and toasts the same message as a failed local length check, returning true to the API.
     */
    private void bindOrganization(String code) {
        API api = getAPIRequest("actiono_bind_organization_complete",
                new ICallBack<APIEvent<APIResult>>() {
                    @Override
                    public void CallBackFunction(APIEvent<APIResult> e) {
                        UserProfile();
                    }

                }, new API.OnAPIRequestError() {
                    @Override
                    public boolean onAPIRequestError(APIEvent e) {
                        views.editOrganizationCode.setText("");
                        ShowToast(R.string.message_check_organization_code);
                        return true;
                    }
                });
        api.bindOrganization(code);
    }

    /**
     * Does nothing when there is no classroom id. Otherwise it fetches the after-class info for
     * that id and stores it through UserHelper.setAfterClass before redrawing.
     */
    public void getAfterClass() {
        if (!StringUtils.isEmpty(ClassroomHelper.getClassroomId())) {
            API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
                @Override
                public void CallBackFunction(APIEvent<APIResult> e) {
                    if (e != null && e.data != null) {
                        LogUtil.dv("afterClassInfo____", e.rawString);
                        // The cast holds because the TypeToken below asks for the response to be
                        // parsed as APIResult<AfterClassBuyInfo>.
                        AfterClassBuyInfo afterClassBuyInfo = (AfterClassBuyInfo) e.data.getData();
                        UserHelper.setAfterClass(afterClassBuyInfo);
                        updateUI();
                        // The "bind_organization" event goes to the host activity only after the
                        // new info is stored and drawn. The cast requires the host to be a
                        // BaseActivity.
                        ActivityEvent event = new ActivityEvent("bind_organization");
                        ((BaseActivity) getActivity()).DispatchEvent(event);
                    }
                }
            });
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("id", "" + ClassroomHelper.getClassroomId());
            // The anonymous TypeToken subclass captures the full generic type, which a plain class
            // literal would lose.
            Type type = new TypeToken<APIResult<AfterClassBuyInfo>>() {
            }.getType();
            api.get("after_class_info", params, type);
        }
    }

    /**
     * Skipped when there is no UID. On success it merges the profile into the stored login data
     * and then calls getAfterClass, which does the redraw. This method does not call updateUI
     * itself.
     */
    private void UserProfile() {
        if (!StringUtils.isEmpty(UserHelper.getUID())) {
            API api = getAPIRequest("get_user_profile_complete",
                    new ICallBack<APIEvent<APIResult>>() {
                        @Override
                        public void CallBackFunction(APIEvent<APIResult> e) {
                            UserInfo data = (UserInfo) e.data.getData();
                            UserHelper.login(UserHelper.getLoginData().updateLoginData(data));
                            getAfterClass();
                        }
                    });
            api.UserProfile("" + UserHelper.getUID());
        }
    }

    /**
     * Shared by the dialog and the inline field. On success it dismisses the dialog whichever path
     * was used, toasts, merges the returned UserInfo into the login data, and redraws.
     */
    private void commitActivation(String activation) {
        API api = getAPIRequest("activation_complete",
                new ICallBack<APIEvent<APIResult>>() {
                    @Override
                    public void CallBackFunction(APIEvent<APIResult> e) {
                        DialogUtil.DismissingDialog(activeDialog);
                        ShowToast(R.string.message_activation_success, R.mipmap.icon_success);
                        UserInfo data = (UserInfo) e.data.getData();
                        UserHelper.login(UserHelper.getLoginData().updateLoginData(data));
                        updateUI();
                    }
                });

        api.Activation(activation);
    }


    /**
     * Holder whose fields are filled by GetViewUtils.CreateViewByHolder in initUI. Each field is
     * used by the listeners and by updateUI.
     */
    public class Views {
        View btnReadMe, btnOrganization, btnActive, lyOrganization, lyActive, lyActioned, btnRenewActive, lyAfterClass, lyHasAfterClass, btnOpenMusicChildren, btnBuyAfterClass, btnRenewAfterClass;
        EditText editActive, editOrganizationCode;
        TextView tvSurplusTimeActive, tvExpireActive, tvSurplusTimeAfterClass, tvExpireAfterClass;
        PercentView pvActive, pvAfterClass;
    }
}
