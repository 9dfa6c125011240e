/*
 * A badge that shows a looping upload animation and a pending-upload count. When the count changes
 * to zero, outside state-only mode, an ObjectAnimator shrinks the uploading layout from full size
 * to nothing over two seconds, driving the "scale" property through getScale and setScale. A
 * non-zero count, or state-only mode, cancels the shrink and restores full size. setCount is the
 * entry point and compares each count with the previous one.
 */
package me.evtatia.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitro.fruitbox.R;

import me.evtatia.iguitarenterprise.util.StringUtils;

public class UploadingStateView extends FrameLayout {
    private View lyUploading;
    private ImageView ivUploading;
    private TextView tvCount;
    /**
     * The latest count passed to setCount; oldCount holds the one before it, so a repeated value
     * can be ignored.
     */
    private int newCount = 0;
    private int oldCount = 0;

    /**
     * Current scale of lyUploading, read and written by the animator through getScale and
     * setScale.
     */
    private float scale = 1.0f;

    public UploadingStateView(Context context) {
        this(context, null);
    }

    public UploadingStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadingStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_uploading, this, true);
        lyUploading = findViewById(R.id.lyUploading);
        ivUploading = findViewById(R.id.ivUploading);
        tvCount = findViewById(R.id.tvCount);
        initLoadingAnim();
        initObjectAnimator();
    }

    private void initLoadingAnim() {
        // The drawable in the layout must be an AnimationDrawable for this cast to succeed.
        // setOneShot(false) makes it loop.
        AnimationDrawable animationDrawable = (AnimationDrawable) ivUploading.getDrawable();
        animationDrawable.start();
        animationDrawable.setOneShot(false);
    }

    private ObjectAnimator animator;

    private void initObjectAnimator() {
        animator = new ObjectAnimator();
        animator.setTarget(this);
        // The name "scale" must keep matching getScale and setScale, which the animator finds by
        // reflection.
        animator.setPropertyName("scale");
        animator.setDuration(2000);
        animator.addListener(new Animator.AnimatorListener() {
            // onAnimationEnd also fires after a cancel. This flag stops that call from collapsing
            // the badge to 0 after a cancel has restored it to 1.
            boolean isCancle;
            @Override
            public void onAnimationStart(Animator animation) {
                isCancle=false;
                setScale(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(!isCancle){
                    // Only a run that finishes naturally leaves the badge at scale 0, which hides
                    // it.
                    setScale(0.0f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isCancle=true;
                setScale(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        lyUploading.setScaleX(scale);
        lyUploading.setScaleY(scale);
        invalidate();
    }


    /**
     *
     * @param count             上传中的数量
     * @param justShowState     是否只显示状态
     */
    public void setCount(int count,boolean justShowState) {
        // For example, setCount(3, false) then setCount(0, false) gives old 3 and new 0, which
        // starts the shrink. Calling setCount(0, false) again gives old equal to new, so nothing
        // happens.
        oldCount = newCount;
        newCount = count;
        tvCount.setText(StringUtils.getString(newCount));
        // A zero count hides only the number text; lyUploading is shrunk by the animator, not
        // hidden here.
        tvCount.setVisibility(newCount > 0 ? VISIBLE : GONE);
        if (justShowState) {
            // In state-only mode the badge is always shown at full size, whatever the count.
            animator.cancel();
            setScale(1.0f);
        }else if (oldCount != newCount) {
            onCountChanged();
        }
    }

    /**
     * Acts on newCount only, so a direct call repeats the decision for the current count.
     */
    public void onCountChanged() {
        if (newCount > 0) {
            animator.cancel();
            setScale(1.0f);
        } else {
            // A shrink that is already running is left alone rather than restarted.
            if (!animator.isRunning()) {
                animator.setFloatValues(1.0f,0.0f);
                animator.start();
            }
        }
    }

}
