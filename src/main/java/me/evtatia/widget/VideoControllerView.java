/*
 * Lays a control bar over the video's container and drives a MediaPlayerControl. show() makes the
 * bar and any registered extra views visible, starts a progress refresh loop and schedules hide
 * after TIMEOUT; hide() cancels both. The seek bar runs from 0 to 1000 as thousandths of the
 * duration. While the user drags, refresh and auto-hide are stopped; releasing the bar calls
 * show(), which starts them again. Button clicks either toggle play/pause or go to the host
 * context's fullscreen callback.
 */
package me.evtatia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 视频控制器: a bar at the bottom of the video with play/pause, position, seek bar, duration, download
 * and fullscreen buttons. It hides itself (and the other control views) a few seconds after show().
 */
public class VideoControllerView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Milliseconds before the bar auto-hides; every show() starts the count again.
     */
    private static final int TIMEOUT = 3000;

    /**
     * Notified only when play or pause is triggered through this bar's button.
     */
    public interface playStatusChange {
        void onPause();

        void onPlay();
    }

    private MediaController.MediaPlayerControl mPlayer;
    private playStatusChange mStatusChange;
    private final List<View> mOtherControlViews = new ArrayList<>();
    private final ImageButton mPauseButton;
    private final ImageButton mFullscreenButton;
    private final SeekBar mProgress;
    private final TextView mCurrentTime;
    private final TextView mEndTime;
    private final TextView mDownloadButton;
    /**
     * Set only by show() and hide(); isShowing reads this flag.
     */
    private boolean mShowing;
    /**
     * True while the user holds the seek thumb, so automatic updates don't move it under the
     * finger.
     */
    private boolean mDragging;
    /**
     * Flipped on each handled fullscreen click and passed to the host; nothing else changes it.
     */
    private boolean mFullScreen;

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (mShowing && !mDragging) {
                // Waits until the next whole second of playback, so the time label ticks on the
                // second. For example, at 2350 ms it waits 650 ms. The loop ends once the bar is
                // hidden or a drag begins.
                postDelayed(this, 1000 - (pos % 1000));
            }
        }
    };

    public VideoControllerView(Context context) {
        this(context, null);
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        mPauseButton = newButton(context, android.R.drawable.ic_media_play);
        mCurrentTime = newText(context);
        mProgress = new SeekBar(context);
        // A maximum of 1000 makes progress mean thousandths of the duration, whatever the video's
        // length.
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(this);
        mEndTime = newText(context);
        mDownloadButton = newText(context);
        mDownloadButton.setText("下载");
        mFullscreenButton = newButton(context, android.R.drawable.ic_menu_zoom);
        bar.addView(mPauseButton);
        bar.addView(mCurrentTime);
        // Zero width with weight 1 lets the seek bar take all the space the fixed-size items
        // leave.
        bar.addView(mProgress, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mEndTime);
        bar.addView(mDownloadButton);
        bar.addView(mFullscreenButton);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Starts hidden until show() is called.
        setVisibility(GONE);
    }

    private ImageButton newButton(Context context, int icon) {
        ImageButton button = new ImageButton(context);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setImageResource(icon);
        button.setOnClickListener(this);
        return button;
    }

    private TextView newText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        return text;
    }

    /**
     * Called by CustomVideoView: the controller covers the anchor, its bar along the bottom.
     */
    void attach(MediaController.MediaPlayerControl player, ViewGroup anchor) {
        mPlayer = player;
        // A view can have only one parent, and addView throws if it already has one, so the bar is
        // detached first.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        anchor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setFullscreenButtonVisibility(boolean visible) {
        mFullscreenButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setShowDownload(boolean show) {
        mDownloadButton.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * A downloaded video cannot be downloaded again, so its button is disabled.
     */
    public void setDownloadState(boolean downloading, boolean downloaded) {
        mDownloadButton.setText(downloaded ? "已下载" : downloading ? "下载中" : "下载");
        mDownloadButton.setEnabled(!downloaded);
    }

    public void setDownloadListener(View.OnClickListener listener) {
        mDownloadButton.setOnClickListener(listener);
    }

    /**
     * The view is shown and hidden together with the controller.
     */
    public void addOtherControlView(View view) {
        mOtherControlViews.add(view);
    }

    public void setStatusChange(playStatusChange statusChange) {
        mStatusChange = statusChange;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        mShowing = true;
        setVisibility(VISIBLE);
        for (View view : mOtherControlViews) {
            view.setVisibility(VISIBLE);
        }
        // Pending runs are cancelled first, so repeated show() calls don't stack refresh loops and
        // the hide timer restarts from now.
        removeCallbacks(mShowProgress);
        removeCallbacks(mFadeOut);
        post(mShowProgress);
        postDelayed(mFadeOut, TIMEOUT);
    }

    public void hide() {
        mShowing = false;
        setVisibility(GONE);
        for (View view : mOtherControlViews) {
            view.setVisibility(GONE);
        }
        removeCallbacks(mShowProgress);
        removeCallbacks(mFadeOut);
    }

    private int setProgress() {
        // With no player there is nothing to read. While dragging, the bar keeps the user's thumb
        // position.
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // A duration of 0 or less, not known yet, leaves the bar as it was and avoids dividing by
        // zero.
        if (duration > 0) {
            // The long multiply avoids int overflow on long videos. For example, position 90000 of
            // 360000 ms gives 250.
            mProgress.setProgress((int) (1000L * position / duration));
        }
        // The buffer percentage, 0 to 100, is scaled to the 0 to 1000 range, so 45% gives 450.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mCurrentTime.setText(stringForTime(position));
        mEndTime.setText(stringForTime(duration));
        updatePausePlay();
        return position;
    }

    private void updatePausePlay() {
        mPauseButton.setImageResource(mPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private static String stringForTime(int timeMs) {
        // Negative times show as 00:00. For example, 3725000 ms gives 1:02:05, and 65000 ms gives
        // 01:05.
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    @Override
    public void onClick(View v) {
        // Until attach has supplied a player, clicks do nothing.
        if (mPlayer == null) {
            return;
        }
        if (v == mPauseButton) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                if (mStatusChange != null) mStatusChange.onPause();
            } else {
                mPlayer.start();
                if (mStatusChange != null) mStatusChange.onPlay();
            }
            updatePausePlay();
            // show() also restarts the hide timer, so the bar stays up after a tap.
            show();
        } else if (v == mFullscreenButton && getContext() instanceof FullScreenVideoView.ToggleFullScreenImpl) {
            mFullScreen = !mFullScreen;
            ((FullScreenVideoView.ToggleFullScreenImpl) getContext()).onToggleFullScreen(mFullScreen, mPlayer.getCurrentPosition());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Both the refresh loop and auto-hide stop, so the bar stays visible for the whole drag.
        mDragging = true;
        removeCallbacks(mShowProgress);
        removeCallbacks(mFadeOut);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by setProgress itself are ignored; only a user drag seeks.
        if (!fromUser || mPlayer == null) {
            return;
        }
        // Maps the thumb back to milliseconds using long arithmetic. For example, 250 on a 360000
        // ms video seeks to 90000.
        int position = (int) ((long) mPlayer.getDuration() * progress / 1000);
        mPlayer.seekTo(position);
        // Only the current-time label is updated here, because setProgress is paused during the
        // drag.
        mCurrentTime.setText(stringForTime(position));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mDragging = false;
        // show() starts the progress loop again and a fresh hide timer.
        show();
    }
}
