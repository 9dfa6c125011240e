/*
 * Paints a tuner board on a transparent SurfaceView by handing each frame to a TunerBoardBuilder,
 * passing the voice level, needle offset, match flag, no-result flag and displayed value. Callers
 * feed readings through setTunerResult, which moves the needle and animates a wave level up or
 * down. ObjectAnimators drive the float and int properties by calling their public setters by
 * name, and each setter redraws at once by locking the surface canvas. A full rise of the wave
 * plays a loaded sound and, 1500 ms later, clears the state back to no result.
 */
package me.evtatia.widget.tuner;

import android.annotation.TargetApi;
import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.elvitro.fruitbox.R;

import me.evtatia.app.audio.GuitarTunerUtils;
import me.evtatia.widget.tuner.TunerBoardBuilder.TunerBoardColors;
import me.evtatia.widget.tuner.TunerBoardBuilder.TunerWave;

public class TunerBoardView extends SurfaceView{
	
	/**
	 * Rebuilt on every layout pass and created lazily in drawBoard if a setter fires first;
	 * setWaveLeveRatio reaches into its waveArr.
	 */
	private TunerBoardBuilder builder;
	
	/**
	 * The last two readings; setTunerResult stops accepting new ones once both are right.
	 */
	private GuitarTunerUtils.TunerValueMode preTunerValue;	
	private GuitarTunerUtils.TunerValueMode currTunerValue;
	
	private TunerBoardColors colors;
	/**
	 * Loops waveMoveProprety through 40, 160, 40 once per second, without end, until doStop.
	 */
	private ObjectAnimator keepingAnim;
	
	private ObjectAnimator pointRebackAnim;
	private ObjectAnimator voiceAnim;
	private ObjectAnimator waveUpOrDownAnim;
	
	/**
	 * Needle offset handed to the builder; pointRebackAnim eases it back to 0.
	 */
	private float pointOffsetRatio;
	private float voiceRatio;
	
	private int waveMoveProprety;
	/**
	 * Fraction of each wave's height that is filled; the starting 0.2 equals the "down" target in
	 * waveUpOrDown.
	 */
	private float waveLeveRatio = 0.2f;
	
	private int showValue;
	private boolean right;
	/**
	 * True until a non-null reading arrives, and again after every reset.
	 */
	private boolean noResult = true;
	
	
	private SoundPool mSoundPool;
	
	private int soundId;
	
	
	
	public TunerBoardView(Context context) {
		this(context, null);
	}

