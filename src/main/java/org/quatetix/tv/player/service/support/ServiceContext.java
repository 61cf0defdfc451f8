/*
 * Gives version services TV preferences and an Android context to work with.
 */
package org.quatetix.tv.player.service.support;

import android.content.Context;

import org.quatetix.tv.TVPreferences;

public interface ServiceContext {
    TVPreferences getTvPreferences();

    Context getContext();
}
