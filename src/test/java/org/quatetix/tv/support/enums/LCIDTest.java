/*
 * Checks LCID.getByName: a short name such as chs or Nor, or the whole constant name, matches in
 * any case, while a bare number, an unknown word or null gives null.
 */
package org.quatetix.tv.support.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LCIDTest {
    @Test
    public void findsByAbbreviationOrWholeNameIgnoringCase() {
        assertEquals(LCID.CHS_0804, LCID.getByName("chs"));
        assertEquals("zh", LCID.getByName("CHS_0804").getLanguage());
        assertEquals("nb", LCID.getByName("Nor").getLanguage());
        assertNull(LCID.getByName("0804"));
        assertNull(LCID.getByName("xyz"));
        assertNull(LCID.getByName(null));
    }
}
