/*
 * Classifies Android key codes into the groups the player reacts to: back, enter, arrow
 * navigation, delete, home, shift and volume. Each KeyEvent overload returns false for a null
 * event and otherwise tests the event's key code. isNav is built from the four single-direction
 * checks through isLeftOrRight and isDownOrUp.
 */
package org.quatetix.tv.player.utils;

import android.view.KeyEvent;

public class EventKeys {

    public static boolean isBack(KeyEvent event) {
        return event != null && isBack(event.getKeyCode());
    }

    public static boolean isEnter(KeyEvent event) {
        return event != null && isEnter(event.getKeyCode());
    }

    public static boolean isDownOrUp(int keyCode) {
        return isDown(keyCode) || isUp(keyCode);
    }

    public static boolean isDownOrUp(KeyEvent event) {
        return event != null && isDownOrUp(event.getKeyCode());
    }

    public static boolean isLeftOrRight(int keyCode) {
        return isLeft(keyCode) || isRight(keyCode);
    }

    public static boolean isLeftOrRight(KeyEvent event) {
        return event != null && isLeftOrRight(event.getKeyCode());
    }

    public static boolean isNav(int keyCode) {
        return isLeftOrRight(keyCode) || isDownOrUp(keyCode);
    }

    public static boolean isNav(KeyEvent event) {
        return event != null && isNav(event.getKeyCode());
    }

    /**
     * Escape counts as back too, so a hardware keyboard can leave a screen like the remote's back
     * key.
     */
    public static boolean isBack(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE;
    }

    public static boolean isDelete(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DEL;
    }

    public static boolean isDown(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
    }

    /**
     * Both Enter and the D-pad centre key count as confirm.
     */
    public static boolean isEnter(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
    }

    public static boolean isHome(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_HOME;
    }

    public static boolean isLeft(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
    }

    public static boolean isRight(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    public static boolean isShift(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT;
    }

    public static boolean isUp(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP;
    }

    public static boolean isVolumeDown(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
    }

    public static boolean isVolumeMute(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
    }

    public static boolean isVolumeUp(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP;
    }

    /**
     * Returns defValue only for a non-null arrow-key event and null otherwise, which lets the
     * caller use the result directly as an optional value.
     */
    public static<T> T ifNav(KeyEvent event, T defValue) {
        return event == null || !isNav(event.getKeyCode()) ? null : defValue;
    }
}
