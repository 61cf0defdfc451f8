/*
 * Holds mutable playback state that PlayerController reads and writes across its callbacks;
 * resetErrors clears the retry counters and the prepare time but leaves the flags and
 * checkTrialEndPermissionsDoing as they are.
 */
package org.quatetix.tv.player.activity.support;

public class PlayerStatus {
    public boolean backPressed = false;

    public boolean send_new_play_source = false;
    public boolean is_new_play_source = false;

    public long lastSetDurationTimeMs = 0;
    public long prepared_time_millis = 0;
    public int playing_retry_errors = 0;

    public int checkTrialEndPermissionsDoing = 0;
    public int checkTrialEndGetStreamErrors = 0;
    public int checkTrialEndQryPaystsErrors = 0;

    public void resetErrors() {
        prepared_time_millis = 0;
        playing_retry_errors = 0;
        checkTrialEndGetStreamErrors = 0;
        checkTrialEndQryPaystsErrors = 0;
    }
}
