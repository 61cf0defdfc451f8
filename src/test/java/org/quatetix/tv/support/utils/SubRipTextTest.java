/*
 * Parses SubRip subtitles with SubRipText and looks up the section showing at a playback position,
 * shifted by a delay.
 */
package org.quatetix.tv.support.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

public class SubRipTextTest {
    /**
     * Starts with a byte-order mark and mixes CRLF and LF line endings; the second section has two
     * text lines.
     */
    private static final String SRT = "\uFEFF1\r\n00:00:01,000 --> 00:00:02,500\r\nHello\r\n\r\n"
            + "2\n00:00:04,000 --> 00:00:05,000\nSecond\nline two\n\n";

    @Test
    public void parsesSectionsWithTimesAndText() {
        List<SubRipText.Section> sections = SubRipText.parse(SRT);
        assertEquals(2, sections.size());
        assertEquals(Long.valueOf(1000), sections.get(0).getStartMs());
        assertEquals(Long.valueOf(2500), sections.get(0).getEndMs());
        assertEquals("Hello", sections.get(0).getText());
        assertEquals(Integer.valueOf(2), sections.get(1).getSeq());
    }

    @Test
    public void findsTheSectionShowingAtAPositionWithDelay() {
        // A 500 ms delay moves every section later. The first starts at 1500 and the second spans
        // 4500 to 5500, so 4600 finds the second section, 5600 lies outside it and 6000 finds
        // nothing.
        SubRipText srt = new SubRipText(SRT, 500);
        assertEquals(Long.valueOf(1500), srt.nextByPosition(0).getStartMs());
        SubRipText.Section second = srt.nextByPosition(4600);
        assertEquals(Integer.valueOf(2), second.getSeq());
        assertFalse(srt.isInDuration(second, 5600));
        assertNull(srt.nextByPosition(6000));
    }
}
