/*
 * Checks how the DAO's play-log query sorts, pages and filters. Five logs go in with mixed mtimes
 * and types, and each getPlaylogList call reads one params map that keeps its keys from one query
 * to the next.
 */
package org.quatetix.tv.database;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.database.entity.Playlog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoServiceTest {

    /**
     * Reduces logs to their ids so the order can be compared as one list.
     */
    private static List<Long> ids(List<Playlog> logs) {
        List<Long> ids = new ArrayList<>();
        for (Playlog log : logs) ids.add(log.getId());
        return ids;
    }

    @Test
    public void historyIsOrderedBySortAndPaged() {
        DaoService dao = DaoService.getInstance(RuntimeEnvironment.getApplication());
        for (long id = 1; id <= 5; id++) {
            Playlog log = new Playlog();
            log.setId(id);
            log.setName("stream " + id);
            log.setType(id == 3 ? 1 : 2);
            // Spreads mtimes out of id order: ids 1 to 5 get 1001, 2002, 3, 1004, 2005, so
            // obyMtime 2 (descending) gives 5, 2, 4, 1, 3.
            log.setMtime(1000 * (id % 3) + id);
            dao.addPlaylog(log);
        }
        Map<String, String> params = new HashMap<>();
        params.put("obyMtime", "2");
        assertEquals(List.of(5L, 2L, 4L, 1L, 3L), ids(dao.getPlaylogList(params)));

        params.put("pageSize", "2");
        params.put("pageNum", "2");
        assertEquals(List.of(4L, 1L), ids(dao.getPlaylogList(params)));

        // pageSize 2 stays from the step before; ascending without type 1 (id 3) gives 1, 4, 2, 5,
        // and page one is 1, 4.
        params.put("obyMtime", "1");
        params.put("typeNE", "1");
        params.put("pageNum", "1");
        assertEquals(List.of(1L, 4L), ids(dao.getPlaylogList(params)));
    }
}
