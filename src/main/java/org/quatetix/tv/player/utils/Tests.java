/*
 * Builds placeholder regions, region options, seasons and episodes, and opens an ExtendDialog of
 * kind 2 after a delay. Every generator returns new lists except setSeasonAndEpisodes and
 * testSupport, which change the passed objects in place.
 */
package org.quatetix.tv.player.utils;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.tv.player.activity.support.TVCompatActivity;
import org.quatetix.tv.player.dialog.ExtendDialog;
import org.quatetix.tv.player.dialog.param.ExtendParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.model.data.Episode;
import org.quatetix.tv.player.model.data.Intro;
import org.quatetix.tv.player.model.data.Region;
import org.quatetix.tv.player.model.data.Season;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Option;
import org.quatetix.tv.support.utils.Lists;

public class Tests {

    public static String TAG = "【Test】";

    public static void openDialog(TVCompatActivity context) {
        show(context, new ExtendDialog(context, (ExtendParam) new ExtendParam().kind(2)));
    }

    private static void show(TVCompatActivity context, AbstractDialog dialog) {
        // Waits 1000 ms through MessageHandler.delay, then hands context.show a lambda that calls
        // onUserInfoChanged.
        MessageHandler.delay(1000, () -> context.show(dialog, () -> context.onUserInfoChanged()));
    }

    public static List<Region> createRegions(int count) {
        List<Region> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            Region region = new Region();
            // Names are built from the 1-based index.
            region.setZh_name("第" + (i + 1) + "地区");
            list.add(region);
        }
        return list;
    }

    public static List<Option<Region>> toRegionOptions(List<Region> regions) {
        // A null input gives an empty list with capacity 10. Only the name is copied into each
        // Option.
        List<Option<Region>> options = new ArrayList<>(regions == null ? 10 : regions.size());
        int count = regions == null ? 0 : regions.size();
        for (int i = 0; i < count; i++) {
            Region region = regions.get(i);
            Option option = new Option();
            option.name = region.getZh_name();
            options.add(option);
        }

        return options;
    }

    /**
     * Only series streams are changed: an Intro is created if missing, and seasons are padded up
     * to 20. Existing seasons stay, so 3 existing seasons gain seasons 4 to 20, each with 20
     * episodes.
     */
    public static void setSeasonAndEpisodes(Stream stream) {
        if (StreamType.SERIES.isCode(stream.getType())) {
            if (stream.getIntro() == null) stream.setIntro(new Intro());

            List<Season> root = stream.getIntro().getSeasons();
            if (root == null) root = new ArrayList<>();

            for (int i = root.size(), n = 20; i < n; ) {
                // The prefix increment makes the new season number 1-based and one past the
                // current count.
                List<Episode> episodes = createEpisodeList(++i);
                root.add(new Season("第" + i, i, episodes));
            }

            stream.getIntro().setSeasons(root);
        }
    }

    /**
     * Makes 20 episodes numbered 1 to 20, each tagged with seasonNum.
     */
    private static List<Episode> createEpisodeList(int seasonNum) {
        List<Episode> episodes = new ArrayList<>();
        for (int i = episodes.size(), n = 20; i < n; i ++) {
            Episode episode = new Episode();
            episode.setNum(i + 1);
            episode.setSeason_num(seasonNum);
            episodes.add(episode);
        }

        return episodes;
    }

    /**
     * A null intro, an empty season list or a null episode list leaves everything unchanged.
     */
    public static void testSupport(Intro intro) {
        if (intro != null && !Lists.isEmpty(intro.getSeasons())) {
            List<Episode> data = ((Season) intro.getSeasons().get(0)).getEpisodes();
            if (data == null) return;
            // Appends 20 episodes to the first season's episode list, if it has one, numbered after
            // the current size: 5 existing episodes gives 6 to 25.
            for (int i = Lists.size(data) + 1, n = i + 20; i < n; i++) {
                data.add(new Episode(i));
            }
        }
    }

}
