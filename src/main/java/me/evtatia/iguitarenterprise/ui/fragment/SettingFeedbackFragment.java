/*
 * Shows a feedback form with one text box and a send button. Tapping send reads the text. Blank
 * input shows a prompt toast; otherwise sendFeedBack registers a callback through getAPIRequest
 * and then calls FeedBack on the returned API object. When the callback reports error code 0, the
 * box is cleared and a success toast appears.
 */
package me.evtatia.iguitarenterprise.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseFragment;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.util.StringUtils;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.GetViewUtils;

public class SettingFeedbackFragment extends BaseFragment
{

    private Views views;

    public static SettingFeedbackFragment getInstance()
    {
        return new SettingFeedbackFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_setting_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    private void initUI(View view)
    {
        // Builds the Views holder from the inflated layout and R.id. It must be assigned before
        // the click listener below, which reads views only when a click happens.
        views = GetViewUtils.CreateViewByHolder(view, Views.class, R.id.class);

        views.btnSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String feedback = StringUtils.getString(views.editFeedback.getText());
                // Text that StringUtils.isEmpty rejects never reaches the network; the user gets
                // the message_feedback toast instead.
                if (!StringUtils.isEmpty(feedback))
                {
                    sendFeedBack(feedback);
                }
                else
                {
                    ShowToast(R.string.message_feedback);
                }
            }
        });
    }

    private void sendFeedBack(String feedback)
    {
        // The callback is bound before FeedBack is called, so the response has a handler whenever
        // it arrives.
        API api = getAPIRequest("feedback_complete", new ICallBack<APIEvent<APIResult>>()
        {
            @Override
            public void CallBackFunction(APIEvent<APIResult> mAPIEvent)
            {
                APIResult data = mAPIEvent.data;
                // Only error code 0 clears the box and shows the success toast with the success
                // icon. Any other code leaves the typed text in place, and this method shows no
                // message.
                if (data.getError() == 0)
                {
                    views.editFeedback.setText("");
                    ShowToast(R.string.message_feedback_success, R.mipmap.icon_success);
                }

            }
        });
        api.FeedBack(feedback);
    }

    /**
     * Holder for the two views the screen uses, filled in by GetViewUtils.CreateViewByHolder.
     */
    public class Views
    {

        EditText editFeedback;
        View btnSend;

    }

}
