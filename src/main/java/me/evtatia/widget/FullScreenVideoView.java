package me.evtatia.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 全屏视频控件. The controller's fullscreen button reports to a context that implements
 * ToggleFullScreenImpl.
 */
public class FullScreenVideoView extends CustomVideoView {

    public interface ToggleFullScreenImpl {
        /**
         * position is the playback position in milliseconds at the tap, so playback can resume
         * there.
         */
        void onToggleFullScreen(boolean isFullScreen, int position);
    }

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
