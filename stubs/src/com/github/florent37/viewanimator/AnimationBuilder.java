// Stand-in for the ViewAnimator library's AnimationBuilder: one step of a chain; the named property animations
// of its views run together as ObjectAnimators, with the step's duration, interpolator, repeat and listeners.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnimationBuilder {

    private final ViewAnimator viewAnimator;
    private final View[] views;
    private final Map<String, float[]> properties = new LinkedHashMap<>();
    private long duration = 300;
    private TimeInterpolator interpolator;
    private int repeatCount;
    private int repeatMode = ValueAnimator.RESTART;
    private AnimationListener.Start startListener;
    private AnimationListener.Stop stopListener;

    AnimationBuilder(ViewAnimator viewAnimator, View... views) {
        this.viewAnimator = viewAnimator;
        this.views = views;
    }

    /**
     * A property named twice in one step runs through both in turn: fadeIn().fadeOut() goes 0 -> 1 -> 0.
     */
    private AnimationBuilder property(String name, float... values) {
        // Unlike the library, where each call adds its own ObjectAnimators that start together,
        // this stub appends the new values to the earlier ones under the same name. It leaves out
        // the first new value when it equals the last old one.
        float[] old = properties.get(name);
        if (old != null) {
            int from = old[old.length - 1] == values[0] ? 1 : 0;
            float[] joined = Arrays.copyOf(old, old.length + values.length - from);
            System.arraycopy(values, from, joined, old.length, values.length - from);
            values = joined;
        }
        properties.put(name, values);
        return this;
    }

    public AnimationBuilder fadeIn() {
        return property("alpha", 0f, 1f);
    }

    public AnimationBuilder fadeOut() {
        return property("alpha", 1f, 0f);
    }

    public AnimationBuilder scale(float... values) {
        property("scaleX", values);
        return property("scaleY", values);
    }

    public AnimationBuilder rotationY(float... values) {
        return property("rotationY", values);
    }

    public AnimationBuilder translationX(float... values) {
        return property("translationX", values);
    }

    /**
     * Comes in from its own width to the left, moving right, while fading in.
     */
    public AnimationBuilder slideRight() {
        translationX(-views[0].getWidth(), 0f);
        return fadeIn();
    }

    public AnimationBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimationBuilder accelerate() {
        interpolator = new AccelerateInterpolator();
        return this;
    }

    public AnimationBuilder descelerate() {
        interpolator = new DecelerateInterpolator();
        return this;
    }

    public AnimationBuilder repeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public AnimationBuilder repeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public AnimationBuilder onStart(AnimationListener.Start startListener) {
        this.startListener = startListener;
        return this;
    }

    public AnimationBuilder onStop(AnimationListener.Stop stopListener) {
        this.stopListener = stopListener;
        return this;
    }

    public AnimationBuilder thenAnimate(View... views) {
        return viewAnimator.addStep(views);
    }

    public ViewAnimator start() {
        return viewAnimator.start();
    }

    Animator build() {
        List<Animator> animators = new ArrayList<>();
        for (View view : views) {
            for (Map.Entry<String, float[]> property : properties.entrySet()) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, property.getKey(), property.getValue());
                animator.setRepeatCount(repeatCount);
                animator.setRepeatMode(repeatMode);
                animators.add(animator);
            }
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        if (interpolator != null) {
            set.setInterpolator(interpolator);
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startListener != null) {
                    startListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopListener != null) {
                    stopListener.onStop();
                }
            }
        });
        return set;
    }
}
