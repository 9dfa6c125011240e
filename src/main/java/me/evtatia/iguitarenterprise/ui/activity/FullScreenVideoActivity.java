/*
 * Plays a video or audio URL full screen, using a downloaded local copy when DownLoadHelper
 * reports one, and lets the user start one download at a time from the controller. onCreate reads
 * the extras built by newInstance, wires the controller, the play button and the media listeners,
 * picks the source and starts playback at once. Vertical drags on the video change window
 * brightness on the left half of the screen and music volume on the right, sharing oldX, oldY,
 * volume and currentBright with updateBrightness and updateVolume. The activity is
 * DownLoadHelper's dispatcher from onCreate until onDestroy, and a "download_action" event for
 * this URL refreshes the download button.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.ActivityEvent;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.helper.DownLoadHelper;
import me.evtatia.iguitarenterprise.model.VideoLocalInfo;
import me.evtatia.iguitarenterprise.util.CachFileUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.iguitarenterprise.util.ToastUtils;
import me.evtatia.iguitarenterprise.util.UIHelper;
import me.evtatia.widget.CustomVideoView;
import me.evtatia.widget.FullScreenVideoView;
import me.evtatia.widget.RotateLoading;
import me.evtatia.widget.VideoControllerView;

import org.obvazo.event.ICallBack;

/**
 * 全屏视频播放的Activity
 */
public class FullScreenVideoActivity extends BaseActivity implements FullScreenVideoView.ToggleFullScreenImpl{

	/**
	 * 音量调节
	 */
	AudioManager audio;// 音频管理器

	/**
	 * 旋转加载
	 */
	RotateLoading rotateLoading;

	CustomVideoView mVideoView;

	VideoControllerView mVideoController;

	private View actionbar_left_container, actionbar_root_container;
	private TextView actionbar_left_text;

	String url1;
	private String cover;
	private String mName;

	FrameLayout video_container;

	ImageView imvPlay;

	private boolean isAudio=false;

	/**
	 * Shortcut that always passes isAudio as false.
	 */
	public static Intent newInstance(Context context, String videoUrl,  String cover, String name) {
		return newInstance(context, videoUrl, cover, false, name);
	}

