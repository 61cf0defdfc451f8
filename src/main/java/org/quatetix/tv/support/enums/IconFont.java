package org.quatetix.tv.support.enums;

/**
 * The enum Icon font.
 */
public enum IconFont {
    /**
     * A Private Use Area code point; it shows only in a font that maps it.
     */
    WHATS_APP("\ue76e")
    ;

    private String font;

    IconFont(String font) {
        this.font = font;
    }

    /**
     * Gets font.
     *
     * @return the font
     */
    public String getFont() {
        return font;
    }
}
