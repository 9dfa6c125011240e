package me.evtatia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * VideoView driven by a VideoControllerView, with an optional fixed size (setDimen).
 */
public class CustomVideoView extends VideoView {

    private VideoControllerView mController;
    private int mFixedWidth, mFixedHeight;

    public CustomVideoView(Context context) {
        this(context, null);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The controller is laid over this view's parent, so the view must already be in a layout.
     */
    public void setMediaController(VideoControllerView controller) {
        mController = controller;
        // The parent is null until the view is added, and the cast needs a ViewGroup parent.
        controller.attach(this, (ViewGroup) getParent());
    }

    /**
     * Shows the controller when hidden, hides it when shown.
     */
    public void updateMediaController() {
        // Before setMediaController is called, taps do nothing.
        if (mController == null) {
            return;
        }
        if (mController.isShowing()) {
            mController.hide();
        } else {
            mController.show();
        }
    }

    /**
     * Fixes the view size in pixels, e.g. 1x1 to hide the picture of an audio file.
     */
    public void setDimen(int width, int height) {
        mFixedWidth = width;
        mFixedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes must be positive, so setDimen(0, 0) returns to normal measuring. A fixed size
        // ignores the parent's measure specs.
        if (mFixedWidth > 0 && mFixedHeight > 0) {
            setMeasuredDimension(mFixedWidth, mFixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
