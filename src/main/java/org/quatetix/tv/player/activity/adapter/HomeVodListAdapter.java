/*
 * Loads one page of up to 100 streams through the STREAM_LIST service and shows them as VOD cells
 * with a name and cover. init triggers the load; a successful response replaces the adapter's
 * contents, while a failed one is only logged. getView reuses rows through a tag-held holder and
 * lets gridResizer size new cells, first re-running its layout if the grid width changed.
 */
package org.quatetix.tv.player.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvishew.xlog.XLog;

import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.HomeActivity;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.model.binding.HomeViewBinding;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.query.StreamQuery;
import org.quatetix.tv.player.utils.GridResizer;
import org.quatetix.tv.player.utils.Images;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.type.Result;

public class HomeVodListAdapter extends ArrayAdapter<Stream> {
    private static final String TAG = "【Home.Vod】";
    private static final int VOD_ITEM_LAYOUT = R.layout.activity_home_vod_item;

    private HomeActivity activity;
    private List<Stream> tabList;
    private HomeViewBinding binding;

    private int cellWidth = 0;
    private int cellHeight = 0;

    private GridResizer gridResizer;

    public HomeVodListAdapter(HomeActivity a, HomeViewBinding binding) {
        super(a, VOD_ITEM_LAYOUT);
        activity = a;
        this.binding = binding;
    }

    public void init() {
        XLog.i("Home vod stream initializing");
        this.loadStreams();
    }

    public void resize() {
        gridResizer.onSizeChanged();
    }

    private void resizeCell(int w, int h, View viewH) {
        // Sets the cover's layout width and height to the given cell size when the view carries a
        // holder. Views without a holder are left as is.
        if (viewH.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) viewH.getTag();
            if (holder.cover_img != null) {
                ViewGroup.LayoutParams lp = holder.cover_img.getLayoutParams();
                lp.width = w;
                lp.height = h;
            }
        }
    }

    private void loadStreams() {
        // The query sets only page 1 and size 100, with no menu id or type.
        Map params = ApiParams.create_stream_list_params(new StreamQuery().pageNum(1).pageSize(100));
        activity.requestServiceOnUiThread(Service.STREAM_LIST, params, (Result<Page<Stream>> result) -> {
            XLog.i("Home streams loading: ok: %b(%d), msg: %s", result.ok(), result.getCode(), result.getMsg());
            if (result.ok()) {
                // Clearing before adding makes a repeated load replace the list rather than append
                // to it.
                this.clear();
                this.tabList = result.getData().getList();
                this.addAll(this.tabList);
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row without a ViewHolder tag is treated as new and is inflated again.
        ViewHolder holder = convertView == null ? null : (ViewHolder) convertView.getTag();

        if (gridResizer.isGridWidthChanged()) {
            gridResizer.onSizeChanged();
        }

        if (holder == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(VOD_ITEM_LAYOUT, parent, false);
            convertView.setTag(holder);
            holder.vod_name = (TextView) convertView.findViewById(R.id.vod_name);
            holder.cover_img = (ImageView) convertView.findViewById(R.id.cover_img);
            gridResizer.resizeCell(convertView);
        }

        // Rows are recycled, so the holder position and the view id are updated to the current
        // position on every bind.
        holder.position = position;
        convertView.setId(position);

        Stream tab = getItem(position);

        if (tab != null) {
            holder.vod_name.setText(tab.getName());

            if (holder.cover_img != null) {
                Images.loadVideoCoverImage(activity, holder.cover_img, true, true, tab.getCover_url());
            }
        }

        return convertView;
    }

    private class ViewHolder {
        int position;
        private TextView vod_name;
        private ImageView cover_img;
    }
}
