/*
 * Checks Line.isExpired against an epoch-second expiry: a new Line counts as expired, an expiry an
 * hour ahead does not, and one a second past does.
 */
package org.quatetix.tv.player.model.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LineTest {
    @Test
    public void expiresWhenNoDayIsLeft() {
        Line line = new Line();
        assertTrue(line.isExpired());
        long now = System.currentTimeMillis() / 1000;
        line.setExp_sects((int) (now + 3600));
        assertFalse(line.isExpired());
        line.setExp_sects((int) (now - 1));
        assertTrue(line.isExpired());
    }
}
