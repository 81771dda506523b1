// Stand-in for audiosensei (com.rygelouv.audiosensei, not served): plays a file path or URL with MediaPlayer
// (layout audio_player_view); the play button toggles play/pause, the chronometer counts the time played and
// the status text tells the state.
package com.rygelouv.audiosensei.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralterio.vuuptdriver.R;

public class AudioSenseiPlayerView extends RelativeLayout {
    private final View playerRootView;
    private final ImageButton playButton;
    private final PausableChronometer chronometer;
    private final TextView statusTextView;
    private String audioTarget;
    private MediaPlayer player;

    public AudioSenseiPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerRootView = LayoutInflater.from(context).inflate(R.layout.audio_player_view, this, false);
        addView(playerRootView);
        playButton = playerRootView.findViewById(R.id.playerPlayButton);
        chronometer = playerRootView.findViewById(R.id.playerChronometer);
        statusTextView = playerRootView.findViewById(R.id.playerStatusTextView);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public View getPlayerRootView() {
        return playerRootView;
    }

    public void setAudioTarget(String audioTarget) {
        if (audioTarget != null && audioTarget.equals(this.audioTarget)) return;
        release();
        this.audioTarget = audioTarget;
    }

    private void toggle() {
        if (player == null) {
            play();
        } else if (player.isPlaying()) {
            player.pause();
            chronometer.pause();
            show(R.string.audio_player_paused, android.R.drawable.ic_media_play);
        } else {
            player.start();
            chronometer.resume();
            show(R.string.audio_player_playing, android.R.drawable.ic_media_pause);
        }
    }

    private void play() {
        player = new MediaPlayer();
        AudioSenseiListObserver.getInstance().add(this);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                chronometer.reset();
                chronometer.resume();
                show(R.string.audio_player_playing, android.R.drawable.ic_media_pause);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                statusTextView.setText(R.string.audio_player_error);
                return true;
            }
        });
        try {
            player.setDataSource(audioTarget);
            player.prepareAsync();
            statusTextView.setText(R.string.audio_player_loading);
        } catch (Exception e) {
            release();
            statusTextView.setText(R.string.audio_player_error);
        }
    }

    void release() {
        if (player != null) {
            player.release();
            player = null;
            AudioSenseiListObserver.getInstance().remove(this);
        }
        chronometer.reset();
        show(R.string.audio_player_ready, android.R.drawable.ic_media_play);
    }

    private void show(int status, int icon) {
        statusTextView.setText(status);
        playButton.setImageResource(icon);
    }
}
