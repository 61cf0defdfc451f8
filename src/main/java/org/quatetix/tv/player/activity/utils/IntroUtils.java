/*
 * Converts a bit mask of tag selections into the localized names of the matching tags from the API
 * context's tag list.
 */
package org.quatetix.tv.player.activity.utils;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.model.data.Tag;
import org.quatetix.tv.support.utils.I18nSelector;
import org.quatetix.tv.support.utils.Strs;

public class IntroUtils {

    /**
     * Keeps tags whose type equals typeCode and that isInBits reports as set in bits, in tag-list
     * order. Names are chosen for the current language and blank ones are dropped; a zero mask or
     * a missing tag list gives an empty list.
     */
    public static List<String> buildGenresTags(int typeCode, long bits) {
        List<String> list = new ArrayList<>();
        List<Tag> tags = ApiContext.getInstance().getTags();
        if (bits != 0 && tags != null && !tags.isEmpty()) {
            final String key = ApiContext.getLanguage();
            for (int i = 0; i < tags.size(); ++i) {
                Tag tag = tags.get(i);
                if (tag == null || tag.getType() == null || tag.getType() != typeCode) {
                    continue;
                }
                if (tag.isInBits(bits)) {
                    String name = I18nSelector.bestForce(tag.getMulti_names(), key);
                    if (Strs.isNotBlank(name)) {
                        list.add(name);
                    }
                }
            }
        }
        return list;
    }
}
