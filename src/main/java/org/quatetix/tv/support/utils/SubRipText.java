/*
 * Parses SubRip subtitle text into Section records, using a cursor that only moves forward through
 * one string. The cursor (lastPosition) starts past any byte-order mark. hasNext skips blank lines
 * and tests for a line of digits, and next reads the number, time and text lines there and moves
 * the cursor past them. nextByPosition uses the same pair to find the block for a playback time.
 * The static helpers convert between "HH:MM:SS,mmm" strings and milliseconds and strip style tags
 * from text.
 */
package org.quatetix.tv.support.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SubRipText {

    /**
     * One parsed subtitle block; its start and end times are in milliseconds with the delay offset
     * already added.
     */
    public static class Section {
        private Integer seq;

        private Long startMs;

        private Long endMs;

        private String text;

        /**
         * Holds only the second text line, or null for a one-line block; any third or later line
         * is read past but not kept.
         */
        private String subText;

        /**
         * Index of the line break that ends the block's last text line; next resumes reading from
         * here.
         */
        private int endPosition;

        /**
         * The parser never sets this, so it stays false unless a caller sets it.
         */
        private boolean show;

        public Integer getSeq() {
            return seq;
        }

        public void setSeq(Integer seq) {
            this.seq = seq;
        }

        public Long getStartMs() {
            return startMs;
        }

        public void setStartMs(Long startMs) {
            this.startMs = startMs;
        }

        public Long getEndMs() {
            return endMs;
        }

        public void setEndMs(Long endMs) {
            this.endMs = endMs;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getSubText() {
            return subText;
        }

        public void setSubText(String subText) {
            this.subText = subText;
        }

        public int getEndPosition() {
            return endPosition;
        }

        public void setEndPosition(int endPosition) {
            this.endPosition = endPosition;
        }

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }
    }

    private static final String TIME_DIVIDER = "-->";

    private String textString;
    /**
     * Index of the next character to read, shared by hasNext, next and reset.
     */
    private int lastPosition = 0;
    /**
     * The section most recently returned by next, reused by nextByPosition; it is null before the
     * first next and after reset.
     */
    private Section lastSection;

    /**
     * Added to every parsed start and end time; a negative value shifts the subtitles earlier.
     */
    private int delayOffsetMs;

    public SubRipText(String subRipString, int delayOffsetMs){
        this.textString = subRipString;
        this.delayOffsetMs = delayOffsetMs;
        // A leading U+FEFF byte-order mark is a single char, so starting at 1 skips it; null or
        // empty text starts at 0.
        this.lastPosition = isBOMStart(textString) ? 1 : 0;
    }

    public SubRipText(String s){
        this(s, 0);
    }

    private boolean isBOMStart(String s) {
        // Null or empty input compares a space instead, so it never counts as starting with the
        // mark.
        return (s != null && !s.isEmpty() ? s.charAt(0) : ' ') == '\uFEFF';
    }

    /**
     * Reads every block in order; a malformed block throws, and then no list is returned.
     */
    public static List<Section> parse(String s) {
        // 2000 is only an initial capacity, not a limit.
        List<Section> sections = new ArrayList<>(2000);

        SubRipText ps = new SubRipText(s);

        while (ps.hasNext()) {
            sections.add(ps.next());
        }

        return sections;
    }

    /**
     * This is the only way to search backwards, because nextByPosition only moves forward.
     */
    public void reset() {
        this.lastPosition = isBOMStart(textString) ? 1 : 0;
        this.lastSection = null;
    }

    public Section getLastSection() {
        return this.lastSection;
    }

    /**
     * Not a pure query: it moves the cursor past line breaks before testing, so each call
     * consumes any blank separator lines. Call it exactly once before each next().
     */
    public boolean hasNext() {
        // Skipping every break here lets any number of blank lines separate blocks, including the
        // break that next leaves after a block.
        int _lastPosition = this.lastPosition;
        this.lastPosition += getLineBreakCharsAt(this.textString, _lastPosition);
        while (getLineBreakCharsAt(this.textString, this.lastPosition) > 0) {
            this.lastPosition += getLineBreakCharsAt(this.textString, this.lastPosition);
        }

        return isSeqLine(this.textString, this.lastPosition);
    }

    /**
     * Call this only after hasNext returned true; readSection throws if the cursor is at a line
     * end or past the text.
     */
    public Section next() {
        Section section = readSection(this.textString, this.lastPosition);
        this.lastSection = section;
        // Steps over exactly one line break; any further blank lines are left for hasNext.
        this.lastPosition = nextLineStartPosition(this.textString, section.getEndPosition());

        return section;
    }

    /**
     * Returns the block containing positionMs or, if none does, the next one starting after it, so
     * callers should check isInDuration before showing it. With blocks 1000-2000 and 3000-4000:
     * 1500 gives the first, 2500 reads on and gives the second, and 5000 reads to the end and
     * gives null.
     */
    public Section nextByPosition(long positionMs) {
        if(this.lastSection != null) {
            // A time inside or before the current block returns it without parsing, even when the
            // time lies well before it.
            if(positionMs <= this.lastSection.getStartMs() || isInDuration(this.lastSection, positionMs)) {
                return this.lastSection;
            }
        }

        while (hasNext()) {
            Section section = next();

            if(positionMs <= section.getStartMs()) {
                return section;
            } else if(isInDuration(section, positionMs)) {
                return section;
            }
        }

        return null;
    }

    public boolean isInDuration(Section section, long positionMs) {
        // Both ends are inclusive, so a time equal to endMs still matches.
        return section != null && section.startMs != null && section.endMs != null && section.startMs <= positionMs && positionMs <= section.endMs;
    }

    /**
     * Every line read here must end with "\n" or "\r\n"; a last line with no trailing break makes
     * readLineEndPosition throw IllegalArgumentException.
     */
    private Section readSection(String s, int sIndex) {
        if(isLineEnd(s, sIndex)) {
            throw new IllegalArgumentException("字幕已读取完毕");
        }

        Section section = new Section();

        // 1. 读取序号，到行尾
        int sequenceLineEndIndex = readLineEndPosition(s, sIndex, "读取序号失败");
        String sequence = s.substring(sIndex, sequenceLineEndIndex);
        section.setSeq(Integer.parseInt(sequence));

        // 2. 读取时间段
        int timeLineStartIndex = sequenceLineEndIndex + getLineBreakCharsAt(s, sequenceLineEndIndex);
        int timeLineEndIndex = readLineEndPosition(s, timeLineStartIndex, "读取时间段失败");
        String timeline = s.substring(timeLineStartIndex, timeLineEndIndex);

        int dividerIndex = timeline.indexOf(TIME_DIVIDER);
        if(dividerIndex != -1) {
            // Each side of the arrow is trimmed, so spacing around it does not matter.
            String startTime = timeline.substring(0, dividerIndex).trim();
            section.setStartMs(this.delayOffsetMs + toTimeMillisByHHmmSS(startTime));

            String endTime = timeline.substring(dividerIndex + TIME_DIVIDER.length()).trim();
            section.setEndMs(this.delayOffsetMs + toTimeMillisByHHmmSS(endTime));
        } else {
            throw new IllegalArgumentException("时间段未发现起止分隔符");
        }

        // 3. 读取文本
        int sectionTextStartIndex = nextLineStartPosition(s, timeLineEndIndex);
        int sectionTextEndIndex = readLineEndPosition(s, sectionTextStartIndex, "读取字幕文本失败");
        String sectionText = s.substring(sectionTextStartIndex, sectionTextEndIndex);
        section.setText(sectionText);

        // Reads further lines until a blank line or the end of the text; each one moves
        // sectionTextEndIndex so the cursor lands after the whole block.
        int subTextLineStartIndex = nextLineStartPosition(s, sectionTextEndIndex);
        while (subTextLineStartIndex < s.length() && !isLineEnd(s, subTextLineStartIndex)) {
            int subTextLineEndIndex = readLineEndPosition(s, subTextLineStartIndex, "读取子字幕文本失败");
            if(section.getSubText() == null) {
                section.setSubText(s.substring(subTextLineStartIndex, subTextLineEndIndex));
            }

            subTextLineStartIndex = nextLineStartPosition(s, subTextLineEndIndex);
            sectionTextEndIndex = subTextLineEndIndex;
        }

        // 4. 归位
        section.setEndPosition(sectionTextEndIndex);
        return section;
    }

    private static boolean isLineEnd(String s, int position) {
        // Treats the end of the string as a line end, which ends the loops of the readers.
        return position >= s.length() || getLineBreakCharsAt(s, position) > 0;
    }

    private static int nextLineStartPosition(String s, int position) {
        return position + getLineBreakCharsAt(s, position);
    }

    // Only "\n" and "\r\n" count as line breaks; a lone '\r' does not
    private static int getLineBreakCharsAt(String s, int position) {
        if (s.length() > position && s.charAt(position) == '\n')
            return 1;

        if (s.length() > position && s.charAt(position) == '\r')
            if (s.length() > position + 1 && s.charAt(position + 1) == '\n')
                return 2;

        return 0;
    }

    /**
     * True when the first non-digit from position is a line break, and false when the digits run
     * to the end of the string. After hasNext has skipped breaks, this means a line of one or more
     * digits: "12\r\n" passes, but "12 \n" and "1a" do not.
     */
    private static boolean isSeqLine(String s, int position) {
        while (position < s.length()) {
            char c = s.charAt(position++);
            if ('0' <= c && c <= '9') {
                continue;
            } else {
                return isLineEnd(s, position - 1);
            }
        }

        return false;
    }

    /**
     * Returns the index of the first break at or after position, and throws with errorMsg if the
     * string ends first.
     */
    private static int readLineEndPosition(String s, int position, String errorMsg) {
        while (position < s.length()) {
            if (isLineEnd(s, position))
                return position;

            position++;
        }

        throw new IllegalArgumentException(errorMsg);
    }

    /**
     * Compares number and times only; the text is ignored.
     */
    private boolean isSame(Section s1, Section s2) {
        return s1 != null && s2 != null
                && isEqualsWithNulls(s1.seq, s2.seq)
                && isEqualsWithNulls(s1.startMs, s2.startMs)
                && isEqualsWithNulls(s1.endMs, s2.endMs);
    }

    /**
     * Pads to two digits: 5 gives "05", 12 gives "12".
     */
    private static String zero_0(long n) {
        return (n <= 9) ? "0" + n : Long.toString(n);
    }

    /**
     * Pads to three digits: 7 gives "007", 45 gives "045".
     */
    private static String zero_00(long n) {
        return (n <= 9) ? "00" + n : ((n <= 99) ? "0" + n : Long.toString(n));
    }

    private boolean isEqualsWithNulls(Integer p1, Integer p2) {
        return p1 == null && p2 == null || p1.equals(p2);
    }

    private boolean isEqualsWithNulls(Long p1, Long p2) {
        return p1 == null && p2 == null || p1.equals(p2);
    }

    /**
     * Reads fixed offsets: hours 0-2, minutes 3-5, seconds 6-8, milliseconds 9-12. The separator
     * chars are not checked, so "," and "." both work. For example, "01:02:03,456" gives 3600000 +
     * 120000 + 3000 + 456 = 3723456.
     */
    public static long toTimeMillisByHHmmSS(String time) {
        long result = (long)Integer.parseInt(time.substring(0, 2)) * 3600 * 1000
                    + (long)Integer.parseInt(time.substring(3, 5)) * 60 * 1000
                    + (long)Integer.parseInt(time.substring(6, 8)) * 1000;

        // A time with no milliseconds part, such as "01:02:03", counts it as zero.
        if(time.length() < 12) {
            return result;
        }

        return result + Integer.parseInt(time.substring(9, 12));
    }

    public static String toHHmmSS(long timeMillis) {
        return toHHmmSS(timeMillis, false);
    }

    /**
     * Splits by division and subtraction: 3723456 gives hour 1 (leaving 123456), minute 2 (leaving
     * 3456), second 3 and ms 456, so "01:02:03.456" with isMs. Hours above 99 print with more
     * digits.
     */
    public static String toHHmmSS(long timeMillis, boolean isMs) {
        long hour = timeMillis / (60 * 60 * 1000);
        timeMillis = timeMillis - hour * 60 * 60 * 1000;
        long minute = timeMillis / (60 * 1000);
        timeMillis = timeMillis - minute * 60 * 1000;
        long second = timeMillis / 1000;
        long ms = timeMillis - second * 1000;

        if(isMs) {
            return String.format("%s:%s:%s.%s", zero_0(hour),zero_0(minute), zero_0(second), zero_00(ms));
        } else {
            return String.format("%s:%s:%s", zero_0(hour), zero_0(minute), zero_0(second));
        }
    }

    /**
     * A null string gives -1.
     */
    public static int findCharIndex(String s, char cs, int start) {
        int len = s == null ? 0 : s.length();
        for (int k = start; k < len; k++) {
            if(cs == s.charAt(k)) {
                return k;
            }
        }

        return -1;
    }

    /**
     * Removes the first "<...>" span and then scans again from the start: "<i>Hi</i>" becomes
     * "Hi</i>" and then "Hi". A '<' with no later '>' ends the loop and is kept. Returns def for
     * null or empty input, or when nothing but tags was left.
     */
    public static String trimSrtStyleTag(String text, String def) {
        if(text == null || text.isEmpty()) {
            return def;
        }

        try {
            int labelStart1 = text.indexOf('<');
            while(labelStart1 != -1) {
                //<i>xxx</i>
                int labelEnd1 = findCharIndex(text, '>', labelStart1 + 1);
                if(labelEnd1 == -1) {
                    break;
                }

                if(labelStart1 == 0) {
                    text = text.substring(labelEnd1 + 1);
                } else {
                    text = text.substring(0, labelStart1) + text.substring(labelEnd1 + 1);
                }

                labelStart1 = text.indexOf('<');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (text == null || text.isEmpty()) ? def : text;
    }

    /**
     * Reads a whole file, decodes it as UTF-8 and prints each block with its times formatted in
     * milliseconds.
     */
    public static void main(String[] args) {
        try (FileInputStream in = new FileInputStream(new File("C:\\Users\\user\\Desktop\\tv-player-2023\\Top Gun- Maverick.srt"))) {
            byte[] bs = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while(true) {
                int len = in.read(bs);
                if(len == -1) {
                    break;
                }
                baos.write(bs, 0, len);
            }

            String s = new String(baos.toByteArray(), StandardCharsets.UTF_8);
            SubRipText ps = new SubRipText(s);

            while (ps.hasNext()) {
                SubRipText.Section section = ps.next();

                System.out.println(String.format("seq: %d, %s --> %s, text: %s, subText: %s", section.getSeq(), toHHmmSS(section.getStartMs(), true), toHHmmSS(section.getEndMs(), true), section.getText(), section.getSubText()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
