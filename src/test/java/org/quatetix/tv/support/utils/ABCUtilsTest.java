/*
 * Checks that ABCUtils.toAbc turns text into upper-case Latin letters without accents, drops
 * punctuation and collapses spaces, and that this lets Condition.containsKeywords find an accented
 * name by its initials.
 */
package org.quatetix.tv.support.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.quatetix.tv.player.utils.Condition;

public class ABCUtilsTest {
    @Test
    public void givesUpperLatinLettersWithoutAccents() {
        // The buffer starts with leftover text, yet no result contains it: toAbc empties it before
        // use.
        StringBuilder buf = new StringBuilder("left over");
        assertEquals("AMELIE LE FABULEUX 2", ABCUtils.toAbc("Amélie: le  fabuleux (2)", buf));
        assertEquals("", ABCUtils.toAbc(null, buf));
        assertEquals("CAFE", ABCUtils.toAbc("  café!", buf));
    }

    @Test
    public void makesAccentedNamesFoundByInitialLetters() {
        String name = "Éclair de Génie";
        assertFalse(Condition.containsKeywords("EDG", name, true));
        assertTrue(Condition.containsKeywords("EDG", ABCUtils.toAbc(name, new StringBuilder()), true));
    }
}
