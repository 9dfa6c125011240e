/*
 * Shows the player's score, rank and timing breakdown after a game, and lets them save, send or
 * replay the recorded performance. The caller passes a round's results to resetInfo, with the key,
 * token and exam flag set through setters, and show() then fills the views through showInfo.
 * Saving encodes the native recorder's PCM file to MP3 and builds a local feed entry. That entry
 * is either stored locally or, when sending, uploaded to Qiniu, with progress shown in a percent
 * dialog. The isSaving, isSaved, isFailed, isSending and isSended flags gate each step. resetInfo
 * clears these flags and silences callbacks left over from an earlier upload.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrabex.juce.JuceJNIHelper;
import com.example.mp3encodedemo.MP3EncodeUtils;
import com.hyphenate.chatuidemo.DemoHelper;

import me.evtatia.app.model.ScoreResult;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.FeedListData;
import me.evtatia.iguitarenterprise.model.GameInfo;
import me.evtatia.iguitarenterprise.model.WorksRankResult;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.activity.BuyAfterClassActivity;
import me.evtatia.iguitarenterprise.ui.activity.ExaminationResultActivity;
import me.evtatia.iguitarenterprise.ui.activity.GameActivity;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.FeedHelper;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.ResourceUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.TimeUtil;
import me.evtatia.iguitarenterprise.util.ToastUtils;
import me.evtatia.iguitarenterprise.util.UploadUtil;
import me.evtatia.widget.UploadingStateView;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.FileUtils;
import org.obvazo.utils.GetViewUtils;

/**弹出成绩对话框*/
public class PlayResultDialog extends BaseDialog {

    private ProgressDialog progressDialog;
    private ProgressPercentDialog progressPercentDialog;
    private WorkSendDialog workSendDialog;
	/**
	 * Created on the first save, and its encode callback is attached only then, so every later
	 * save on this dialog reuses that same callback.
	 */
	private MP3EncodeUtils mp3EncodeUtils;
    private View.OnClickListener onClickRestart;
    /**
     * Start time of the latest encode, passed to the encoder as a string in its second argument.
     */
    private long time;
    /**
     * Exam, classroom and thing ids are copied from GameInfo in resetInfo; the check-result row
     * opens results only when all three are non-empty.
     */
    private String examineId;
    private String classroomId;
    private String thingId;

    private RemindDialog closeRemindDialog;

    /**
     * Round results set by resetInfo; initLocalWork reads them without null checks, so they must
     * be in place by the time an encode finishes.
     */
    private WorksRankResult worksRankResult;
    private ScoreResult scoreResult;
    private GameInfo gameInfo;
    private long duration;
    /**
     * Path of the encoded MP3, set when encoding ends and checked on disk before each upload.
     */
    private String mp3Path;

    /**
     * Per-round progress flags: save returns early while isSaving, close() dismisses without
     * asking once isSaved or isFailed, and doSend needs isSaved with neither sending flag set.
     */
    private boolean isSending;
    private boolean isSended;
    private boolean isSaving;
    private boolean isSaved;
    private boolean isFailed;

    /**
     * Set through setInExamine. It shows the check-result row instead of the other actions and
     * keeps the percent dialog and upload badge hidden. It also decides whether resetInfo's
     * automatic save goes on to upload.
     */
    private boolean isInExamine;

    /**
     * Qiniu upload key and token; they must be set through setKey and setToken before an upload
     * starts.
     */
    private String key;
    private String token;

    /**
     * Feed entry built after encoding; doSend uploads it, and a successful upload removes it from
     * FeedHelper by id.
     */
    private FeedListData.FeedEntity mFeedEntity;
    private Views views;

    /**
     * Fields are filled in initUI by GetViewUtils.CreateViewByHolder, given this class, the window
     * and R.id.class.
     */
    public class Views {
        View btnClose;
        View btnRestart;
        View btnSave;
        View btnSend;
        ImageView imgScoreLevel;
        TextView tvRank;
        TextView tvScore;
        TextView tvNickname;
        ImageView imgEarly;
        ImageView imgPerfect;
        ImageView imgLater;
        ImageView imgError;
        UploadingStateView uploadStateView;

        View lyCheckResult;
        View lyOtherAction;
    }

    public PlayResultDialog(Activity activity) {
        this(activity, R.style.Dialog_Transparent);
    }

