/*
 * Records a voice clip, uploads it to Cloudinary and posts it as an "Audio" message in a Firebase
 * chat. A caller starts with Runbeep("start"), which plays a beep and shows "00:00"; the beep's
 * completion starts recording, and a 30 second countdown starts 700 ms after the call.
 * stopRecording (or the countdown ending) finalizes the file, plays a stop beep and uploads it,
 * while stop_timer discards the clip. The shared fields handler, runnable, timer and mRecorder
 * carry this state between calls.
 */
package com.alvanex.chatting.Audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.alvanex.R;
import com.alvanex.chatting.ChatModel;
import com.alvanex.chatting.ChatNormalActivity;
import com.alvanex.chatting.ChatProposalActivity;
import com.alvanex.chatting.InboxModel;
import com.alvanex.utils.CommonClass;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class SendAudio {

    /**
     * Static, so it is shared by every instance; each constructor sets it to the same cache-dir
     * path, so each recording overwrites the last one, and UploadAudio reads the file back from
     * here.
     */
    private static String mFileName = null;

    /**
     * Non-null only between startRecording and a stop; stop paths treat null as having nothing to
     * finalize, upload or release.
     */
    private MediaRecorder mRecorder = null;
    private Context context;

    private EditText message_field;
    private String proposalId,senderid,receiverid;
    private String serviceName;

    public SendAudio(Context context, EditText message_field, String proposalId, String senderid, String receiverid, String serviceName) {
        this.context = context;
        this.message_field = message_field;
        this.proposalId = proposalId;
        this.senderid = senderid;
        this.receiverid = receiverid;
        this.serviceName = serviceName;
        mFileName = context.getExternalCacheDir().getAbsolutePath();
        mFileName += "/audiorecordtest.mp3";

    }

    /**
     * Releases any leftover recorder first, then configures in the order MediaRecorder requires:
     * source, format, file, encoder, prepare, start. A failed prepare is only logged, and the
     * exception start() then throws is swallowed by the outer catch.
     */
    private void startRecording() {
        try {
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
            }
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (mRecorder != null) {
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            }
            if (mRecorder != null) {
                mRecorder.setOutputFile(mFileName);
            }
            if (mRecorder != null) {
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            try {
                if (mRecorder != null) {
                    mRecorder.prepare();
                }
            } catch (IOException e) {
                Log.e("resp", "prepare() failed");
            }
            if (mRecorder != null) {
                mRecorder.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Upload path: clears the pending countdown start and the running countdown, then finalizes,
     * beeps and uploads, but only when a recorder exists.
     */
    public void stopRecording() {
        try {
            stop_timer_without_recoder();
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
                Runbeep("stop");
                UploadAudio();

            }
        } catch (Exception e) {
            // stop() throws when no audio was recorded yet: release the recorder and send nothing
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            Toast.makeText(context, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }


    Handler handler;
    Runnable runnable;

    /**
     * With "start" it also shows "00:00" and schedules the countdown; any other type only plays
     * the beep. The handler is replaced on every call.
     */
    public void Runbeep(String type) {
        handler = new Handler();


        if (type.equals("start")) {
            message_field.setText("00:00");
            // runnable also acts as a flag: the stop methods set it to null, which both removes
            // the posted countdown and keeps the completion listener below from starting a
            // recording.
            runnable = () -> start_timer();
            handler.postDelayed(runnable, 700);
        }

        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.sound);
        mediaPlayer.setVolume(100, 100);
        mediaPlayer.start();

        // recording starts only once the start beep has finished playing, unless the clip was
        // stopped or discarded meanwhile
        mediaPlayer.setOnCompletionListener(mp -> {
            mediaPlayer.release();
            if (type.equals("start") && runnable != null) {
                startRecording();
            }

        });
    }


    /**
     * Uploads the file at mFileName with resource_type "auto" and, on success, writes the message;
     * nothing is retried here apart from what the library does.
     */
    private void UploadAudio() {

        Log.e("akash ", "file path " + mFileName);
        MediaManager.get().upload(mFileName)
                .option("resource_type", "auto")
                .callback(new UploadCallback() {
                    @Override
                    public void onStart(String requestId) {
                    }

                    @Override
                    public void onProgress(String requestId, long bytes, long totalBytes) {
                        // Fraction uploaded, only logged; e.g. 512 of 2048 bytes gives 0.25.
                        double progress = (double) bytes / totalBytes;
                        Log.e("akash ", "progress video " + progress);
                    }

                    @Override
                    public void onSuccess(String requestId, Map resultData) {


                        // String.valueOf turns a missing "url" entry into the text "null".
                        String audioUri = String.valueOf(resultData.get("url"));
                        Log.e("akash ", "sucess " + audioUri);


                        // The message key is a push key from chatRef, and it is used as the child
                        // key in both chat trees.
                        String mesgId = CommonClass.chatRef.push().getKey();
                        String sendAtChat = String.valueOf(System.currentTimeMillis());

                        ChatModel model = new ChatModel(
                                mesgId,
                                null,
                                audioUri,
                                senderid,
                                receiverid,
                                "Audio",
                                sendAtChat);

                        // The inbox preview gets a fixed string resource, not the audio URL.
                        InboxModel inboxModel = new InboxModel(context.getString(R.string.audioMesg), sendAtChat, serviceName);

                        // The host activity chooses the tree; with any other context the file is
                        // uploaded but no message or inbox entry is written.
                        if (context instanceof ChatProposalActivity) {
                            CommonClass.chatRef.child(proposalId).child(mesgId).setValue(model);
                            ((ChatProposalActivity) context).addInbox(inboxModel);
                        } else if (context instanceof ChatNormalActivity) {
                            CommonClass.chatNormalRef.child(proposalId).child(mesgId).setValue(model);
                            ((ChatNormalActivity) context).addInbox(inboxModel);
                        }


                    }

                    @Override
                    public void onError(String requestId, ErrorInfo error) {
                        Log.e("akash ", "error video " + error.getCode());
                        Toast.makeText(context, "Error " + error.getCode(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onReschedule(String requestId, ErrorInfo error) {
                        Toast.makeText(context, error.getDescription(), Toast.LENGTH_SHORT).show();
                    }
                })
                .dispatch();
    }


    CountDownTimer timer;

    /**
     * Counts down 30 s in 1 s ticks while showing elapsed time; onFinish stops and uploads, so a
     * clip ends about 30 s after the countdown starts.
     */
    private void start_timer() {
        timer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // E.g. millisUntilFinished 27500 gives (30000 - 27500) / 1000 = 2, shown as
                // "00:02"; minutes stay 0 within 30 s.
                int elapsedSeconds = (int) ((30000 - millisUntilFinished) / 1000);
                int minutes = elapsedSeconds / 60;
                int seconds = elapsedSeconds % 60;
                String time = String.format(Locale.getDefault(), "%02d:%02d",
                        minutes, seconds);

                message_field.setText(time);


            }

            @Override
            public void onFinish() {
                stopRecording();
                message_field.setText(null);
            }
        };
        timer.start();
    }

    /**
     * Discard path: stops and releases the recorder without uploading, cancels the pending start
     * and the countdown, and clears the field.
     */
    public void stop_timer() {
        try {
            if (mRecorder != null) {
                try {
                    mRecorder.stop();
                } catch (RuntimeException e) {
                    // stopped right after start, with no audio yet: the clip is discarded anyway
                }
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
            }


            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }
            message_field.setText(null);

            if (timer != null) {
                timer.cancel();
                message_field.setText(null);
            }
        } catch (Exception e) {
            Log.e("akash ", "stop timer exception ");
        }

    }

    /**
     * The same timer cleanup without touching the recorder; stopRecording calls it first so the
     * countdown cannot fire stopRecording again.
     */
    private void stop_timer_without_recoder() {

        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
        message_field.setText(null);
        if (timer != null) {
            timer.cancel();
            message_field.setText(null);
        }
    }

}
