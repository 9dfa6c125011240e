// Stand-in for the ViewAnimator library's AnimationListener: the start and stop callbacks of one animation step.
package com.github.florent37.viewanimator;

public class AnimationListener {

    public interface Start {
        void onStart();
    }

    public interface Stop {
        void onStop();
    }
}
