/*
 * Calls ApiGateway's asynchronous request API for each service against TestServer and checks that
 * the answers parse into the model types. request turns the callback into a blocking call by
 * polling an AtomicReference for up to 20 seconds. data also requires the Result to be ok. One
 * test installs a downloaded region file with DataDownloadChainManager, then makes the server
 * unreachable and queries stream lists that must come from that file. serverDown swaps the
 * tv.server property for the length of a block and sets it back in finally.
 */
package org.quatetix.tv.player.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.TVApplication;
import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.TestServer;
import org.quatetix.tv.player.api.cache.MenuCache;
import org.quatetix.tv.player.api.cache.StreamFileFormat;
import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.model.data.Admob;
import org.quatetix.tv.player.model.data.Country;
import org.quatetix.tv.player.model.data.I18n;
import org.quatetix.tv.player.model.data.Keyboard;
import org.quatetix.tv.player.model.data.Privacy;
import org.quatetix.tv.player.model.data.Region;
import org.quatetix.tv.player.model.data.Setting;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.data.Tag;
import org.quatetix.tv.player.model.data.Version;
import org.quatetix.tv.player.model.query.StreamQuery;
import org.quatetix.tv.player.utils.DataDownloadChainManager;
import org.quatetix.tv.support.enums.ErrorCode;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.type.Result;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class ApiGatewayTest {
    private final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /**
     * D is fixed by the caller's assignment, so a wrong D only shows as a ClassCastException where
     * the data is used.
     */
    private <D> Result<D> request(Service service, Map<String, String> params) {
        AtomicReference<Result<D>> answer = new AtomicReference<>();
        ApiGateway.getInstance().request(service, params, (Result<D> result) -> answer.set(result));
        // The service name in the message shows which call timed out.
        assertTrue(service + " answers", device.waitUntil(() -> answer.get() != null, 20000));
        return answer.get();
    }

    private <D> D data(Service service, Map<String, String> params) {
        Result<D> result = request(service, params);
        // The result's message goes into the failure text, so a server error shows in the test
        // output.
        assertTrue(service + ": " + result.getMsg(), result.ok());
        return result.getData();
    }

    @Test
    public void baseServicesReachTheServerThroughTheChainAndParseIntoTheModel() {
        List<I18n> i18n = data(Service.I18N, ApiParams.create_i18n_params());
        assertEquals("Loading...", i18n.get(0).getEn());
        Setting setting = data(Service.SETTING, ApiParams.create_setting_params());
        assertEquals(60, (int) setting.getAnonymous_dur_minutes());
        // MENU with null type and region returns an empty list. The menu names are checked through
        // MenuCache afterwards.
        assertTrue(((List<?>) data(Service.MENU, ApiParams.create_menu_params(null, null))).isEmpty());
        List<String> menus = new ArrayList<>();
        MenuCache.forEach(menu -> menus.add(menu.getEn_name()));
        assertEquals("News", menus.get(0));
        List<Region> regions = data(Service.REGIONS, ApiParams.create_regions_params());
        assertEquals("Sports Premium", regions.get(2).getEn_name());
        List<Version> versions = data(Service.VERSIONS, ApiParams.create_version_params(null, null));
        assertEquals("D20250601", versions.get(1).getName());
        List<Tag> tags = data(Service.TAGS, ApiParams.create_tags_params());
        assertEquals("Animation", tags.get(1).getEn_name());
        // COUNTRIES is sent with an empty parameter map.
        List<Country> countries = data(Service.COUNTRIES, new HashMap<>());
        assertEquals("GB", countries.get(1).getCode());
        List<Keyboard> keyboards = data(Service.KEYBOARDS, ApiParams.create_keyboard_params());
        assertEquals("ABC", keyboards.get(0).getLabel());
        List<Admob> ads = data(Service.ADS, ApiParams.create_ads_params());
        assertEquals("ca-app-pub-0000000000000000/0000000002", ads.get(1).getAd_unit_id());
        Privacy privacy = data(Service.PRIVACY, ApiParams.create_privacy_params("", ""));
        assertEquals("privacy.en.xml", privacy.getFileName());
        assertTrue(privacy.getFileContent().contains("Privacy Policy"));
        // The cast fixes D as Integer before the value is unboxed.
        assertEquals(0, (int) (Integer) data(Service.DISABLE, ApiParams.create_disable_params()));
    }

    @Test
    public void aDownloadedRegionFileInstallsAndServesPagedAndFilteredStreamListsLocally() {
        // Only the id is set, and 201 picks the region whose file is downloaded.
        Region global = new Region();
        global.setId(201);
        AtomicReference<StreamFileFormat> installed = new AtomicReference<>();
        // onSuccess receives the region and its installed file format. start runs asynchronously,
        // so the format is polled for below.
        new DataDownloadChainManager(Collections.singletonList(global))
                .onSuccess((region, format) -> installed.set(format))
                .start();
        assertTrue(device.waitUntil(() -> installed.get() != null, 20000));
        // Installing the file must record region 201 as the VOD data region in preferences.
        TVApplication.resetRegionAndDataFile(installed.get());
        assertEquals(201, (int) new TVPreferences(RuntimeEnvironment.getApplication()).getStreamDataRegionId(StreamType.VOD));

        // The menus for type 2 and region 201 are asked for while the server is still reachable.
        List<TabMenu> menus = data(Service.MENU, ApiParams.create_menu_params(2, 201));
        assertEquals("[Action, Comedy, Documentary]", names(menus, TabMenu::getEn_name));
        serverDown(() -> { // the stream lists come from the installed file
            // Base query: type 2, region 201, menu 21, twenty per page. Each variant starts from a
            // copy() of it.
            StreamQuery action = new StreamQuery().type(2).rgn_id(201).menu_id(21).pageSize(20);
            Page<Stream> third = data(Service.STREAM_LIST, ApiParams.create_stream_list_params(action.copy().pageNum(3)));
            // 56 matches at 20 per page give pages of 20, 20 and 16, so page 3 holds 16 and starts
            // at the 41st match, id 2041.
            assertEquals(56, (int) third.getTotal());
            assertEquals(16, third.getList().size());
            assertEquals(2041L, (long) third.getList().get(0).getId());
            Page<Stream> harbors = data(Service.STREAM_LIST, ApiParams.create_stream_list_params(action.copy().keywords("harbor")));
            assertEquals(8, (int) harbors.getTotal());
            // 'gh' matches names by their initials, since Golden Harbor and Golden Horizon both
            // start with G and H.
            Page<Stream> initials = data(Service.STREAM_LIST, ApiParams.create_stream_list_params(action.copy().keywords("gh")));
            assertEquals("[Golden Harbor, Golden Horizon]", names(initials.getList(), Stream::getName));
        });
    }

    private static <T> String names(List<T> list, Function<T, String> name) {
        // Maps each item to a string and uses List.toString, giving text such as "[Action, Comedy,
        // Documentary]".
        return list.stream().map(name).collect(Collectors.toList()).toString();
    }

    @Test
    public void aServerThatIsDownGivesANotOkResult() {
        serverDown(() -> {
            Result<Setting> result = request(Service.SETTING, ApiParams.create_setting_params());
            assertTrue(result.nok());
            // An unreachable server yields the code of FAILED_CONNECT_NETWORK.
            assertEquals(ErrorCode.FAILED_CONNECT_NETWORK.getCode(), result.getCode());
        });
    }

    private static void serverDown(Runnable run) {
        String server = System.getProperty("tv.server");
        // Without the finally, a failed assertion would leave later code on the unreachable
        // address.
        System.setProperty("tv.server", "http://127.0.0.1:9");
        try {
            run.run();
        } finally {
            System.setProperty("tv.server", server);
        }
    }
}
