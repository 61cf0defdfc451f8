/*
 * Requests one page of streams through WindowContext and keeps it, along with a cursor, for
 * position lookups. A successful response replaces the list, resets the cursor to 0 and records
 * the page number, page size and total, then runs the optional completion. A failed response
 * leaves earlier data untouched and skips the completion. Lookups return null outside the list.
 */
package org.quatetix.tv.player.utils;

import com.elvishew.xlog.XLog;

import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.support.type.Page;

public class StreamDataLoader {

    public interface Complete { void complete(); }

    private WindowContext context;

    private List<Stream> list;
    private int cursor = 0;
    private int pageNum;
    private int pageSize;
    private int total;

    public StreamDataLoader(WindowContext context) {
        this.context = context;
    }

    public void load(Map<String, String> params, Complete complete) {
        context.requestServiceOnUiThread(Service.STREAM_LIST, params,
                r -> {
                    XLog.i("Home streams loading: ok: %b(%d), msg: %s", r.ok(), r.getCode(), r.getMsg());
                    if (r.ok()) {
                        Page data = (Page) r.getData();
                        cursor = 0;
                        pageNum = data.getPageNum();
                        pageSize = data.getPageSize();
                        total = data.getTotal();
                        list = data.getList();

                        if (complete != null) complete.complete();
                    }
                });
    }

    public Stream getStream(int pos) {
        return (list == null || pos < 0 || pos >= list.size()) ? null : list.get(pos);
    }

    /**
     * Looks up cursor + offset; for example, cursor 5 and offset 2 reads item 7. A negative offset
     * returns null even if the sum is in range.
     */
    public Stream getStreamOffset(int offset) {
        int pos = getIndexOffset(offset);
        return (list == null || offset < 0 || pos < 0 || pos >= list.size()) ? null : list.get(pos);
    }

    public int getIndexOffset(int offset) {
        // Not clamped, so the result can fall outside the list.
        return cursor + offset;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public int getTotal() {
        return total;
    }

}
