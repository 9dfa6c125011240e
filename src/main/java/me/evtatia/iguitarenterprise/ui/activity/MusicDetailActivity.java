/*
 * Shows the detail screen for one music piece or challenge, built from a GameInfo passed in the
 * intent or fetched by id, with three ranking tabs held as fragments. Before the game screen
 * opens, the track's MP3 is downloaded to a cache path and converted to PCM on a worker thread.
 * Both steps report back through the handler's message codes. The shared flag action decides
 * whether a finished download or conversion goes on to GameActivity. onCreate starts the download
 * straight away, so a later tap on play often finds the file already cached. A hidden debug panel
 * cycles among four PCM paths and can play, encode or toggle silence on them.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaExtractor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrabex.juce.JuceJNIHelper;
import com.example.mp3encodedemo.MP3EncodeUtils;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.model.APIResult;
import me.evtatia.iguitarenterprise.model.GameInfo;
import me.evtatia.iguitarenterprise.model.StartModel;
import me.evtatia.iguitarenterprise.model.Thing;
import me.evtatia.iguitarenterprise.model.UserIndustry;
import me.evtatia.iguitarenterprise.network.API;
import me.evtatia.iguitarenterprise.network.APIEvent;
import me.evtatia.iguitarenterprise.ui.fragment.RankWorkIndustryFragment;
import me.evtatia.iguitarenterprise.ui.fragment.RankWorkLikeFragment;
import me.evtatia.iguitarenterprise.ui.fragment.RankWorkScorePassedFragment;
import me.evtatia.iguitarenterprise.util.CachFileUtil;
import me.evtatia.iguitarenterprise.util.ImageHelper;
import me.evtatia.iguitarenterprise.util.PcmPlayerUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.ToastUtils;
import me.evtatia.widget.ActionBarLayout;
import me.evtatia.widget.ExpandMenuView;
import me.evtatia.widget.RoundTextView;
import me.evtatia.widget.RoundedAsyncImageView;

import org.obvazo.download.BigFileDownloadEvent;
import org.obvazo.download.BigFileDownloadTask;
import org.obvazo.download.DownloadThread;
import org.obvazo.event.ICallBack;
import org.obvazo.utils.DebugUtils;
import org.obvazo.utils.FileUtils;
import org.obvazo.utils.GetViewUtils;

public class MusicDetailActivity extends BaseActivity {

	
	/**
	 * Filled in onCreate by GetViewUtils.CreateViewByHolder from the window and R.id.class; the
	 * rest of the activity reaches its views only through this holder.
	 */
	public class Views {
		ActionBarLayout actionBar;

		RoundedAsyncImageView imgMusic;

		TextView tvMusicTitle;

		RadioButton rbItem0;

		RadioButton rbItem1;
		
		RadioButton rbItem2;

		RadioGroup rgTab;

		TextView tvPopularCount;

		TextView tvHardLevelCount;

		RoundTextView btnGotoPlay;
		
		ExpandMenuView vExpand;
		
		ImageView imvBG;

		/**
		 * These debug controls become visible only when test is called with true.
		 */
		Button initBtn, playBtn, pauseBtn, switchBtn, stopBtn, translateBtn;

		CheckBox openS;

	}

	/**
	 * onCreate calls this with false, so the controls stay gone, but their listeners are still
	 * attached.
	 */
	private void test(boolean isOpen) {

		views.openS.setVisibility(isOpen ? View.VISIBLE : View.GONE);
		views.switchBtn.setVisibility(isOpen ? View.VISIBLE : View.GONE);
		views.playBtn.setVisibility(isOpen ? View.VISIBLE : View.GONE);
		views.translateBtn.setVisibility(isOpen ? View.VISIBLE : View.GONE);
		views.stopBtn.setVisibility(isOpen ? View.VISIBLE : View.GONE);
		views.initBtn.setVisibility(isOpen ? View.VISIBLE : View.GONE);

		views.pauseBtn.setVisibility(isOpen ? View.VISIBLE : View.GONE);

		views.switchBtn.setText("ProgressPcm");

		// The box is set before its listener is attached further down, so showing the current
		// native state does not call setSilence.
		views.openS.setChecked(JuceJNIHelper.isSilence());

		views.initBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The path is read at click time, so it follows whatever index the switch button
				// last selected.
				PcmPlayerUtil.init(getFilePath());
			}
		});

		views.playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PcmPlayerUtil.play();
			}
		});

		views.pauseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PcmPlayerUtil.pause();

			}
		});

		views.stopBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PcmPlayerUtil.stop();
			}
		});

		views.translateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Encoding runs only when the selected PCM file exists; the output name is derived
				// from that same path.
				if (!FileUtils.IsFileExist(getFilePath())) {
					ToastUtils.showCustom("文件不存在" + index);
					return;
				}
				MP3EncodeUtils.getInstance().doStartEncode(getFilePath(),
						FileUtils.GuessFileNameFromPath(getFilePath()));
			}
		});

		views.switchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// index cycles 0, 1, 2, 3 and back to 0; from 3, (3 + 1) % 4 = 0 returns to the
				// record path.
				index = (index + 1) % 4;

				// The label names the JuceJNIHelper getter that getFilePath uses for the new
				// index, so the button shows which file the other buttons act on.
				String s = index == 0 ? "getRecordPcmFilePath" : (index == 1 ? "getProgressPcmFilePath" : (index == 2 ? "getSilencerSoundPcmFilePath" : "getRecordSoundPcmFilePath"));

				views.switchBtn.setText(s);

				// A missing file only triggers a toast; the new index is kept anyway.
				if (!FileUtils.IsFileExist(getFilePath())) {
					ToastUtils.showCustom("文件不存在" + index);
				}

			}
		});

		views.openS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				JuceJNIHelper.setSilence(isChecked);
			}
		});

	}

	private int index = 0;

	/**
	 * Maps index to a path: 0 record, 1 progress, 2 silencer sound, 3 record sound.
	 */
	private String getFilePath() {
		return index == 0 ? JuceJNIHelper.getRecordPcmFilePath() : (index == 1 ? JuceJNIHelper.getProgressPcmFilePath() : (index == 2 ? JuceJNIHelper.getSilencerSoundPcmFilePath() : JuceJNIHelper.getRecordSoundPcmFilePath()));
	}

	private Views views;

	/**
	 * Tab fragments in the order rbItem0, rbItem1, rbItem2, added under the tags tab0, tab1 and
	 * tab2; initTabs replaces the array.
	 */
	private Fragment[] fragments;

	private GameInfo gameInfo;
	/**
	 * action is set when the user asks to play, and a later DOWNLOAD_SUCCESS or TO_PCM continues
	 * only while it is still true, so the download started in onCreate never launches the game by
	 * itself. translated is set by the conversion thread and lets a second tap skip conversion.
	 */
	private boolean action, translated;

	public static final int DOWNLOAD_SUCCESS = 1;
	public static final int DOWNLOAD_FAIL = 2;
	public static final int TO_PCM = 3;
	/**
	 * Created during construction on the main thread, so messages posted from download callbacks
	 * and the conversion thread are handled on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				// With no tap pending, a finished download only leaves mp3Path set for later.
				if (action) {
					translateMp3ToPcm();
				}
				break;
			case DOWNLOAD_FAIL:
				ToastUtils.showCustom(R.string.message_music_download_fail);
				DismissProgress();
				action = false;
				break;
			case TO_PCM:
				// TO_PCM is posted from a finally block, so the progress dialog is dismissed and
				// the game starts whether or not conversion succeeded, provided action is set.
				DismissProgress();
				if (action) {
					GameActivity.startAction(mCurrentActivity, gameInfo);
					action = false;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * With no audio URL the game starts at once. With a cached MP3 it converts first, or starts
	 * directly if already converted. Otherwise it shows progress and downloads, then continues
	 * through DOWNLOAD_SUCCESS and TO_PCM.
	 */
	private View.OnClickListener onBtnGotoPlayClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String url = gameInfo.getThing().getAudio();
			// Set before branching so the handler's continuation knows a tap is waiting; every
			// branch that starts the game directly clears it again.
			action = true;
			if (StringUtils.isEmpty(url)) {
				GameActivity.startAction(mCurrentActivity, gameInfo);
				action = false;
			} else {
				if (!StringUtils.isEmpty(gameInfo.getMp3Path()) && FileUtils.IsFileExist(gameInfo.getMp3Path())) {
					if(!translated)
						translateMp3ToPcm();
					else{
						GameActivity.startAction(mCurrentActivity, gameInfo);
						action = false;
					}
				} else {
					ShowProgress();
					// If the download from onCreate is still running, dt is non-null and nothing
					// new starts; that download's success message then finds action true and
					// converts.
					downloadMp3file();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_detail);
		addEvent();
		// Clears the two PCM outputs of an earlier visit; translated starts false here, so the
		// first play converts again.
		CachFileUtil.DeleteCache(JuceJNIHelper.getSilencerSoundPcmFilePath(), null);
		CachFileUtil.DeleteCache(JuceJNIHelper.getRecordSoundPcmFilePath(), null);

		// Views must be bound before test, initUI and the tab setup below touch them.
		views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
		// Easy-login users get two tabs: the middle tab takes the right-end background and the
		// third tab is hidden.
		views.rbItem1.setBackgroundResource(UserHelper.isEasyLogin()?R.drawable.btn_tab_right:R.drawable.btn_tab_middle);
		views.rbItem2.setVisibility(UserHelper.isEasyLogin()?View.GONE:View.VISIBLE);

		//调试按钮开关
		test(false);
		InitProgress();
		initData(getIntent());
		initUI();
		// Runs with action false, so success here only records mp3Path; with the id-based path
		// gameInfo is still null at this point and nothing is downloaded.
		downloadMp3file();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * A click on an industry item opens MyActionActivity with type 5 for that user; clicks are
	 * ignored until a GameInfo with a Thing is loaded.
	 */
	private void addEvent() {
		this.AddEventListener("industry_item_click", new ICallBack<ActivityEvent<UserIndustry>>() {
			@Override
			public void CallBackFunction(ActivityEvent<UserIndustry> e) {
				if (e.data == null || (gameInfo == null || gameInfo.getThing() == null)) {
					return;
				}
				MyActionActivity.StartAction(MusicDetailActivity.this, StringUtils.getString(e.data.getUid()), e.data.getNickname(), 5, gameInfo);
			}
		});

	}

	/**
	 * The data and UI are rebuilt, including the tab fragments, but no download starts; audio for
	 * the new item is fetched when play is tapped.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData(intent);
		initUI();
	}

	/**音乐ID*/
	private String mThingId;
	/**classRoomID*/
	private String classRoomId;

	/**返回gameInfo中的Thing对象，gameInfo为空时返回null*/
	public Thing getThing(){
		if(gameInfo!=null){
			return gameInfo.getThing();
		}
		return null;
	}

	/**
	 * If game_info is absent, gameInfo becomes null and the id path runs. The request is
	 * asynchronous, so initUI first sees no Thing, and the callback later builds a GameInfo with
	 * show_score true and the classroom id, then fills the views.
	 */
	public void initData(Intent intent) {
		if (intent != null) {
			//从intent中的game_info初始化
			gameInfo = (GameInfo) intent.getSerializableExtra("game_info");
			if (gameInfo != null && gameInfo.getThing() != null) {
				thingId = gameInfo.getThing().getId();
				courseWareId = gameInfo.getCourseware_id();
				materialId = gameInfo.getMaterial_id();
				isEntry = false;
			}else{//根据thingID请求音乐详情
				// Reads from the passed intent, so on onNewIntent these come from the new intent.
				mThingId = intent.getStringExtra("thingID");
				classRoomId = intent.getStringExtra("classRoomID");
				if(!TextUtils.isEmpty(mThingId)){

					API api = getAPIRequest(new ICallBack<APIEvent<APIResult>>() {
						@Override
						public void CallBackFunction(APIEvent<APIResult> e) {
							if(e==null||e.data==null||e.data.getData()==null){
								return;
							}
							gameInfo = new GameInfo();
							gameInfo.setThing((Thing)e.data.getData());
							gameInfo.getThing().setShow_score(true);
							gameInfo.setClassroom_id(classRoomId);
							initViewByGameInfo();

						}
					});
					// The TypeToken keeps the generic type APIResult<Thing>, so the response data
					// is deserialized as a Thing for the cast in the callback.
					Type type = new TypeToken<APIResult<Thing>>(){}.getType();
					api.getMusicDetailById(mThingId, type);

				}
			}
		}
	}

	private void initUI() {
		//初始化界面
		initViewByGameInfo();

		StartModel.CustomBackground background = UserHelper.getBackGround("classroom_detail");
		if(background != null && !TextUtils.isEmpty(background.getSrc())){
			ImageHelper.displayImage(this, views.imvBG, R.mipmap.login_bg, background.getSrc());
		}
		views.actionBar.setOnClickActionBar(new ActionBarLayout.OnClickActionBar() {
			@Override
			public void onClickBack(View v) {
				MusicDetailActivity.this.finish();
			}
		});
		// The expand menu is visible only to a teacher in a classroom they started; INVISIBLE
		// keeps its layout space.
		if(UserHelper.isTeacher() && UserHelper.isMyStartedClassRoom()){
			views.vExpand.setVisibility(View.VISIBLE);
		}else{
			views.vExpand.setVisibility(View.INVISIBLE);
		}
		views.vExpand.AddEventListener("click_lock_screen", onBtnLockScreen);
		views.vExpand.AddEventListener("click_unlock_screen", onBtnUnlockScreen);
		views.vExpand.AddEventListener("click_sync_screen", onBtnSyncScreen);
		views.vExpand.AddEventListener("click_async_screen", onBtnAsyncScreen);
	}

	/**初始化界面元素*/
	public void initViewByGameInfo() {
		// Called from initUI and from the id-request callback, either of which may run before any
		// Thing is known.
		if (gameInfo == null || gameInfo.getThing() == null) {
			return;
		}
		views.actionBar.setTitle(gameInfo.getThing().getType() == 1 ? R.string.title_music_detail : R.string.title_challenge_detail);
		views.imgMusic.load(gameInfo.getThing().getCover(), R.mipmap.icon_replace);
		views.btnGotoPlay.setText(gameInfo.getThing().getType() == 4 ? R.string.goto_challenge : R.string.goto_play);
		views.btnGotoPlay.setOnClickListener(onBtnGotoPlayClick);
		int level = gameInfo.getThing() != null ? gameInfo.getThing().getLevel() : 1;
		views.tvHardLevelCount.setText(StringUtils.getString(level));
		views.tvMusicTitle.setText(gameInfo.getThing().getName());
		views.tvPopularCount.setText(StringUtils.getString(0));
		views.rgTab.check(R.id.rbItem0);
		// After a recreation fragments is null but the three restored ones are found by the tags
		// given in the add below, so they are removed as well.
		if (fragments == null && getSupportFragmentManager().findFragmentByTag("tab0") != null) {
			fragments = new Fragment[]{getSupportFragmentManager().findFragmentByTag("tab0"), getSupportFragmentManager().findFragmentByTag("tab1"), getSupportFragmentManager().findFragmentByTag("tab2")};
		}
		// The previous three fragments are removed before initTabs replaces the array; otherwise
		// they would stay in the container beside the new ones.
		if (fragments != null) {
			getSupportFragmentManager().beginTransaction().remove(fragments[0]).remove(fragments[1]).remove(fragments[2]).commit();
		}
		initTabs(gameInfo.getThing());
		// The first fragment is shown and the other two hidden, matching the rbItem0 check above.
		getSupportFragmentManager().beginTransaction().add(R.id.lyFragmentContainer, fragments[0], "tab0").show(fragments[0]).add(R.id.lyFragmentContainer, fragments[1], "tab1").hide(fragments[1]).add(R.id.lyFragmentContainer, fragments[2], "tab2").hide(fragments[2]).commit();
		views.rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab shows one fragment and hides the other two; the indices follow the
				// order built in initTabs.
				switch (checkedId) {
				case R.id.rbItem0:
					getSupportFragmentManager().beginTransaction().show(fragments[0]).hide(fragments[1]).hide(fragments[2]).commit();
					break;
				case R.id.rbItem1:
					getSupportFragmentManager().beginTransaction().hide(fragments[0]).show(fragments[1]).hide(fragments[2]).commit();
					break;
				case R.id.rbItem2:
					getSupportFragmentManager().beginTransaction().hide(fragments[0]).hide(fragments[1]).show(fragments[2]).commit();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Shows progress, then reads the sample rate of track 0 with MediaExtractor on a new thread.
	 * It passes that rate and the MP3 path to the native converter, which writes to the silencer
	 * PCM path.
	 */
	private void translateMp3ToPcm() {
		ShowProgress();
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					MediaExtractor mediaExtractor = new MediaExtractor();
					mediaExtractor.setDataSource(gameInfo.getMp3Path());
					// If the track lacks this key or the source cannot be read, the exception is
					// caught, translated stays false and TO_PCM is still posted.
					int sampleRate = mediaExtractor.getTrackFormat(0).getInteger("sample-rate");
					long startTime = System.currentTimeMillis();
					JuceJNIHelper.converMp3ToPcm(gameInfo.getMp3Path(), JuceJNIHelper.getSilencerSoundPcmFilePath(), sampleRate, 32000);
					long endTime = System.currentTimeMillis();
					DebugUtils.d("translateMp3ToPcm--->" + (endTime - startTime));
					// Reached only when conversion returns normally.
					translated = true;

				} catch (IOException e) {
					//TODO : 这儿先忽略
				} catch (Exception e) {

				} finally {
					handler.obtainMessage(TO_PCM).sendToTarget();
				}

			}
		}).start();
	}

	/**
	 * Holds the running download; non-null blocks a second download, and both the complete and
	 * error callbacks reset it to null.
	 */
	private DownloadThread dt;
	/**
	 * Maps the audio URL to a cache path. An existing file posts DOWNLOAD_SUCCESS at once;
	 * otherwise a single DownloadThread is started. Without an audio URL nothing happens.
	 */
	private void downloadMp3file() {
		if(gameInfo != null && gameInfo.getThing() != null && !TextUtils.isEmpty(gameInfo.getThing().getAudio())){
			String url = gameInfo.getThing().getAudio();
			final String filePath = CachFileUtil.getMP3FilePath(url);
			if (FileUtils.IsFileExist(filePath)) {
				// mp3Path is set before the message so the conversion the handler may start reads
				// the right file.
				gameInfo.setMp3Path(filePath);
				handler.obtainMessage(DOWNLOAD_SUCCESS).sendToTarget();
			} else {
				if(dt == null){
					dt = new DownloadThread(new BigFileDownloadTask(url, filePath));
					dt.getDownloadTask().AddEventListener("big_file_download_complete", new ICallBack<BigFileDownloadEvent>() {
						@Override
						public void CallBackFunction(BigFileDownloadEvent e) {
							gameInfo.setMp3Path(filePath);
							handler.obtainMessage(DOWNLOAD_SUCCESS).sendToTarget();
							dt = null;
						}
					});
					dt.getDownloadTask().AddEventListener("io_error", new ICallBack<Object>() {
						@Override
						public void CallBackFunction(Object arg0) {
							handler.obtainMessage(DOWNLOAD_FAIL).sendToTarget();
							dt = null;
						}
					});
					dt.start();
				}
			}
		}
	}

	/**
	 * Builds the score/passed, liked and industry fragments; the first tab's label follows
	 * isShow_score. A null thing leaves fragments unchanged.
	 */
	private void initTabs(Thing thing) {
		if (thing != null) {
			views.rbItem0.setText(thing.isShow_score() ? R.string.tab_score : R.string.tab_passed);
			views.rbItem1.setText(R.string.tab_liked);
			views.rbItem2.setText(R.string.tab_industry);

			// Ids come from gameInfo.getThing(), which is the same object as thing when called
			// from initViewByGameInfo.
			RankWorkScorePassedFragment rankPassedFragment = RankWorkScorePassedFragment.getInstance(thing.isShow_score(), gameInfo.getThing().getId(), gameInfo.getCourseware_id(), gameInfo.getMaterial_id(), gameInfo.getClassroom_id());
			RankWorkLikeFragment rankLikedFragment = RankWorkLikeFragment.getInstance(thing.isShow_score(), gameInfo.getExamine_id(), gameInfo.getThing().getId(), gameInfo.getCourseware_id(), gameInfo.getMaterial_id(), gameInfo.getClassroom_id());
			RankWorkIndustryFragment workIndustryFragment = RankWorkIndustryFragment.getInstance(gameInfo.getThing().getId());
			fragments = new Fragment[]{rankPassedFragment, rankLikedFragment, workIndustryFragment};
		}
	}

	/**
	 * The game_info key matches the one initData reads first.
	 */
	public static void startAction(BaseActivity activity, GameInfo gameInfo) {
		Intent intent = new Intent(activity, MusicDetailActivity.class);
		intent.putExtra("game_info", gameInfo);
		activity.startActivity(intent);
	}


	/**
	 * Builds an intent for the id-based path; the thingID and classRoomID keys are the ones
	 * initData reads when no game_info is present.
	 */
	public static Intent newInstance(Context context, String thingId,String classRoomId){
		Intent intent = new Intent(context, MusicDetailActivity.class);
		intent.putExtra("thingID",thingId);
		intent.putExtra("classRoomID",classRoomId);
		return intent;
	}

}