	public TunerBoardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TunerBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}
	
	
	
	private void init(AttributeSet attrs, int defStyle) {
		// Allows up to 4 streams; soundId is the handle later passed to play when the wave fully
		// rises.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundId = mSoundPool.load(getContext(), R.raw.ok, 1);
		
		// Drawing above the window with a transparent format lets pixels cleared in drawBoard show
		// what lies behind the view.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		
		final Resources res = getResources();
		final Theme theme = getContext().getTheme();

		// Indices 0 to 10 are read by position from the styleable, and each falls back to a color
		// resource when its attribute is absent.
		TypedArray resArray = theme.obtainStyledAttributes(attrs, me.evtatia.iguitarenterprise.R.styleable.TunerBoardView, defStyle, 0);
		
		colors = new TunerBoardColors();
		
		colors.setColorTunerBoardPointBg(resArray.getColor(0, res.getColor(R.color.color_tuner_board_point_bg)));
		colors.setColorTunerBoardPointHigh(resArray.getColor(1, res.getColor(R.color.color_tuner_board_point_high)));
		colors.setColorTunerBoardPointDefault(resArray.getColor(2, res.getColor(R.color.color_tuner_board_point_default)));
		colors.setColorTunerBoardPointLow(resArray.getColor(3, res.getColor(R.color.color_tuner_board_point_low)));
		colors.setColorTunerBoardWave(resArray.getColor(4, res.getColor(R.color.color_tuner_board_wave)));
		colors.setColorTunerBoardWaveBg(resArray.getColor(5, res.getColor(R.color.color_tuner_board_wave_bg)));
		colors.setColorTunerBoardCenterLine(resArray.getColor(6, res.getColor(R.color.color_tuner_board_center_line)));
		colors.setColorTunerBoardGrid(resArray.getColor(7, res.getColor(R.color.color_tuner_board_grid)));
		colors.setColorTunerBoardVoice(resArray.getColor(8, res.getColor(R.color.color_tuner_board_voice)));
		colors.setColorTunerBoardVoiceDefault(resArray.getColor(9, res.getColor(R.color.color_tuner_board_voice_default)));
		colors.setColorTunerBoardTextTag(resArray.getColor(10, res.getColor(R.color.color_tuner_board_text_tag)));
		
	}
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Recreated each layout so the builder always uses the current measured width and height.
		builder = new TunerBoardBuilder(getContext(), getMeasuredWidth(), getMeasuredHeight(), colors);
		
	}


	/**
	 * Both readings become null, so the ternaries below give showValue 0, right false and noResult
	 * true; any needle return is canceled, the needle is zeroed and the wave sinks to 0.2.
	 */
	public void resetTunerValue() {
		preTunerValue = null;
		currTunerValue = null;
		showValue = (currTunerValue == null ? 0 : currTunerValue.getShowValue());
		right = (currTunerValue == null ? false: currTunerValue.isRight()) ;
		noResult = (currTunerValue == null);
		if(pointRebackAnim != null){
			pointRebackAnim.cancel();
		}
		
		setPointOffsetRatio(0f);
		waveUpOrDown(false, false);
	}
	
	
	
	public void setTunerResult(final GuitarTunerUtils.TunerValueMode tunerValue){
		// Gate: once the previous and current readings are both right, later results are ignored
		// until a reset. For example, the sequence right, right, wrong leaves the third reading
		// unused.
		if(preTunerValue == null || currTunerValue == null 
				|| !preTunerValue.isRight() || !currTunerValue.isRight()){
			preTunerValue = currTunerValue;
			currTunerValue = tunerValue;
			showValue = (currTunerValue == null ? 0 : currTunerValue.getShowValue());
			right = (currTunerValue == null ? false: currTunerValue.isRight()) ;
			noResult = (currTunerValue == null);
			if(pointRebackAnim != null){
				pointRebackAnim.cancel();
			}
			// The needle jumps straight to the reading's ratio, or to 0 for a null reading.
			setPointOffsetRatio(currTunerValue == null ? 0f : currTunerValue.getRatio());
			// The first right reading lifts the wave halfway (0.5); a second consecutive right one
			// lifts it to 0.9, which plays the sound and schedules the reset.
			if(currTunerValue != null && currTunerValue.isRight()){
				if(preTunerValue != null && preTunerValue.isRight()){
					waveUpOrDown(true, false);
				}else{
					waveUpOrDown(true, true);
				}
				
			}else{
				waveUpOrDown(false, false);
			}
		}
		
	}
	
	
	
	public int getWaveMoveProprety() {
		return waveMoveProprety;
	}

	/**
	 * Called by keepingAnim on each frame; the value is only stored here, and the redraw does not
	 * pass it to the builder.
	 */
	public void setWaveMoveProprety(int waveMoveProprety) {
		this.waveMoveProprety = waveMoveProprety;
		drawBoard();
	}
	
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setWaveLeveRatio(float waveLeveRatio) {
		this.waveLeveRatio = waveLeveRatio;
		if(builder != null && builder.waveArr != null){
			for (int i = 0; i < builder.waveArr.length; i++) {
				TunerWave wave = builder.waveArr[i];
				if(wave != null){
					wave.setmLevelLine(wave.getStartY() +  wave.getmViewHeight() * (1 - waveLeveRatio));
				}
			}
		}
		
		drawBoard();
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void waveUpOrDown(final boolean isUp, final boolean halfUp){
		// Below API 11 the wave level never moves.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if(waveUpOrDownAnim == null){
				waveUpOrDownAnim = new ObjectAnimator();
				waveUpOrDownAnim.setPropertyName("waveLeveRatio");
				waveUpOrDownAnim.setInterpolator(new LinearInterpolator());
				waveUpOrDownAnim.setTarget(this);
			}
			
			// Old listeners are removed so only the one capturing this call's isUp and halfUp
			// reacts when the run ends.
			waveUpOrDownAnim.removeAllListeners();
			waveUpOrDownAnim.addListener(new AnimatorListener() {
				
				// cancel() reports onAnimationCancel and then onAnimationEnd; this flag makes a
				// canceled run skip the end action and then clears itself. Because the new
				// listener is already attached when cancel is called below, it also keeps the
				// previous run's cancel from triggering this call's sound.
				boolean isCancle = false;
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					if(isCancle){
						isCancle = false;
						return;
					}
					
					// Only a full rise (target 0.9) plays the sound and schedules the reset.
					if(isUp && ! halfUp){
						mSoundPool.play(soundId, 1, 1, 1, 0, 1);
						// after a full rise, reset the board once the sound has played
						postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// Repeats the resetTunerValue steps on the UI thread; its closing
								// waveUpOrDown(false, false) ends without sound because isUp is
								// false.
								TunerBoardView.this.preTunerValue = null;
								TunerBoardView.this.currTunerValue = null;
								TunerBoardView.this.showValue = (currTunerValue == null ? 0 : currTunerValue.getShowValue());
								TunerBoardView.this.right = (currTunerValue == null ? false: currTunerValue.isRight()) ;
								TunerBoardView.this.noResult = (currTunerValue == null);
								if(pointRebackAnim != null){
									pointRebackAnim.cancel();
								}	
								setPointOffsetRatio(0f);
								waveUpOrDown(false, false);
							}
						}, 1500);
						
						
					}
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					isCancle = true;
				}
			});
			
			// Starting from the current waveLeveRatio lets a reversed move continue from wherever
			// the level is. Targets are 0.2 down, 0.5 half and 0.9 full, each reached over 800 ms.
			waveUpOrDownAnim.cancel();
			waveUpOrDownAnim.setDuration(800);
			waveUpOrDownAnim.setFloatValues(waveLeveRatio,
					(isUp ? (halfUp ? 0.5f : 0.9f) : 0.2f) );
			waveUpOrDownAnim.start();
		}
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void resetKeepingAnim() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if(keepingAnim == null){
				keepingAnim = new ObjectAnimator();
				keepingAnim.setPropertyName("waveMoveProprety");
				keepingAnim.setDuration(1000);
				keepingAnim.setInterpolator(new LinearInterpolator());
				keepingAnim.setTarget(this);
				keepingAnim.setRepeatCount(Animation.INFINITE);
			}
			keepingAnim.setIntValues(40, 160, 40);
			keepingAnim.start();
		}
		
        
	}
	/**
	 * Clears the displayed result at once, then eases the needle to 0 over one second; nothing is
	 * animated when the needle is already at 0.
	 */
	public void pointOffsetReback() {
		showValue = 0;
	 	right = false;
	 	noResult = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if(pointRebackAnim == null){
				pointRebackAnim = new ObjectAnimator();
				pointRebackAnim.setPropertyName("pointOffsetRatio");
				pointRebackAnim.setDuration(1000);
				pointRebackAnim.setInterpolator(new LinearInterpolator());
				pointRebackAnim.setTarget(this);
			}
			pointRebackAnim.cancel();
			if(pointOffsetRatio != 0f){
				pointRebackAnim.setFloatValues(pointOffsetRatio, 0f);
				pointRebackAnim.start();
			}	
		}
	}
	
	

	public float getPointOffsetRatio() {
		return pointOffsetRatio;
	}

	public void setPointOffsetRatio(float pointOffsetRatio) {
		this.pointOffsetRatio = pointOffsetRatio;
		drawBoard();
	}



	/**
	 * Each call jumps voiceRatio to the given peak and lets it fall linearly to 0 over one second;
	 * a new call cancels the previous fall and starts again from the new peak.
	 */
	public void startVoiceAnim(float voiceRatio) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if(voiceAnim == null){
				voiceAnim = new ObjectAnimator();
				voiceAnim.setPropertyName("voiceRatio");
				voiceAnim.setDuration(1000);
				voiceAnim.setInterpolator(new LinearInterpolator());
				voiceAnim.setTarget(this);
			}
			voiceAnim.cancel();
			voiceAnim.setFloatValues(voiceRatio, 0f);
			voiceAnim.start();
		}
	}




	public float getVoiceRatio() {
		return voiceRatio;
	}



	public void setVoiceRatio(float voiceRatio) {
		this.voiceRatio = voiceRatio;
		drawBoard();
	}



	/**
	 * Stops only the loop and the wave; the needle and voice animations keep running.
	 */
	public void doStop() {
		if(keepingAnim != null)
			keepingAnim.cancel();
		if(waveUpOrDownAnim != null)
			waveUpOrDownAnim.cancel();
	}


	public void drawBoard() {
		// Lazy creation covers a setter firing before the first layout, when the measured size may
		// still be 0.
		if(builder == null) builder = new TunerBoardBuilder(getContext(), getMeasuredWidth(), getMeasuredHeight(), colors);
		
		SurfaceHolder holder = getHolder();
		// lockCanvas returns null while the surface is not ready, so such frames are skipped.
		Canvas canvas = holder.lockCanvas();
		if(canvas != null){
			// CLEAR mode makes the previous frame's pixels transparent instead of blending over
			// them.
			canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			builder.draw(canvas, voiceRatio, pointOffsetRatio, right, noResult, showValue);	
			holder.unlockCanvasAndPost(canvas);
		}
		
	}

}
