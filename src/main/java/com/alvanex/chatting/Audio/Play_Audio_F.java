/*
 * Plays one audio file inside a fragment. onCreateView prepares a MediaPlayer synchronously from
 * the "path" argument and starts playback at once. A main-thread Runnable reposts itself every 500
 * ms to move the seek bar. The player, the Runnable and the views are shared by the click, seek
 * and completion listeners, and a null mediaPlayer means preparation failed or the view is gone.
 * onDestroyView stops the updates and releases the player.
 */
package com.alvanex.chatting.Audio;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alvanex.R;

/**
 * Plays the audio file given in the "path" argument, with play/pause and a seek bar. Close pops
 * the back stack entry the chat screens add it with.
 */
public class Play_Audio_F extends Fragment {

    /**
     * Null after a failed prepare or after onDestroyView; every listener checks it before use.
     */
    private MediaPlayer mediaPlayer;
    private ImageView imgPlayPause;
    private SeekBar seekBar;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reposting itself keeps the loop running until removeCallbacks is called or the player
     * becomes null.
     */
    private final Runnable updateSeekBar = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, 500);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_audio, container, false);
        imgPlayPause = view.findViewById(R.id.imgPlayPause);
        seekBar = view.findViewById(R.id.seekBarAudio);
        String path = getArguments() != null ? getArguments().getString("path") : null;

        mediaPlayer = new MediaPlayer();
        // Any exception while setting the source or preparing ends in the catch below, which
        // leaves the controls inert.
        try {
            mediaPlayer.setDataSource(path);
            // prepare blocks until the file is ready, so the duration is known before it sets the
            // seek bar's maximum.
            mediaPlayer.prepare();
            // The bar works in milliseconds, the same unit as getCurrentPosition and seekTo.
            seekBar.setMax(mediaPlayer.getDuration());
            // At the end the loop stops and the bar rewinds to 0. The player is not reset, so
            // pressing play starts again from the beginning.
            mediaPlayer.setOnCompletionListener(mp -> {
                handler.removeCallbacks(updateSeekBar);
                seekBar.setProgress(0);
                imgPlayPause.setImageResource(android.R.drawable.ic_media_play);
            });
            play();
        } catch (Exception e) {
            Log.e("Play_Audio_F ", "cannot play " + path + " " + e.getMessage());
            Toast.makeText(getContext(), "Cannot play this audio", Toast.LENGTH_SHORT).show();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        imgPlayPause.setOnClickListener(v -> {
            if (mediaPlayer == null) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                handler.removeCallbacks(updateSeekBar);
                imgPlayPause.setImageResource(android.R.drawable.ic_media_play);
            } else {
                play();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser keeps the Runnable's own setProgress calls from seeking the player.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        view.findViewById(R.id.imgClose).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        return view;
    }

    private void play() {
        mediaPlayer.start();
        imgPlayPause.setImageResource(android.R.drawable.ic_media_pause);
        // post runs the first bar update right away instead of after 500 ms.
        handler.post(updateSeekBar);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The updates are removed before release so the Runnable never reads a released player.
        handler.removeCallbacks(updateSeekBar);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
