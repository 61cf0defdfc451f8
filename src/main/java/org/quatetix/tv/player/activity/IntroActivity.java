/*
 * Shows the detail page for one stream passed in the intent, either a single video or a series,
 * and lets the user play it, favourite it, like it, or open a recommended item in place.
 * `setStream` fills the binding, tags, cover and button states, and for series it loads the saved
 * play record and hands it to the season bar. The season, episode and page adapters call back into
 * this activity, so a chosen season shows its episodes and those show their page bar. All D-pad
 * navigation goes through handlers registered on `mKeyNavigator`. Ads for this page are shown on
 * each start, and player ads are preloaded for the next screen.
 */
package org.quatetix.tv.player.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elvishew.xlog.XLog;

import java.util.List;

import org.quatetix.tv.database.DaoService;
import org.quatetix.tv.database.entity.Favlog;
import org.quatetix.tv.database.entity.Playlog;
import org.quatetix.tv.database.entity.Thmlog;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.adapter.IntroEpisodeBarAdapter;
import org.quatetix.tv.player.activity.adapter.IntroPageBarAdapter;
import org.quatetix.tv.player.activity.adapter.IntroReclistAdapter;
import org.quatetix.tv.player.activity.adapter.IntroSeasonBarAdapter;
import org.quatetix.tv.player.activity.support.TVCompatActivity;
import org.quatetix.tv.player.activity.utils.IntroUtils;
import org.quatetix.tv.player.ads.GoogleAdsManager;
import org.quatetix.tv.player.ads.support.AdPlace;
import org.quatetix.tv.player.ads.support.AdPlaceSetting;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.MoreDialog;
import org.quatetix.tv.player.dialog.param.ConfirmParam;
import org.quatetix.tv.player.model.binding.IntroBinding;
import org.quatetix.tv.player.model.data.Episode;
import org.quatetix.tv.player.model.data.Season;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.support.LinearLayoutCompatKeyHandler;
import org.quatetix.tv.player.support.NativeAdViewKeyHandler;
import org.quatetix.tv.player.support.TextViewKeyHandler;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.Images;
import org.quatetix.tv.player.utils.KeyHandler;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.Models;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

/**
 * Detail screen whose layout and default focus depend on whether the stream is a single video or a
 * series.
 */
public class IntroActivity extends TVCompatActivity {

    private static final String TAG = "【Intro】";

    private Stream mStream;
    /**
     * Play or favourite record of the current series, used to put focus back on the last episode.
     * It is cleared when `setStream` gets null.
     */
    private Playlog mPlaylog;
    /**
     * True while a recommended item is being checked, so a second Enter only shows a pending
     * toast.
     */
    private boolean mPlayPending = false;

    private IntroReclistAdapter mReclistAdapter;
    private IntroSeasonBarAdapter mSeasonBarAdapter;
    private IntroEpisodeBarAdapter mEpisodeBarAdapter;
    private IntroPageBarAdapter mIntroPageBarAdapter;

    private IntroBinding mBinding;

