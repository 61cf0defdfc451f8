/*
 * Fills the detail screen's horizontal row of recommended videos. load builds a query for other
 * streams of the same type as the one being shown, and requests the stream list service through
 * the activity, which delivers the result on the UI thread. A successful result replaces the row's
 * contents. Each item shows only a cover image, and getItemAtViewIndex maps a focused child view
 * back to its Stream.
 */
package org.quatetix.tv.player.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.IntroActivity;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.model.binding.IntroBinding;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.query.StreamQuery;
import org.quatetix.tv.player.utils.Images;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.Lists;

/**
 * 详情页-推荐视频 帮助类
 */
public class IntroReclistAdapter {
    private static final int INTRO_REC_STREAM_ITEM = R.layout.intro_rec_stream_item;
    private IntroActivity mActivity;
    private IntroBinding mBinding;
    private RecyclerView mRecView;
    private StreamAdapter mStreamAdapter;
    private int mCurrentSeason = 0;

    public IntroReclistAdapter(IntroActivity activity, IntroBinding binding) {
        this.mActivity = activity;
        this.mBinding = binding;
        this.mRecView = binding.rec_list;
        init();
    }

    private void init() {
        mStreamAdapter = new StreamAdapter(new ArrayList<>(100));
        mRecView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mRecView.setAdapter(mStreamAdapter);
    }

    /**
     * seasonSize is only used by the debug log and counts a missing intro as 0 seasons.
     */
    public void load(Stream stream) {
        int seasonSize = stream.getIntro() == null ? 0 : Lists.size(stream.getIntro().getSeasons());
        XLog.d("【Intro.Rec】 加载推荐列表: id: %d, type: %d, name: %s, seasons: %d", stream.getId(), stream.getType(), stream.getName(), seasonSize);
        // Asks for the first page of up to 100 streams of the same type, with the current stream's
        // id excluded so it is not recommended alongside itself.
        StreamQuery query = new StreamQuery().type(stream.getType()).pageNum(1).pageSize(100).exclude_ids(stream.getId());

        Map params = ApiParams.create_stream_list_params(query);
        mActivity.requestServiceOnUiThread(Service.STREAM_LIST, params, (Result<Page<Stream>> result) -> {
            // A failed result changes nothing, so the row keeps what it showed before; a
            // successful one with an empty list clears the row.
            if (!result.nok()) {
                List<Stream> items = result.getData().getList();
                mStreamAdapter.addAll(items, true);
            }
        });
    }

    /**
     * viewIndex counts attached child views, not adapter positions; a child without an adapter
     * position yields null.
     */
    public Stream getItemAtViewIndex(int viewIndex) {
        View view = mRecView.getChildAt(viewIndex);
        int index = mRecView.getChildAdapterPosition(view);
        if (index == RecyclerView.NO_POSITION) {
            return null;
        }
        return mStreamAdapter.getItem(index);
    }

    private ViewHolder getHolder(View view) {
        return view == null ? null : (ViewHolder) mRecView.getChildViewHolder(view);
    }

    private class StreamAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<Stream> mStreams;

        public StreamAdapter(List<Stream> streams) {
            this.mStreams = streams;
        }

        /**
         * Returns null only for an empty list; otherwise index must be a valid position.
         */
        public Stream getItem(int index) {
            return mStreams != null && !mStreams.isEmpty() ? mStreams.get(index) : null;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(INTRO_REC_STREAM_ITEM, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Stream stream = mStreams.get(position);
            // 加载封面
            Images.loadVideoCoverImage(mActivity, holder.cover_view, true, true, stream.getCover_url());
        }

        @Override
        public int getItemCount() {
            return mStreams == null ? 0 : mStreams.size();
        }

        /**
         * Clearing notifies even when nothing is added, so an empty result also empties the row on
         * screen.
         */
        public void addAll(List<Stream> streams, boolean clear) {
            if (clear) {
                mStreams.clear();
            }
            boolean empty = streams == null || streams.isEmpty();
            if (!empty) {
                mStreams.addAll(streams);
            }
            if (clear || !empty) {
                notifyDataSetChanged();
            }
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover_view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.cover_view = itemView.findViewById(R.id.cover_img);
        }
    }
}
