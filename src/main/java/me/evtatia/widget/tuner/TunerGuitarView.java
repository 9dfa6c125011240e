/*
 * Shows a tuner's guitar or ukulele, draws it through a layout builder and lets the user pick a
 * string by tapping its button. The guitar type decides which builder is made. onLayout rebuilds
 * it from the measured size on every layout, and setGuitarType rebuilds it when the type changes.
 * A press and release on the same button plays that string's sound, tells the listener the
 * string's GTS from GuitarTunerUtils, and marks the string selected in the builder.
 * setSelected(int) does the same without sound and reports isUserSelected as false.
 */
package me.evtatia.widget.tuner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import me.evtatia.app.audio.GuitarTunerUtils;
import me.evtatia.iguitarenterprise.R;

public class TunerGuitarView extends View {

    /**
     * This is null when the type is neither 1 nor 2; touch handling and drawing then skip it.
     */
    private TunerGuitarBuilder mGuitar;

    /**
     * 吉他弦类型: 1 为普通吉他, 2 为尤克里里
     */
    private int mGuitarType;

    /**
     * Filled once in init from attributes and handed to every builder created later.
     */
    private TunerGuitarBuilder.TunerGuitarColors colors;

    private OnStringSelectedChangedListener onStringSelectedChangedListener;

    public TunerGuitarView(Context context) {
        this(context, null);
    }

    public TunerGuitarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TunerGuitarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // A new builder is made on each layout pass, even when the size is unchanged, so whatever
        // state the previous builder held is dropped.
        if (mGuitarType == 1) {
            mGuitar = new TunerGuitarNormalBuilder(getContext(), getMeasuredWidth(), getMeasuredHeight(), colors);
        } else if (mGuitarType == 2) {
            mGuitar = new TunerGuitarUkuleleBuilder(getContext(), getMeasuredWidth(), getMeasuredHeight(), colors);
        } else {
            mGuitar = null;
        }
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        // The type is always 1 when init runs and no attribute read here changes it, so the first
        // builder is always the six-string one.
        mGuitarType = 1;
        colors = new TunerGuitarBuilder.TunerGuitarColors();
        // Attributes are read by index position in the TunerGuitarView styleable, and each falls
        // back to a color resource when unset.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TunerGuitarView, defStyleAttr, 0);
        colors.setColorPoints(a.getColor(6,
                getResources().getColor(com.elvitro.fruitbox.R.color.color_tuner_guitar_point)));
        colors.setStateColorButtonDefault(a.getColor(0,
                getResources().getColor(com.elvitro.fruitbox.R.color.color_tuner_guitar_button_bg_default)));
        colors.setStateColorButtonSelect(a.getColor(1,
                getResources().getColor(com.elvitro.fruitbox.R.color.color_tuner_guitar_button_bg_selected)));
        colors.setStateColorButtonRight(a.getColor(2,
                getResources().getColor(com.elvitro.fruitbox.R.color.color_tuner_guitar_button_bg_right)));
        colors.setStateColorTextDefault(a.getColor(3,
                getResources().getColor(com.elvitro.fruitbox.R.color.color_tuner_guitar_button_text_default)));
        colors.setStateColorTextSelect(a.getColor(4,
                getResources().getColor(com.elvitro.fruitbox.R.color.color_tuner_guitar_button_text_selected)));
        colors.setStateColorTextRight(a.getColor(5,
                getResources().getColor(com.elvitro.fruitbox.R.color.color_tuner_guitar_button_text_right)));
        colors.setStateColorLineDefault(a.getColor(7,
                getResources().getColor(com.elvitro.fruitbox.R.color.color_tuner_guitar_string_default)));
        colors.setStateColorLineRight(a.getColor(8,
                getResources().getColor(com.elvitro.fruitbox.R.color.color_tuner_guitar_string_right)));

        // Before the first measure the size passed here is zero; onLayout builds the builder again
        // with the measured size.
        if (mGuitarType == 1) {
            mGuitar = new TunerGuitarNormalBuilder(getContext(), getMeasuredWidth(), getMeasuredHeight(), colors);
        } else if (mGuitarType == 2) {
            mGuitar = new TunerGuitarUkuleleBuilder(getContext(), getMeasuredWidth(), getMeasuredHeight(), colors);
        } else {
            mGuitar = null;
        }
    }


    public interface  OnStringSelectedChangedListener{
        void onStringSelected(int position, boolean isUserSelected, GuitarTunerUtils.GTS gts);
    }


    public void setOnStringSelectedChangedListener(OnStringSelectedChangedListener onStringSelectedChangedListener) {
        this.onStringSelectedChangedListener = onStringSelectedChangedListener;
    }

    private void setSelected(int position, boolean isFromClickBtns){
        if (isFromClickBtns) {
            // Sound plays only for taps. soundIds[position] picks that string's sample, played at
            // full volume on both channels with priority 1, no loop and normal rate.
            mGuitar.mSoundPool.play(mGuitar.soundIds[position], 1, 1, 1, 0, 1);
        }
        // The listener is told before the builder marks the string; invalidate then redraws with
        // the new selection.
        if(mGuitar != null && onStringSelectedChangedListener != null)
            onStringSelectedChangedListener.onStringSelected(position, isFromClickBtns, GuitarTunerUtils.getGTS(mGuitarType, position));
        mGuitar.setSelected(position);
        invalidate();
    }

    public void setSelected(int position){
        setSelected(position, false);
    }

    public void setGuitarType(int type){
        // Passing the current type is ignored and keeps the existing builder.
        if(mGuitarType != type){
            mGuitarType = type;

            if (mGuitarType == 1) {
                mGuitar = new TunerGuitarNormalBuilder(getContext(), getMeasuredWidth(), getMeasuredHeight(), colors);
            } else if (mGuitarType == 2) {
                mGuitar = new TunerGuitarUkuleleBuilder(getContext(), getMeasuredWidth(), getMeasuredHeight(), colors);
            } else {
                mGuitar = null;
            }
        }
    }

    /**
     * Index of the button the current press started on, or -1 before any press lands on a button.
     */
    private int touchIndex = -1;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mGuitar != null && mGuitar.guitarStringBtns != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    for (int i=0; i<mGuitar.guitarStringBtns.length; i++){
                        if (mGuitar.guitarStringBtns[i] != null) {
                            // The first button whose touch area holds the point wins; returning
                            // true claims the gesture so the matching ACTION_UP reaches this view.
                            if (mGuitar.guitarStringBtns[i].isInButtonTouchArea(event.getX(), event.getY())){
                                touchIndex = i;
                                return true;
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // A release counts as a tap only if it is still inside the button pressed
                    // down; releasing elsewhere resets touchIndex to -1, while a tap leaves it
                    // set.
                    if (touchIndex >= 0 && touchIndex < mGuitar.guitarStringBtns.length) {
                        if (mGuitar.guitarStringBtns[touchIndex].isInButtonTouchArea(event.getX(), event.getY())) {
                            setSelected(touchIndex, true);

                            return true;
                        }
                        touchIndex = -1;
                    }
                    break;
            }
        }

        // Moves, cancels and presses that miss every button fall through to the default View
        // handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mGuitar != null)
            mGuitar.draw(canvas);
    }

}
