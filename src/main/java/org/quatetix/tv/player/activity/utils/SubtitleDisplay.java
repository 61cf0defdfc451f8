/*
 * Shows the subtitle line for the current playback time on a VideoView, parsing SRT text only when
 * it is first needed. A subtitle already parsed goes straight to playText. One with text but no
 * parse is parsed and shown. One with neither triggers a download, which only stores and parses
 * the text, so the line first appears on a later call. A shared flag allows one download at a time
 * across all subtitles.
 */
package org.quatetix.tv.player.activity.utils;

import com.elvishew.xlog.XLog;

import java.util.concurrent.atomic.AtomicBoolean;

import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiHttps;
import org.quatetix.tv.player.model.data.Subtitle;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.SubRipText;
import org.quatetix.tv.support.utils.Trys;
import org.quatetix.tv.widget.media.VideoView;

public class SubtitleDisplay {
    /**
     * Set while a download is in flight; any other request meanwhile gets a null callback at once
     * and starts nothing.
     */
    private static final AtomicBoolean LOADING = new AtomicBoolean(false);

    /**
     * now is the playback time handed to SubRipText; a null offset counts as 0. Exceptions are
     * printed, not thrown to the caller.
     */
    public static void display(Subtitle subtitle, VideoView click, long now) {
        if (subtitle == null) {
            return;
        }
        try {
            if (subtitle.srt == null) {
                if (Strs.isNotBlank(subtitle.text)) {
                    subtitle.srt = new SubRipText(subtitle.text, subtitle.getOffset() == null ? 0 : subtitle.getOffset());
                    playText(click, subtitle.srt, now);
                } else {
                    getSubtitleText(ApiContext.getInstance().getSubtitleUrl(subtitle.getFname()), (text) -> {
                        // Blank downloaded text leaves srt null, so the next call tries the
                        // download again.
                        if (Strs.isNotBlank(text)) {
                            subtitle.text = text;
                            subtitle.srt = new SubRipText(text, subtitle.getOffset() == null ? 0 : subtitle.getOffset());
                        }
                    });
                }
            } else {
                playText(click, subtitle.srt, now);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First checks whether the last section still covers now, and sends its text only once by
     * setting its show flag, so repeated calls don't resend it. Otherwise it looks up the section
     * for this time: if one covers now it is sent, and if not the display is cleared with nulls.
     */
    private static void playText(VideoView click, SubRipText srt, long now) {
        SubRipText.Section section = srt.getLastSection();
        if (srt.isInDuration(section, now)) {// resume current position
            if (section != null && !section.isShow()) {
                section.setShow(true);
                click.setSrtText(1, section.getText(), section.getSubText());
            }
        } else {
            section = srt.nextByPosition(now);
            if (srt.isInDuration(section, now)) {// next section
                click.setSrtText(1, section.getText(), section.getSubText());
            } else {// empty
                click.setSrtText(1, null, null);
            }
        }
    }

    /**
     * compareAndSet lets only one caller claim the flag; the others get null immediately. A blank
     * url also gets null and releases the flag. After a download, the flag is released whatever
     * happened, but the callback runs only for non-blank text, so a failed download gets no
     * callback. An exception thrown while starting gets a null callback and releases the flag.
     */
    private static void getSubtitleText(String url, Callback<String> callback) {
        try {
            if (!LOADING.compareAndSet(false, true)) {
                Trys.run(callback, null);
            } else if (Strs.isBlank(url)) {
                Trys.run(callback, null);
                LOADING.set(false);
            } else {
                ApiHttps.getText(url, "download.srt", (text) -> {
                    try {
                        XLog.i("LoadSubRipTextByFileName: ok: %b(%d), msg: %s", text.ok(), text.getCode(), text.getMsg());
                        if (text.ok() && text.getData() instanceof String && Strs.isNotBlank(text.getData())) {
                            Trys.run(callback, (String) text.getData());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LOADING.set(false);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Trys.run(callback, null);
            LOADING.set(false);
        }
    }

}
