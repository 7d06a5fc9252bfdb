package com.draletia.ditel.RecordUtilis;

import android.content.Context;
import android.media.MediaRecorder;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.draletia.ditel.R;

import java.io.File;
import java.io.IOException;

/**
 * Hold-to-record button. Pressing it starts recording to a new file; releasing it stops the
 * recording and reports its length in seconds and its file path to the listener. Sliding the
 * finger off the button and releasing there cancels the recording and deletes the file.
 */
public class AudioRecordButton extends AppCompatButton {

    private static final String TAG = AudioRecordButton.class.getSimpleName();

    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;

    /**
     * How far above or below the button the finger may move before a release cancels.
     */
    private static final int DISTANCE_Y_CANCEL = 50;

    private int mCurrentState = STATE_NORMAL;
    /**
     * The text the button is given in its layout, shown whenever it is not recording.
     */
    private CharSequence mNormalText;
    private boolean hasRecordPermission = false;

    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartTime;

    private AudioFinishRecorderListener mListener;

    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String filePath);
    }

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNormalText = getText();
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    /**
     * Without the permission a press does nothing.
     */
    public void setHasRecordPermission(boolean hasRecordPermission) {
        this.hasRecordPermission = hasRecordPermission;
    }

    /**
     * Whole seconds recorded so far, or 0 when no recording is running.
     */
    public int getCurrentTime() {
        if (mRecorder == null) {
            return 0;
        }
        return (int) ((System.currentTimeMillis() - mStartTime) / 1000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (hasRecordPermission && startRecording()) {
                    changeState(STATE_RECORDING);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mRecorder != null) {
                    changeState(wantToCancel(x, y) ? STATE_WANT_TO_CANCEL : STATE_RECORDING);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mRecorder != null) {
                    float seconds = (System.currentTimeMillis() - mStartTime) / 1000f;
                    boolean saved = stopRecording();
                    if (mCurrentState == STATE_RECORDING && saved) {
                        if (mListener != null) {
                            mListener.onFinished(seconds, mFile.getAbsolutePath());
                        }
                    } else {
                        mFile.delete();
                    }
                }
                performClick();
                changeState(STATE_NORMAL);
                break;

            case MotionEvent.ACTION_CANCEL:
                if (mRecorder != null) {
                    stopRecording();
                    mFile.delete();
                }
                changeState(STATE_NORMAL);
                break;
        }
        return true;
    }

    private boolean wantToCancel(int x, int y) {
        return x < 0 || x > getWidth() || y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL;
    }

    private void changeState(int state) {
        mCurrentState = state;
        switch (state) {
            case STATE_NORMAL:
                setText(mNormalText);
                break;
            case STATE_RECORDING:
                setText(R.string.record_button_recording);
                break;
            case STATE_WANT_TO_CANCEL:
                setText(R.string.record_button_want_cancel);
                break;
        }
    }

    /**
     * Starts an AAC recording into a new .m4a file in the app's external files folder, or in its
     * cache folder when there is no external storage.
     */
    private boolean startRecording() {
        File dir = getContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = getContext().getCacheDir();
        }
        dir.mkdirs();
        mFile = new File(dir, System.currentTimeMillis() + ".m4a");

        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRecording", e);
            mRecorder.release();
            mRecorder = null;
            return false;
        }
        mStartTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Stops and frees the recorder. Returns false when the recorder had nothing to save, as
     * happens when it is stopped right after starting.
     */
    private boolean stopRecording() {
        boolean saved = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopRecording", e);
            saved = false;
        }
        mRecorder.release();
        mRecorder = null;
        return saved;
    }
}
