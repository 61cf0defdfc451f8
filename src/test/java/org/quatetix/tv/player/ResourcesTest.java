/*
 * Checks under Robolectric that the app runs with its own package name and that R.string.app_name
 * resolves to the app's resource text.
 */
package org.quatetix.tv.player;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appResourcesAreLinkedIntoR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("org.quatetix.tv.player", context.getPackageName());
        assertEquals("TV Player", context.getString(R.string.app_name));
    }
}
