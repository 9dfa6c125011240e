/*
 * Runs the guitar tuner screen: a TunerThread analyses audio and the main-thread handler relays
 * data and results between it and the board and guitar views. onResume creates and starts a new
 * thread and starts tuner mode; onPause sends the thread message 2, stops the board and stops
 * recording. Each TAG_GET_DATA buffer is forwarded to the thread together with the current guitar
 * type and target string, and each TAG_GET_RESULT updates the needle and the highlighted string.
 * The action bar switches between the two guitar types and between automatic string detection
 * (index -1) and a string chosen by the user.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import java.util.Random;

import me.evtatia.app.audio.GuitarTunerUtils;
import me.evtatia.app.audio.TunerThread;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.widget.ActionBarLayout;
import me.evtatia.widget.tuner.TunerBoardView;
import me.evtatia.widget.tuner.TunerGuitarView;

import org.obvazo.utils.GetViewUtils;

/**
 * 调音器
 */
@SuppressLint("HandlerLeak")
public class TunerActivity extends BaseActivity {
	public static final int TAG_GET_DATA = 1;
	public static final int TAG_GET_RESULT = 2;

	private Views views;
	private int guitarType = 1;
	// 对于ActionBar下边左右两个按钮记录弹奏音位
	private int recordStringIndex = 0;
	/**
	 * -1 means automatic detection; values of 0 or more name the string the user chose on the
	 * guitar view.
	 */
	private int mStringIndex = -1;

	public static void startAction(Activity activity, int type) {
		Intent intent = new Intent(activity, TunerActivity.class);
		intent.putExtra("guitar_type", type);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuner);
		guitarType = getIntent().getIntExtra("guitar_type",
				1);
		// 只区分两种吉他类型
		guitarType = guitarType != 1 ? 2
				: 1;

		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		views.tunerBoardView.resetKeepingAnim();
		// A new tuner thread is made on every resume and told to stop in onPause, so each resumed
		// period gets its own thread.
		mTunerThread = new TunerThread(handler, 2);
		mTunerThread.start();
		GuitarTunerUtils.startTunerMode(handler, 1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mTunerThread.getHandler().obtainMessage(2).sendToTarget();
		views.tunerBoardView.doStop();
		GuitarTunerUtils.stopRecord();
	}

	private Handler handler = new Handler() {
		long time = System.currentTimeMillis();
		boolean needReback = false; 
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == TAG_GET_DATA) {
				// arg1 and arg2 carry the guitar type and target string, so the thread always
				// works with the selection current when the buffer arrived.
				mTunerThread
						.getHandler()
						.obtainMessage(1, guitarType,
								mStringIndex, msg.obj).sendToTarget();
				short[] buffer = (short[]) msg.obj;
				// The animation is triggered at most once per buffer, on the first positive
				// sample, with a random level.
				for (int i = 0; i < buffer.length; i++) {
					if (buffer[i] > 0) {
						if( (new Random().nextFloat() + 0.25f) > 1 ){
							
						}
						views.tunerBoardView.startVoiceAnim(new Random()
								.nextFloat());
						break;
					}
				}
			} else if(msg.what==TAG_GET_RESULT){
				GuitarTunerUtils.TunerValueMode result = (GuitarTunerUtils.TunerValueMode) msg.obj;
				if(result!=null){
					time = System.currentTimeMillis();
					views.tunerBoardView.setTunerResult(result);
					views.tunerGuitarView.setSelected(result.getGts().stringIndex);
					needReback = true;
				}else if(needReback){
					long now = System.currentTimeMillis();
					if(now - time > 2000){
						time = now;
						needReback = false;
						views.tunerBoardView.pointOffsetReback();
					}
				}
			}
		}
	};

	private TunerThread mTunerThread;

	private void resetTunerAuto(boolean isAuto) {
		if(isAuto){
			mStringIndex = -1;
			views.tunerGuitarView.setSelected(mStringIndex);
		}else{
			// Manual mode resumes at the last string picked by button, or string 0 after the
			// second extra button was toggled.
			mStringIndex = recordStringIndex;
			views.tunerGuitarView.setSelected(mStringIndex);
		}
		views.tunerBoardView.resetTunerValue();
	}

	private void initUI() {
		views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class,
				R.id.class);
		views.actionBar.setOnClickActionBar(new ActionBarLayout.OnClickActionBar() {
			@Override
			public void onClickBack(View view) {
				finish();
			}

			public void onClickExtar(View view) {
				boolean isSelected = !views.actionBar.getLyExtra().isSelected();
				views.actionBar.getLyExtra().setSelected(isSelected);
				// Selected means type 2; switching type always returns to automatic detection,
				// since a string index may not carry over.
				guitarType = isSelected ? 2
						: 1;
				views.tunerGuitarView.setGuitarType(guitarType);
				resetTunerAuto(true);
			}

			@Override
			public void onClickExtarOther(View view) {
				boolean isSelected = !views.actionBar.getLyExtraOther().isSelected();
				views.actionBar.getLyExtraOther().setSelected(isSelected);
				// Clearing the recorded string before the reset makes a switch into manual mode
				// start at string 0.
				recordStringIndex = 0;
				resetTunerAuto(isSelected);
			}
		});

		views.actionBar.showAndHintLyExtras(false);
		views.actionBar.getLyExtra().setSelected(false);
		// The second extra button starts selected, which matches the initial automatic index of
		// -1.
		views.actionBar.getLyExtraOther().setSelected(true);
		views.tunerGuitarView.setGuitarType(guitarType);
		views.tunerGuitarView
				.setOnStringSelectedChangedListener(new TunerGuitarView.OnStringSelectedChangedListener() {
					@Override
					public void onStringSelected(int index,
							boolean byClickBtns, GuitarTunerUtils.GTS gts) {
						// Only clicks on the guitar view's buttons change the target string; other
						// selection changes leave mStringIndex as it is.
						if (byClickBtns) {
							mStringIndex = index;
							recordStringIndex = mStringIndex;
							views.tunerBoardView.resetTunerValue();
						}
					}
				});
		views.tunerBoardView.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceDestroyed(SurfaceHolder holder) {

			}

			public void surfaceCreated(SurfaceHolder holder) {
				views.tunerBoardView.drawBoard();
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
			}
		});
	}

	public class Views {
		ImageView imgBg;
		TunerGuitarView tunerGuitarView;
		TunerBoardView tunerBoardView;
		ActionBarLayout actionBar;
	}

}