    @Override
    protected AdPlace getAdPlace() {
        return AdPlace.INTRO;
    }

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        mStream = (Stream) getIntent().getSerializableExtra("stream");
        // A missing stream passes type 0 instead of dereferencing null. The layout must be set
        // before `Bindings.init` so the binding can find its views.
        setContentView(StreamType.VOD.isCode(mStream == null ? 0 : mStream.getType()) ? R.layout.activity_intro_vod : R.layout.activity_intro);
        mBinding = Bindings.init(this, new IntroBinding());
        init();
        // Runs after `init()` so the key handlers that take focus already exist.
        mKeyNavigator.requestFocus(getCurrentFocus(), null);
    }

    private void init() {
        // The adapters are built before `setStream`, because `setStream` already calls into the
        // season bar adapter.
        mReclistAdapter = new IntroReclistAdapter(this, mBinding);
        this.mEpisodeBarAdapter = new IntroEpisodeBarAdapter(this, mBinding);
        mSeasonBarAdapter = new IntroSeasonBarAdapter(this, mBinding);
        mIntroPageBarAdapter = new IntroPageBarAdapter(this, mBinding);
        registerKeyHandlers();
        setStream(mStream);
        if (StreamType.SERIES.isCode(mStream == null ? 0 : mStream.getType())) {
            // Runs after `setStream`, which is where `mPlaylog` is loaded, so the episode bar can
            // focus the episode last played.
            mEpisodeBarAdapter.requiredFocusAtEpisodeId(mPlaylog == null ? null : mPlaylog.getEpisode_id(), true);
        }
        mReclistAdapter.load(mStream);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so ads are loaded again each time the page becomes visible.
        preloadAndShowAds();
    }

    /**
     * Looks up the play record first and falls back to the favourite record. Any database error is
     * logged and gives null.
     */
    private Playlog getStreamPlaylog() {
        Playlog playlog = null;
        try {
            if (mStream != null && mStream.getId() != null) {
                DaoService dao = DaoService.getInstance(this);
                playlog = dao.getPlaylog(mStream.getId());
                if (playlog == null) {
                    playlog = dao.getFavlog(mStream.getId());
                }
            }
        } catch (Exception e) {
            XLog.i("%s getStreamPlaylog Exception: %s", TAG, e.getMessage());
        }
        return playlog;
    }

    private void preloadAndShowAds() {
        AdPlaceSetting adPlaceSetting = GoogleAdsManager.getInstance(this).getAdPlaceSetting(getAdPlace());
        // Intro ads go into `ad_placeholder` only after the preload callback returns.
        preloadAds(adPlaceSetting, (status, ads) -> {
            XLog.i("%s Load intro ads: status: %d, total: %d", TAG, status, Lists.size(ads));
            showAds(adPlaceSetting, R.layout.ad_bar, mBinding.ad_placeholder, status1 -> {
                XLog.i("%s Show intro ads: status: %d", TAG, status1);
            });
        });

        // Player ads are only preloaded here, with nothing shown.
        preloadAds(GoogleAdsManager.getInstance(this).getAdPlaceSetting(AdPlace.PLAYER), (status, ads) -> {
            XLog.i("%s Load player ads: status: %d, total: %d", TAG, status, Lists.size(ads));
        });
    }

    /**
     * Called for the first stream and again whenever a recommended item passes `checkNext`, so it
     * redraws the whole page in place.
     */
    private void setStream(Stream stream) {
        if (stream != null) {
            mStream = stream;
            mBinding.init(stream);
            initVideoTags(stream);
            if (StreamType.SERIES.isCode(stream.getType())) {
                mPlaylog = getStreamPlaylog();
                mSeasonBarAdapter.showIntro(stream.getIntro(), mPlaylog);
            }
            // Uses the stream's own cover URL first and falls back to the intro's cover URL.
            String videoCoverUrl = Strs.one(stream.getCover_url(), stream.getIntro() == null ? null : stream.getIntro().getCover_url());
            Images.loadVideoCoverImage(this, mBinding.video_cover_img, true, true, videoCoverUrl);
            // Updates the favourite and thumb-up button states, posted with a 10 ms delay instead
            // of run inline.
            MessageHandler.delay(10L, () -> checkSelected());
        } else {
            mPlaylog = null;
        }
    }

    private TextView getTagItemView() {
        return (TextView) getLayoutInflater().inflate(R.layout.intro_video_tag_item, null);
    }

    private CharSequence getPlotContent() {
        return (mStream == null || mStream.getIntro() == null) ? null : mStream.getIntro().getPlot();
    }

    /**
     * Builds one text line from the genre tags plus a year, which is the release date divided by
     * 10000. For example, a date of 20190315 gives 2019, so the tags ["Drama","Crime"] become
     * "Drama | Crime | 2019". A date below 10000 gives 0 and adds no year.
     */
    private void initVideoTags(Stream stream) {
        List<String> genres = IntroUtils.buildGenresTags(20, stream.getGenres() == null ? 0 : stream.getGenres());
        if (genres != null && stream.getRls_date() != null && (stream.getRls_date() / 10000) > 0) {
            genres.add(Integer.toString(stream.getRls_date() / 10000));
        }
        StringBuilder tags = new StringBuilder(200);
        // `k` is the last index, so no separator follows the last tag.
        for (int i = 0, total = Lists.size(genres), k = total - 1; i < total; i++) {
            tags.append(genres.get(i));
            if (i < k) {
                tags.append(" | ");
            }
        }
        mBinding.video_tags.setText(tags.toString());
    }

    private void onPlayClicked() {
        // The format extension comes from the intro, or is empty when there is no intro.
        createPlaySource(mStream, playSource -> {
            XLog.i("%s onPlayClicked: url: %s", TAG, playSource.getPlay_url());
            playSource.setFmt_ext(mStream.getIntro() == null ? "" : mStream.getIntro().getFmt_ext_name());
            toPlayActivity(playSource);
        });
    }

    /**
     * Called by the episode bar adapter, and does nothing unless both a season and an episode are
     * given.
     */
    public void onPlayEpisode(Season season, Episode episode) {
        if (season != null && episode != null) {
            createPlaySource(mStream, season.getNum(), episode.getNum(), playSource -> {
                playSource.setFmt_ext(mStream.getIntro() == null ? "" : mStream.getIntro().getFmt_ext_name());
                toPlayActivity(playSource);
            });
        }
    }

    /**
     * `mPlayPending` is set before `checkNext` and cleared only in its done callback. Any Enter on
     * the list while the check runs shows the pending toast instead.
     */
    private void onRecItemClicked(int index) {
        if (mPlayPending) {
            toast(I18nProperty.PENDING.getValue());
        } else {
            mPlayPending = true;
            checkNext(mReclistAdapter.getItemAtViewIndex(index), stream -> setStream(stream), done -> mPlayPending = false);
        }
    }

    private void checkSelected() {
        Trys.run(TAG, "checkSelected", () -> {
            DaoService dao = DaoService.getInstance(this);
            mBinding.my_fav_btn.setSelected(dao.existsFavlog(mStream.getId()));
            Thmlog thmlog = dao.getThmlog(mStream.getId());
            // The thumb counts as up only when its value is present and not 0.
            mBinding.thumb_up_btn.setSelected(!(thmlog == null || thmlog.getThumb_up() == null || thmlog.getThumb_up() == 0));
        });
    }

    /**
     * Toggles the favourite. Adding stores a new record with fav 1, and removing deletes the whole
     * record by its id.
     */
    private void onMyFav() {
        if (mStream != null && mStream.getId() != null) {
            DaoService dao = DaoService.getInstance(this);
            Favlog favlog = dao.getFavlog(mStream.getId());
            if (favlog == null) {
                favlog = Models.createFavlog(mStream);
                favlog.setFav(1);
                dao.addFavlog(favlog);
                mBinding.my_fav_btn.setSelected(true);
            } else {
                dao.deleteFavlog(favlog.getId());
                mBinding.my_fav_btn.setSelected(false);
            }
        }
    }

    /**
     * The first like creates a local record and also sends a THUMB_UP request. After that, each
     * press only flips the stored value, for example from 1 to 0 or from 0 or null to 1, with no
     * request.
     */
    private void onThumbUp() {
        if (mStream != null && mStream.getId() != null) {
            DaoService dao = DaoService.getInstance(this);
            Thmlog thmlog = dao.getThmlog(mStream.getId());
            if (thmlog == null) {
                thmlog = Models.createThmlog(mStream);
                thmlog.setThumb_up(1);
                dao.addThmlog(thmlog);
                mBinding.thumb_up_btn.setSelected(true);
                requestServiceOnUiThread(Service.THUMB_UP, ApiParams.create_thumb_up_params(thmlog.getId()), result -> {
                    // do nothing
                });
            } else {
                boolean up = !(thmlog.getThumb_up() == null || thmlog.getThumb_up() == 0);
                dao.setThmlog_up(thmlog.getId(), up ? 0 : 1);
                mBinding.thumb_up_btn.setSelected(!up);
            }
        }
    }

    public Season getCurrentSeasonSelected() {
        return mSeasonBarAdapter.getCurrentSeasonSelected();
    }

    /**
     * Called by the season bar adapter, and passes on the episode id to preselect.
     */
    public void onSeasonSelected(Season season, Long selectEpisodeId) {
        mEpisodeBarAdapter.showEpisodes(season, selectEpisodeId);
    }

    /**
     * Called by the episode bar adapter after a page of episodes is drawn, so the page bar can
     * match it.
     */
    public void onEpisodesShowed(int seasonNum, int episodeIndex, int pageNum) {
        mIntroPageBarAdapter.show(seasonNum, episodeIndex, pageNum);
    }

    /**
     * Wires the page's D-pad graph from top to bottom: back, more, the action row, season bar,
     * episode bar, page bar, recommendations and ad bar. Each `up(...)` lists the handlers Up can
     * reach from that area.
     */
    private void registerKeyHandlers() {
        // 返回按钮
        TextViewKeyHandler backHandler = (TextViewKeyHandler) mKeyNavigator.handle(mBinding.back_btn).onEnter((view, event, handler) -> onExit());
        // 更多按钮
        TextViewKeyHandler moreHandler = (TextViewKeyHandler) mKeyNavigator.handle(mBinding.more_tag)
                .up(true, backHandler)
                .left(true, backHandler)
                .onEnter((view, event, handler) -> {
                    // Opens the plot text in a dialog, which may be null when the stream has no
                    // intro.
                    show(new MoreDialog(this, ConfirmParam.make(
                            I18nProperty.INTRO_PLOT_TITLE.getValue(), getPlotContent())
                    ));
                });
        // 播放、收藏、点赞按钮
        LinearLayoutCompatKeyHandler action_play_fav_love_handler = (LinearLayoutCompatKeyHandler) mKeyNavigator.handle(mBinding.action_play_fav_love)
                .nearest(false)
                .up(true, moreHandler, backHandler)
                .left(true, backHandler)
                .onEnter((view, event, handler) -> {
                    // The action row is one handler, so the focused child's id decides what Enter
                    // does.
                    if (view.getId() == R.id.play_btn) {
                        onPlayClicked();
                    } else if (view.getId() == R.id.my_fav_btn) {
                        onMyFav();
                    } else if (view.getId() == R.id.thumb_up_btn) {
                        onThumbUp();
                    }
                });
        // 季选择条焦点事件
        KeyHandler seasonBarHandler = mKeyNavigator.handle(mBinding.season_bar)
                .firstFocusSelected(true)
                .up(true, action_play_fav_love_handler)
                .onFocus((view, event, handler) -> {
                    // On the season bar, focus alone selects a season with no Enter needed. `-1`
                    // means the view is not a child of the bar and is ignored.
                    int viewIndex = Views.getChildViewAt(view, mBinding.season_bar);
                    if (viewIndex >= 0) {
                        mSeasonBarAdapter.onFocusedAt(viewIndex);
                    }
                });
        // 剧集单击事件
        KeyHandler episodeBarHandler = mKeyNavigator.handle(mBinding.episode_bar)
                .firstFocusSelected(true)
                .up(true, seasonBarHandler, action_play_fav_love_handler)
                .onEnter((view, event, handler) -> {
                    // Enter on an episode tells the adapter, which calls `onPlayEpisode` with the
                    // right season.
                    int viewIndex = Views.getChildViewAt(view, mBinding.episode_bar);
                    if (viewIndex >= 0) {
                        mEpisodeBarAdapter.onClickedAt(viewIndex);
                    }
                });
        // 分页条点击事件
        KeyHandler pageBarHandler = mKeyNavigator.handle(mBinding.page_bar)
                .up(true, episodeBarHandler, seasonBarHandler, action_play_fav_love_handler)
                .onEnter((view, event, handler) -> mIntroPageBarAdapter.onClickedAt(Views.getChildViewAt(view, mBinding.page_bar)))
                .onFocus((view, event, handler) -> mIntroPageBarAdapter.onClickedAt(Views.getChildViewAt(view, mBinding.page_bar)));
        // 推荐列表点击事件
        KeyHandler recljstHandler = mKeyNavigator.handle(mBinding.rec_list)
                .up(true, pageBarHandler, episodeBarHandler, action_play_fav_love_handler)
                .onEnter((view, event, handler) -> {
                    // The list position is turned into a view index and then resolved to an item
                    // by the adapter.
                    int viewIndex = Views.getChildIndex(view, mBinding.rec_list);
                    if (viewIndex >= 0) {
                        this.onRecItemClicked(viewIndex);
                    }
                });
        // 广告条点击事件
        mKeyNavigator.add(new NativeAdViewKeyHandler<>(mBinding.ad_placeholder))
                .up(true, recljstHandler)
                .onEnter((view, event, handler$) -> {
                    NativeAdViewKeyHandler handler = (NativeAdViewKeyHandler) handler$;
                    // Only views the ad handler knows, where the index is not -1, get a click.
                    if (handler.index(view.getId()) != -1) {
                        view.callOnClick();
                    }
                });
        // 设置默认处理
        mKeyNavigator.setDefaultHandlerSelector(event -> {
            // Chooses where focus goes when no handler is chosen yet. A video goes to the action
            // row. A series goes to the first non-empty one of episodes, seasons or
            // recommendations, and otherwise to nothing.
            if (StreamType.VOD.isCode(mStream == null ? 0 : mStream.getType())) {
                return action_play_fav_love_handler;
            } else {
                if (mBinding.episode_bar.getChildCount() > 0) {
                    return episodeBarHandler;
                } else if (mBinding.season_bar.getChildCount() > 0) {
                    return seasonBarHandler;
                } else if (mBinding.rec_list.getChildCount() > 0) {
                    return recljstHandler;
                } else {
                    return null;
                }
            }
        });
        // 设置返回
        mKeyNavigator.setDefaultBack(() -> onExit());
    }

    @Override
    public String TAG() {
        return TAG;
    }

}
