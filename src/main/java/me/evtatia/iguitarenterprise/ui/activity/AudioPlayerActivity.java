/*
 * Takes an audio address from the intent built by newInstance, passes it to a MediaPlayer that
 * prepares in the background, and drives a play/pause label from the player's state. The button
 * stays disabled and the prepared flag stays false until the prepared callback, which also starts
 * playback, so taps and onPause reach the player only once it is ready. A failure while setting up
 * or while playing shows a centred tip and finishes the screen, and onDestroy releases the player.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import me.evtatia.iguitarenterprise.base.BaseActivity;
import me.evtatia.iguitarenterprise.util.ToastUtils;

/**
 * Plays the audio of a courseware topic. The screen is built in code: a play/pause button and a
 * close button. Playback starts once the audio is prepared and stops when the screen closes.
 */
public class AudioPlayerActivity extends BaseActivity {

    /**
     * Key under which newInstance stores the address and onCreate reads it back.
     */
    private static final String EXTRA_URL = "audio_url";

    private MediaPlayer mediaPlayer;
    private TextView btnPlay;
    private boolean prepared;

    public static Intent newInstance(Context context, String audioUrl) {
        Intent intent = new Intent(context, AudioPlayerActivity.class);
        intent.putExtra(EXTRA_URL, audioUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.BLACK);
        btnPlay = addButton(layout, "加载中...");
        // Kept disabled until onPrepared, because calling start on a player that is not yet
        // prepared throws IllegalStateException.
        btnPlay.setEnabled(false);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
                // Reads the state after the toggle, so after a pause the label becomes "播放" and
                // after a start it becomes "暂停".
                updatePlayButton();
            }
        });
        addButton(layout, "关闭").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(layout);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set only here; onPause checks it so it never touches a player that is not ready.
                prepared = true;
                btnPlay.setEnabled(true);
                mp.start();
                updatePlayButton();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After playback ends isPlaying is false, so the label returns to "播放", and the
                // next tap's start plays again from the beginning.
                updatePlayButton();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtils.showTip(AudioPlayerActivity.this, "音频播放失败");
                finish();
                // Returning true marks the error as handled, so the completion listener is not
                // called after it.
                return true;
            }
        });
        try {
            // If this throws, finish still leads to onDestroy, which releases the player created
            // above.
            mediaPlayer.setDataSource(getIntent().getStringExtra(EXTRA_URL));
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            ToastUtils.showTip(this, "音频播放失败");
            finish();
        }
    }

    private TextView addButton(LinearLayout layout, String text) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(20);
        button.setGravity(Gravity.CENTER);
        // Converts 16 dp to pixels; for example, density 2 gives 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        layout.addView(button);
        return button;
    }

    private void updatePlayButton() {
        btnPlay.setText(mediaPlayer.isPlaying() ? "暂停" : "播放");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses when the screen leaves the foreground; nothing resumes playback in onResume, so
        // the user taps play again.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            updatePlayButton();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the player's resources; no call may reach it after this.
        mediaPlayer.release();
        super.onDestroy();
    }
}
