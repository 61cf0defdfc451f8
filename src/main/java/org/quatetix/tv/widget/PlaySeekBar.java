/*
 * A focusable seek bar driven by left and right keys that the host forwards to onKeyPressed and
 * onKeyUnpressed. Holding a key enters tracking mode, reports a start to the caller's listener,
 * and then moves progress in steps that grow with each repeat. Key release reports the stop and
 * resets the step counter. The caller's listener is wrapped by an internal listener that logs and
 * forwards the framework's own callbacks, while the key path calls the caller's listener directly.
 */
package org.quatetix.tv.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.elvishew.xlog.XLog;

import org.quatetix.tv.player.utils.EventKeys;

public class PlaySeekBar extends AppCompatSeekBar {
    private static final String TAG = "【PlaySeekBar】";

    /**
     * True from the first accepted key-down of a hold until its key-up, and mirrored into the
     * view's selected state.
     */
    private boolean isTracking = false;
    /**
     * Number of steps taken in the current hold, used as the index into SECONDS and reset to 0
     * whenever tracking starts or stops.
     */
    private int frequency = 0;
    /**
     * Step sizes, multiplied by 1000, for each repeat: 3 for the first three steps, then four of
     * 5, five of 10 and six of 15, and 30 from the nineteenth step on.
     */
    private static int[] SECONDS = {3, 3, 3, 5, 5, 5, 5, 10, 10, 10, 10, 10, 15, 15, 15, 15, 15, 15, 30};
    /**
     * The caller's listener, called both by the internal forwarder and by the key handling below.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;

    public PlaySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaySeekBar(Context context) {
        this(context, null);
    }

    public PlaySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setFocusedByDefault(false);
        }
        // Step for the framework's own key handling, separate from the SECONDS steps applied in
        // onKeyPressed.
        setKeyProgressIncrement(10);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // Installs the internal forwarder while no caller listener is stored; a null argument
        // leaves any stored listener in place, so passing null cannot clear it.
        if (onSeekBarChangeListener == null)
            super.setOnSeekBarChangeListener(new OnPlaySeekBarChangeListenerInternal());
        if (listener != null) {
            this.onSeekBarChangeListener = listener;
        }
    }

    @Override
    public void setMax(int max) {
        // A zero or negative max is ignored and the previous max stays.
        if (max > 0)
            super.setMax(max);
    }

    @Override
    public void setProgress(int progress) {
        // Negative values are dropped, not clamped to 0, while values above max are clamped. For
        // example, at progress 2000 a step of -3000 leaves progress at 2000.
        if (progress >= 0)
            super.setProgress(Math.min(progress, getMax()));
    }

    public boolean isTracking() {
        return isTracking;
    }

    private void setTrackingStatus(boolean tracking) {
        isTracking = tracking;
        // Resetting frequency here means every new hold starts again at the smallest step.
        setSelected(isTracking);
        frequency = 0;
    }

    public boolean onKeyPressed(KeyEvent event) {
        if (EventKeys.isLeftOrRight(event) && event.getAction() == KeyEvent.ACTION_DOWN && isFocused()) {
            // A plain first key-down is consumed but moves nothing; movement starts once the event
            // reports a long press and then continues on every repeat while tracking.
            if (isTracking() || event.isLongPress()) {
                if (!isTracking()) {
                    setTrackingStatus(true);
                    if (onSeekBarChangeListener != null) {
                        onSeekBarChangeListener.onStartTrackingTouch(this);
                    }
                }
                // Step size grows the longer the key is held
                int second = frequency >= SECONDS.length ? SECONDS[SECONDS.length - 1] : SECONDS[frequency];
                // Example: on the fifth step frequency is 4, so second is 5 and progress moves by
                // 5000.
                int progress = getProgress();
                if (EventKeys.isLeft(event.getKeyCode()))
                    progress -= second * 1000;
                else
                    progress += second * 1000;
                // Goes through the overridden setProgress, so the result is clamped at max and a
                // negative result is dropped.
                setProgress(progress);
                frequency++;
            }
            // Every focused left or right key-down is consumed, even one that does not move the
            // bar.
            return true;
        }
        return false;
    }

    public boolean onKeyUnpressed(KeyEvent event) {
        if (EventKeys.isLeftOrRight(event) && event.getAction() == KeyEvent.ACTION_UP && isFocused()) {
            XLog.d("%s SeekBar onKeyUnpressed: max: %d, progress: %d", TAG, getMax(), getProgress());
            // The framework's own key-up handling runs before the stop is reported.
            super.onKeyUp(event.getKeyCode(), event);
            if (isTracking()) {
                if (onSeekBarChangeListener != null) {
                    onSeekBarChangeListener.onStopTrackingTouch(this);
                }
                setTrackingStatus(false);
            }
        } else {
            // Any event that is not a focused left or right key-up, a key-down included, ends
            // tracking silently: the listener gets no stop call, and frequency resets.
            setTrackingStatus(false);
        }
        // Always false, so the host keeps handling the key-up itself.
        return false;
    }

    /**
     * Logs and forwards the framework's callbacks to the caller's listener; only changes marked
     * fromUser are logged.
     */
    private class OnPlaySeekBarChangeListenerInternal implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                XLog.d("%s SeekBar onProgressChanged(fromUser): max: %d, progress: %d", TAG, seekBar.getMax(), seekBar.getProgress());
            }
            if (onSeekBarChangeListener != null) {
                onSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            XLog.d("%s SeekBar onStartTrackingTouch: max: %d, progress: %d", TAG, seekBar.getMax(), seekBar.getProgress());
            if (onSeekBarChangeListener != null) {
                onSeekBarChangeListener.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            XLog.d("%s SeekBar onStopTrackingTouch: max: %d, progress: %d", TAG, seekBar.getMax(), seekBar.getProgress());
            if (onSeekBarChangeListener != null) {
                onSeekBarChangeListener.onStopTrackingTouch(seekBar);
            }
        }
    }

    /**
     * Gives empty defaults for two callbacks, so implementers must write only onStopTrackingTouch.
     */
    public interface OnSeekBarChangeDefaultListener extends SeekBar.OnSeekBarChangeListener {

        @Override
        default void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        default void onStartTrackingTouch(SeekBar seekBar) {

        }

    }

}