    public PlayResultDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    /**
     * Hands this dialog's eventDispatcher to UploadUtil, then registers the upload-state listener
     * on it. initUI must run before showInfo can do anything, since showInfo skips all work while
     * views is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_play_result);
        UploadUtil.setResultDispatcher(eventDispatcher);
        addEventListener();
        initUI();
        initDialog();
    }

    private void addEventListener() {
        // An upload state change only refreshes the badge count; visibility is decided only by
        // calls with check=true.
        eventDispatcher.AddEventListener("upload_state_changed", new ICallBack() {
            @Override
            public void CallBackFunction(Object o) {
                updateUploadState(false);
            }
        });
    }

    @Override
    public void show() {
        // Dialog.show() runs onCreate on first display, so views already exist when showInfo
        // refreshes them with the current results.
        super.show();
        showInfo();
    }

    private void initUI() {
        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        views.uploadStateView.setVisibility(View.GONE);
        views.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        views.btnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then lets the caller restart the game.
                DialogUtil.DismissingDialog(PlayResultDialog.this);
                if (onClickRestart != null) {
                    onClickRestart.onClick(view);
                }
            }
        });
        views.btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored once the work has been sent; the send dialog's own send button calls
                // doSend.
                if (!isSended) {
                    DialogUtil.ShowDialog(workSendDialog);
                }
            }
        });
        views.btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Encodes only; the send dialog opens after encoding if this dialog is still
                // showing.
                save(false);
            }
        });

        views.lyCheckResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(examineId) && !TextUtils.isEmpty(classroomId) && !TextUtils.isEmpty(thingId)) {
                    // Passes whether the thing shows its score; this line assumes gameInfo and its
                    // thing are present.
                    ExaminationResultActivity.startAction(activity, examineId, true, thingId, gameInfo.getThing().isShow_score(),gameInfo);
                }
            }
        });
    }

    /**
     * Valid only after onCreate, because workSendDialog is built in initDialog.
     */
    public void updateAfterClassState() {
        workSendDialog.updateAfterClassState();
    }