	public static Intent newInstance(Context context, String url, String cover, boolean isAudio, String name) {
		Intent intent = new Intent(context, FullScreenVideoActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("cover", cover);
		// The name extra is only put when non-empty, so onCreate reads null and leaves the action
		// bar text unchanged.
		if (!TextUtils.isEmpty(name))
			intent.putExtra("file_name", name);
		intent.putExtra("audio", isAudio);
		return intent;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen);

		addEvent();

		DownLoadHelper.setDownloadDispatcher(this);

		DownLoadHelper.clearUneffectUrls();
		DownLoadHelper.clearUneffectLocalInfos();

		DownLoadHelper.checkCurrentLoading();

		actionbar_root_container = findViewById(R.id.actionbar_root_container);
		actionbar_left_container = findViewById(R.id.actionbar_left_container);
		actionbar_left_text = findViewById(R.id.actionbar_left_text);

		video_container = findViewById(R.id.video_container);

		mVideoView = findViewById(R.id.video_view);

		rotateLoading = findViewById(R.id.rotateLoading);

		imvPlay = findViewById(R.id.imvPlay);


		cover = getIntent().getStringExtra("cover");
		url1 = getIntent().getStringExtra("url");
		mName = getIntent().getStringExtra("file_name");
		isAudio = getIntent().getBooleanExtra("audio", false);
		if (!TextUtils.isEmpty(mName))
			actionbar_left_text.setText(mName);

		actionbar_left_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 调节音量
		tv_cursor = findViewById(R.id.tv_cursor);
		// 视频准备
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (rotateLoading != null) {
					rotateLoading.stop();
					rotateLoading.setVisibility(View.GONE);
				}
				if (mVideoController != null) {
					mVideoController.show();
				}
				// volume holds the music stream level read at the end of onCreate or after the
				// last drag; zero means nothing would be heard, so the user is told to raise it.
				if (volume == 0) {
					ToastUtils.showTip(FullScreenVideoActivity.this, "调大音量才能听到声音");
				}

				// The size listener only logs whether the callback's w and h match the player's
				// reported width and height.
				if (UIHelper.checkG(4) && mp != null) {
					mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
						public void onVideoSizeChanged(MediaPlayer mp, int w, int h) {
							int t_height = mp.getVideoHeight();
							int t_width = mp.getVideoWidth();
							if (t_height == h) {
								LogUtil.dv("Right_______________h___" + h + "____" + t_height);
							} else {
								LogUtil.dv("Wrong_______________h____" + h + "____" + t_height);
							}

							if (t_width == w) {
								LogUtil.dv("Right_______________w______" + w + "____" + t_width);
							} else {
								LogUtil.dv("Wrong_______________w____" + w + "____" + t_width);
							}

						}
					});
				}
			}
		});

		mVideoController = new VideoControllerView(this);

		mVideoController.setFullscreenButtonVisibility(false);

		mVideoController.setShowDownload(!isAudio);

		// The first flag means a download of this URL is running; the second means a local record
		// exists and the file is registered as loaded.
		mVideoController.setDownloadState(
				(DownLoadHelper.isLoading() && DownLoadHelper.checkLoadingInfoByUrl(url1)),
				(DownLoadHelper.hasLocalInfo(mName ,url1) && DownLoadHelper.hasLoadedVideoByRegist(url1)));

		mVideoController.setDownloadListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only one task may run: a running task blocks; a pending task is resumed only if
				// it is for this URL; with none pending, a new VideoLocalInfo for this URL is
				// started.
				if (DownLoadHelper.isLoading()) {
					ShowToast(R.string.message_has_loading_task);
				} else {
					if (DownLoadHelper.hasLoadingInfo()) {
						if (DownLoadHelper.checkLoadingInfoByUrl(url1)) {
							DownLoadHelper.doStartLoading(DownLoadHelper.getCurrentInfo());
						} else {
							ShowToast(R.string.message_has_loading_task);
						}
					} else {
						DownLoadHelper.doStartLoading(new VideoLocalInfo(mName, url1, cover));
					}

					// Refreshed right after starting, so the button changes without waiting for a
					// download_action event.
					mVideoController.setDownloadState(
							(DownLoadHelper.isLoading() &&
									DownLoadHelper.checkLoadingInfoByUrl(url1)),
							(DownLoadHelper.hasLocalInfo(mName, url1) && DownLoadHelper.hasLoadedVideoByRegist(url1)));
				}
			}

		});

		// 设置视频控制器
		mVideoView.setMediaController(mVideoController);

		mVideoController.addOtherControlView(imvPlay);
		mVideoController.addOtherControlView(actionbar_root_container);

		imvPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selected means playing; the flag is set to the state after this toggle.
				boolean isPlaying = mVideoView.isPlaying();

				imvPlay.setSelected(!isPlaying);

				if (isPlaying) {
					mVideoView.pause();
				} else {
					mVideoView.start();
				}
			}
		});

		// Keeps the play button in step when the controller itself pauses or plays.
		mVideoController.setStatusChange(new VideoControllerView.playStatusChange() {
			@Override
			public void onPause() {
				if (imvPlay != null)
					imvPlay.setSelected(false);
			}

			@Override
			public void onPlay() {
				if (imvPlay != null)
					imvPlay.setSelected(true);
			}
		});


		// The local path is only used when the download is registered as finished; otherwise url1
		// is streamed.
		String url =  CachFileUtil.getVideoPath(url1, true);

		if(DownLoadHelper.hasLoadedVideoByRegist(url1)){
			mVideoView.setVideoURI(Uri.fromFile(new File(url)));
		}else{
			mVideoView.setVideoPath(url1);
		}

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (imvPlay != null)
					imvPlay.setSelected(false);
			}
		});
		// Playback starts before preparation finishes; the loading spinner is stopped in
		// onPrepared.
		mVideoView.start();
		if (imvPlay != null)
			imvPlay.setSelected(true);
		// VideoView和MediaController必须的一个焦点
		mVideoView.requestFocus();

		// For audio, the container shows a background image and the video surface is set to 1 by 1
		// through setDimen.
		if(isAudio){
			video_container.setBackgroundResource(R.mipmap.pic_main_bg);
			mVideoView.setBackgroundResource(R.color.transparent);
			mVideoView.setDimen(1,1);
			ToastUtils.showTip(this, "这是一条音频....");
		}


		// 音量管理器
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);// 当前音量

		// cX splits left from right; halfH sizes the drag thresholds, e.g. a 1920 px tall screen
		// gives 960.
		cX = UIHelper.getScreenWidth()/2;
		halfH = UIHelper.getScreenHeight()/2;
		// Starting brightness for updateBrightness when the window has no brightness of its own.
		currentBright = getSystemBrightness();

		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				// Positive dY means the finger moved up since the last anchor point.
				int dY = (int) (oldY - event.getY());// 与源坐标的差值
				int dX = (int) (oldX - event.getX());// 与源坐标的差值

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN: // 手指第一次按下
						oldX = (int) event.getX();
						oldY = (int) event.getY();
						break;
					case MotionEvent.ACTION_UP:
						if (tv_cursor != null)
							tv_cursor.setVisibility(View.GONE);
						// Counts as a tap when movement on either axis is under 10 px, and then
						// toggles the controller.
						if (Math.abs(dX) < 10 || Math.abs(dY) < 10) {
							mVideoView.updateMediaController();
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						if (tv_cursor != null)
							tv_cursor.setVisibility(View.GONE);
						if (Math.abs(dX) < 10 || Math.abs(dY) < 10) {
							mVideoView.updateMediaController();
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// Only drags that are more vertical than horizontal adjust anything.
						if (Math.abs(dY) > Math.abs(dX)) {// 亮度和音量调节
							float pY;
							boolean direction = (event.getX() - cX < 0);
							//左侧进行频幕亮度调节
							if (direction) {
								//如果滑动距离超过半屏高度的1/200
								pY = halfH / 200;
								// pY comes from integer division, so halfH 960 gives 4; a 40 px
								// upward step gives 40 / 4 / 200 = 0.05 added to brightness.
								if (Math.abs(dY) > pY) {
									//计算离一个像素移动的比例
									float fbOff = (float) ((dY / pY) / 200);
									// Re-anchoring oldY makes each step count only motion since
									// the last change.
									oldY = (int) event.getY();
									updateBrightness(fbOff);
								}
							} else {
								//如果滑动距离超过半屏高度的1/10
								pY = halfH / 10;
								// With halfH 960 the threshold is 96 px, and each such step moves
								// the volume one notch, up raising it.
								if (Math.abs(dY) > pY) {
									oldY = (int) event.getY();
									updateVolume(dY > 0);
								}
							}
						}
						break;
					default:
						break;
				}
				return true;
			}
		});
	}

	/**
	 * Dropping the dispatcher here pairs with the registration in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DownLoadHelper.setDownloadDispatcher(null);
	}

	private void addEvent() {
		AddEventListener("download_action", new ICallBack<ActivityEvent<VideoLocalInfo>>(){
			@Override
			public void CallBackFunction(ActivityEvent<VideoLocalInfo> info) {
				// Events for other URLs are ignored, so only this video's button is refreshed.
				if (info != null && info.data != null && StringUtils.compareString(info.data.getUrl(), url1)) {
					mVideoController.setDownloadState(
							(DownLoadHelper.isLoading() &&
									DownLoadHelper.checkLoadingInfoByUrl(url1)),
									(DownLoadHelper.hasLocalInfo(mName, url1) && DownLoadHelper.hasLoadedVideoByRegist(url1)));
				}
			}
		});

	}

	// ---------------------------------- 音量调节 ----------------------------------

	int oldY, oldX;// 原坐标
	int cX;// 中心坐标
	int halfH;//屏幕的一半高
	int volume;// 音量
	int currentBright;//亮度
	TextView tv_cursor;


	/**
	 * 更新亮度值并且显示出来
	 * @param offB
	 */
	private void updateBrightness(float offB) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		float oldB;
		// A window value of zero or below is not used; the system setting (0 to 255) is scaled to
		// the 0 to 1 range instead.
		if (lp.screenBrightness > 0) {
			oldB = lp.screenBrightness;
		} else {
			oldB = currentBright / 255.0f;
		}

		float newB = oldB + offB;

		// Clamped to the range screenBrightness accepts.
		if (newB > 1.0f)
			newB = 1.0f;
		else if (newB < 0.0f)
			newB  = 0.0f;
		lp.screenBrightness = newB;
		getWindow().setAttributes(lp);
		// Stored back on the 0 to 255 scale so the next fallback matches, e.g. 0.5 becomes 127.
		currentBright = (int) (newB * 255.0f);

		if (tv_cursor != null) {
			tv_cursor.setVisibility(View.VISIBLE);
			// Shown as a percentage by integer math, e.g. 127 * 100 / 255 = 49.
			int cb = currentBright * 100 / 255;

			tv_cursor.setText("亮度调节: " + cb);
		}

	}

	/**
	 *
	 * @param bRaise true 增加音量、false 减少音量
	 */
	private void updateVolume(boolean bRaise) {
		if (bRaise)
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_VIBRATE);
		else
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_VIBRATE);

		// Reread after the adjustment so the label and the muted check in onPrepared see the real
		// level.
		volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (tv_cursor != null) {
			tv_cursor.setVisibility(View.VISIBLE);
			tv_cursor.setText("音量调节: " + volume);
		}

	}

	/**
	 * Required by ToggleFullScreenImpl; this activity is always full screen, so nothing happens.
	 */
	@Override
	public void onToggleFullScreen(boolean isFullScreen, int position) {
	}

	/**
	 * Returns 0 when the setting cannot be read, since the exception is swallowed.
	 */
	public int getSystemBrightness() {
		int systemBrightness = 0;
		try {
			systemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
		}
		return systemBrightness;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	
}