    /**
     * Builds the helper dialogs once per onCreate. Both ways the percent dialog can go away
     * re-check the upload badge, so pending uploads stay visible after it is minimised.
     */
    private void initDialog() {
        progressDialog = new ProgressDialog(activity);
        progressPercentDialog = new ProgressPercentDialog(activity);
        progressPercentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                updateUploadState(true);
            }
        });
        progressPercentDialog.setOnClickDismiss(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateUploadState(true);
            }
        });
        workSendDialog = new WorkSendDialog(activity);
        workSendDialog.setOnClickBuy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, BuyAfterClassActivity.class));
            }
        });
        workSendDialog.setOnClickSend(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSend();
            }
        });
        // Asked on close while the work is neither saved nor failed. The right button saves and
        // keeps the result dialog open, and the left one discards by dismissing both. Back cancels
        // it, but a touch outside does not.
        closeRemindDialog = new RemindDialog(activity);
        closeRemindDialog.setCancelable(true);
        closeRemindDialog.setCanceledOnTouchOutside(false);
        closeRemindDialog.setRemindInfo(getContext().getResources().getString(R.string.message_save_work));
        closeRemindDialog.setLeftText(getContext().getResources().getString(R.string.message_unsave));
        closeRemindDialog.setRightText(getContext().getResources().getString(R.string.message_save));
        closeRemindDialog.setOnClickRight(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.DismissingDialog(closeRemindDialog);
                save(false);
            }
        });
        closeRemindDialog.setOnClickLeft(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.DismissingDialog(PlayResultDialog.this);
                DialogUtil.DismissingDialog(closeRemindDialog);
            }
        });
    }

    /**
     * With check=true the badge shows the pending count only outside exams, while the percent
     * dialog is hidden and UploadUtil reports loading; otherwise it is hidden. With check=false
     * only the count is updated, under the same first two conditions. The owning activity must be
     * a GameActivity, and nothing happens once it is destroyed.
     */
    public void updateUploadState(boolean check) {
        GameActivity activity = (GameActivity) this.activity;
        if (activity.isDestroyed()) {
            return;
        }
        if (check) {
            if (!isInExamine && !DialogUtil.IsShowing(progressPercentDialog) && UploadUtil.hasLoading()) {
                views.uploadStateView.setVisibility(View.VISIBLE);
                views.uploadStateView.setCount(UploadUtil.getUploadCount(), true);
            } else {
                views.uploadStateView.setVisibility(View.GONE);
            }
        } else {
            if (!isInExamine && !DialogUtil.IsShowing(progressPercentDialog))
                views.uploadStateView.setCount(UploadUtil.getUploadCount(), false);
        }
    }

    /**
     * isSaving blocks re-entry until the encoder reports its end or a failure. A missing PCM file
     * marks the round failed at once, so close() stops asking to save.
     */
    private void save(final boolean needSend) {
        if (isSaving)
            return;
        isSaving = true;
        String pcmPath = JuceJNIHelper.getRecordSoundPcmFilePath();
        if(FileUtils.IsFileExist(pcmPath)){
            DialogUtil.ShowDialog(progressDialog);
            time= System.currentTimeMillis();
            if (mp3EncodeUtils==null){
                mp3EncodeUtils=MP3EncodeUtils.getInstance().setContext(activity);
                mp3EncodeUtils.setEncodeCallBack(new MP3EncodeUtils.EncodeCallBack() {
                    @Override
                    public void onEncodeEnd(String mMp3Path) {
                        super.onEncodeEnd(mMp3Path);
                        DialogUtil.DismissingDialog(progressDialog);
                        isSaved = true;
                        isSaving = false;
                        mp3Path = mMp3Path;
                        // Needs gameInfo, scoreResult, worksRankResult and the login data to be
                        // present.
                        mFeedEntity = initLocalWork(gameInfo, scoreResult, mMp3Path);
                        // When sending, the entry goes straight to upload. Otherwise, while the
                        // dialog is still showing, the entry is stored locally, Save is swapped
                        // for Send and the send dialog opens.
                        if (needSend) {
                            uploadAudio(mFeedEntity);
                        } else if (isShowing()) {
                            FeedHelper.add(mFeedEntity);
                            views.btnSave.setVisibility(View.GONE);
                            views.btnSend.setVisibility(View.VISIBLE);
                            DialogUtil.ShowDialog(workSendDialog);
                        }
                    }

                    @Override
                    public void onEncodeFailed() {
                        super.onEncodeFailed();
                        DialogUtil.DismissingDialog(progressDialog);
                        isFailed = true;
                        isSaved = false;
                        isSaving = false;
                        ShowToast("作品保存失败,请重试");
                    }

                    @Override
                    public void onSDcardIsNotExist() {
                        super.onSDcardIsNotExist();

                    }
                });
            }
            // pcm转mp3
            mp3EncodeUtils.doStartEncode(pcmPath,String.valueOf(time));
        }
        else{
            isFailed = true;
            isSaved = false;
            isSaving = false;
            ShowToast("作品录制失败");
        }
    }

    /**
     * The entry gets the local MP3 path as its audio. Both id and works_id come from the rank
     * result's works id. Like and share counts start at zero, and the nickname, avatar, level and
     * sex come from the login data.
     */
    private FeedListData.FeedEntity initLocalWork(GameInfo gameInfo, ScoreResult scoreResult, String mp3Path) {
        FeedListData.FeedEntity feedEntity = new FeedListData.FeedEntity();
        feedEntity.setShare_url(null);
        feedEntity.setThing_info(gameInfo.getThing());
        feedEntity.setUid((int) UserHelper.getUID());
        feedEntity.setGrade(scoreResult.level);
        // Seconds since the epoch, narrowed to int.
        feedEntity.setTimestamp((int) TimeUtil.getTimeInSecondsByMillis(System.currentTimeMillis()));
        feedEntity.setHas_liked(false);
        feedEntity.setNickname(UserHelper.getLoginData().getNickname());
        feedEntity.setId(StringUtils.getString(worksRankResult.getWorks_id()));
        feedEntity.setLikes_count(0);
        feedEntity.setScore(scoreResult.score);
        feedEntity.setAvatar(UserHelper.getLoginData().getAvatar());
        feedEntity.setAudio(mp3Path);
        feedEntity.setWorks_id(StringUtils.getString(worksRankResult.getWorks_id()));
        feedEntity.setLevel(UserHelper.getLoginData().getLevel());
        feedEntity.setExp_level(UserHelper.getLoginData().getExp_level());
        feedEntity.setShare_title(null);
        feedEntity.setShare_desc(null);
        feedEntity.setSex(UserHelper.getLoginData().getSex());
        feedEntity.setShare_counts(0);
        feedEntity.setSave_type(1);
        return feedEntity;
    }

    private void close() {
        if (isSaved || isFailed) {
            DialogUtil.DismissingDialog(this);
        } else {
            if (!closeRemindDialog.isShowing())
                closeRemindDialog.show();
        }
    }

    /**
     * Uploads only after a successful save, and only once: isSending blocks taps during the upload
     * and isSended blocks later ones.
     */
    public void doSend() {
        if (!isSaved || isSending || isSended)
            return;
        isSending = true;
        uploadAudio(mFeedEntity);
    }

    /**
     * Each upload stores fresh callback objects in the fields, so resetInfo can silence the latest
     * set. The send-to-teacher choice is read at this moment, not when the upload ends. Nothing
     * happens if the MP3 is not on disk.
     */
    private void uploadAudio(FeedListData.FeedEntity feedEntity) {
        if (FileUtils.IsFileExist(mp3Path)) {
            mErrowCallBack=new ErrowCallBack();
            mCallBack=new UploadCallBack(feedEntity, workSendDialog.isSendToTeacher());
            mProgressCallBack=new UploadProgressCallBack();
            API api=getAPIRequest("upload_complete", mCallBack, mErrowCallBack);
            api.AddEventListener("request_progress",mProgressCallBack);
            api.UploadFileToQiNiu(mp3Path, key, token);

            // Exam uploads run without the percent dialog.
            if (!isInExamine) {
                progressPercentDialog.setPersent(0);
                DialogUtil.ShowDialog(progressPercentDialog);
            }
        }
    }


    /**
     * On an upload error it lowers the pending count and shows a failure toast, even for an old
     * round. Flags and the percent dialog change only while alive.
     */
    class ErrowCallBack implements API.OnAPIRequestError{

        /**
         * Cleared by resetInfo, so a late error from a previous round leaves the new round's flags
         * alone.
         */
        private boolean alive = true;
        @Override
        public boolean onAPIRequestError(APIEvent apiEvent) {
            UploadUtil.setUploadCount(UploadUtil.getUploadCount() - 1);
            ToastUtils.showCustom(R.string.meesage_send_fail, R.mipmap.icon_fail);
            if (alive) {
                isSending = false;
                isSended = true;
                DialogUtil.DismissingDialog(progressPercentDialog);
            }
            return true;
        }
    }

    private ErrowCallBack mErrowCallBack;


    /**
     * Lowers the pending count, shows a success toast, optionally sends the work to the teacher
     * over chat and removes the local feed copy by id. Flags and the percent dialog change only
     * while alive. A null event is ignored entirely.
     */
    class UploadCallBack implements ICallBack<APIEvent<APIResult>> {
        private boolean alive = true;
        private final FeedListData.FeedEntity feedEntity;
        private final boolean sendToTeacher;

        public UploadCallBack(FeedListData.FeedEntity feedEntity, boolean sendToTeacher) {
            this.feedEntity = feedEntity;
            this.sendToTeacher = sendToTeacher;
            // Counted as pending from creation, that is when the upload starts; success or error
            // brings the count back down.
            UploadUtil.setUploadCount(UploadUtil.getUploadCount() + 1);
        }

        @Override
        public void CallBackFunction(APIEvent<APIResult> apiEvent) {
            if(apiEvent==null){
                return;
            }
            UploadUtil.setUploadCount(UploadUtil.getUploadCount() - 1);
            LogUtil.dv("upload Mp3File_____________" + apiEvent.rawString);
            ToastUtils.showCustom(R.string.meesage_send_success, R.mipmap.icon_success);
            if (sendToTeacher) {
                sendToTeacher(feedEntity);
            }
            if (alive) {
                isSending = false;
                isSended = true;
                DialogUtil.DismissingDialog(progressPercentDialog);
            }
            if (feedEntity != null) {
                FeedHelper.delete(feedEntity.getId());
            }
        }
    }


    /**
     * Forwards progress to the percent dialog outside exams; setPersent scales by 100, so 0.42
     * shows as 42 on a bar of 100.
     */
    class UploadProgressCallBack implements ICallBack<APIEvent<Double>> {
        boolean alive = true;

        @Override
        public void CallBackFunction(APIEvent<Double> apiEvent) {
            if (alive && !isInExamine) {
                double persent = apiEvent.data;
                progressPercentDialog.setPersent((float) persent);
            }
        }
    }

    private UploadProgressCallBack mProgressCallBack;


    private UploadCallBack mCallBack;

    /**
     * Resets the layout for a fresh result: badge hidden, Save shown and Send hidden. Exam rounds
     * show the check-result row instead of the other actions. Does nothing before onCreate.
     */
    public void showInfo() {
        if (views != null) {
            views.uploadStateView.setVisibility(View.GONE);
            views.lyCheckResult.setVisibility(isInExamine ? View.VISIBLE : View.GONE);
            views.lyOtherAction.setVisibility(isInExamine ? View.GONE : View.VISIBLE);
            views.btnSend.setVisibility(View.GONE);
            views.btnSave.setVisibility(View.VISIBLE);
            updateByGameResult(worksRankResult, scoreResult);
            showUpGrade(worksRankResult);
        }
    }

    private void showUpGrade(WorksRankResult playResult) {
    }

    private void updateByGameResult(WorksRankResult playResult, ScoreResult scoreResult) {
        // Missing results fall back to zero, so the score and rank read 0 and every bar sits at
        // its minimum height.
        int score = scoreResult != null ? scoreResult.score : 0;
        int my_rank = playResult != null ? playResult.getMy_rank() : 0;
        float early = scoreResult != null ? scoreResult.earlyPercent : 0;
        float perfect = scoreResult != null ? scoreResult.perfectPercent : 0;
        float later = scoreResult != null ? scoreResult.laterPercent : 0;
        float error = scoreResult != null ? scoreResult.errorPercent : 0;

        views.tvNickname.setText(UserHelper.getLoginData().getNickname());
        views.tvScore.setText(String.valueOf(score));
        views.tvRank.setText(String.valueOf(my_rank));

        float min = getContext().getResources().getDimension(R.dimen.game_result_bar_min_height);
        float max = getContext().getResources().getDimension(R.dimen.game_result_bar_max_height);

        // Each bar grows linearly from min to max by its share; with min 20 and max 120 pixels, a
        // share of 0.5 gives 20 + 100 × 0.5 = 70.
        views.imgEarly.getLayoutParams().height = (int) (min + (max - min) * early);
        views.imgPerfect.getLayoutParams().height = (int) (min + (max - min) * perfect);
        views.imgError.getLayoutParams().height = (int) (min + (max - min) * error);
        views.imgLater.getLayoutParams().height = (int) (min + (max - min) * later);

        // An empty level is looked up when there is no score result.
        views.imgScoreLevel.setImageResource(ResourceUtil.getScoreLevelResid(scoreResult == null ? "" : scoreResult.level));
    }

    /**
     * Prepares the dialog for a new round before show(). It clears every flag and the previous
     * feed entry, and marks callbacks from any earlier upload as dead. When the game has a thing
     * and an exam id, it starts saving at once and also uploads if setInExamine(true) was called
     * first. In that case the key, token and exam flag must be set before this call.
     */
    public void resetInfo(GameInfo gameInfo, ScoreResult scoreResult, WorksRankResult playResult, long duration) {
        isFailed = false;
        isSaved = false;
        isSaving = false;
        isSended = false;
        isSending = false;
        mFeedEntity = null;
        if (mErrowCallBack != null) {
            mErrowCallBack.alive = false;
        }
        if (mCallBack != null) {
            mCallBack.alive = false;
        }
        if (mProgressCallBack != null) {
            mProgressCallBack.alive = false;
        }
        this.gameInfo = gameInfo;
        this.scoreResult = scoreResult;
        this.worksRankResult = playResult;
        this.duration = duration;

        if (gameInfo != null && gameInfo.getThing() != null) {
            examineId = gameInfo.getExamine_id();
            classroomId = gameInfo.getClassroom_id();
            thingId = gameInfo.getThing().getId();
            if (!TextUtils.isEmpty(examineId))
                save(isInExamine);
        }
    }

    private void sendToTeacher(FeedListData.FeedEntity feedEntity) {
        DemoHelper.getInstance().sendWorkMessage(feedEntity);
    }

    public void setOnClickRestart(View.OnClickListener onClickRestart) {
        this.onClickRestart = onClickRestart;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setInExamine(boolean inExamine) {
        this.isInExamine = inExamine;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
