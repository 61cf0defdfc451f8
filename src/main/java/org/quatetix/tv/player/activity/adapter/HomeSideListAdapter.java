/*
 * Drives the home screen's side list: one RecyclerView that shows favorites, watch history or a
 * language picker, depending on the mode passed to showView. init must run first, because it
 * creates the inner ListAdapter that every other method uses. Each mode loads its rows through
 * HomeUtils as Option objects and replaces the adapter contents in place. The adapter reads the
 * shared fields mViewType and mListType to choose one row layout for the whole list. Click and
 * delete handlers take the index of an attached child view and map it to an adapter position
 * before use.
 */
package org.quatetix.tv.player.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.quatetix.tv.database.DaoService;
import org.quatetix.tv.database.entity.Favlog;
import org.quatetix.tv.database.entity.Playlog;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.HomeActivity;
import org.quatetix.tv.player.activity.utils.HomeUtils;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.ConfirmDialog;
import org.quatetix.tv.player.dialog.LangDialog;
import org.quatetix.tv.player.dialog.LockDialog;
import org.quatetix.tv.player.dialog.param.ConfirmParam;
import org.quatetix.tv.player.dialog.param.LangParam;
import org.quatetix.tv.player.dialog.param.LockParam;
import org.quatetix.tv.player.model.binding.HomeViewBinding;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.utils.Images;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Option;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.SubRipText;
import org.quatetix.tv.widget.support.HorizontalItemDecoration;

public class HomeSideListAdapter {
    
    private static final String TAG = "【Home.Side】";
    
    private static final int COLLECT_SIDE_VOD_LIST_ITEM = R.layout.activity_home_collect_side_vod_item; // 收藏-VOD或剧集
    private static final int COLLECT_SIDE_LIVE_LIST_ITEM = R.layout.activity_home_collect_side_live_item; // 收藏-直播
    /**
     * Row layout for watch history, selected by adapter view type 2; the language rows use view
     * type 3.
     */
    private static final int HISTORY_SIDE_LIST_ITEM = R.layout.activity_home_history_side_list_item;
    private static final int LANG_SIDE_LIST_ITEM = R.layout.activity_home_lang_side_list_item;
    
    private HomeActivity mActivity;
    private HomeViewBinding mBinding;
    private RecyclerView mListView;
    /**
     * Created in init and never replaced afterwards, so any public method called before init finds
     * it null.
     */
    private ListAdapter mListAdapter;
    // 0: 收藏, 1: 观看历史, 2: 语言
    private int mViewType = 0;
    // 0: VOD, 1: 直播
    private int mListType = 0;
    /**
     * Set when a history playback request is handed to checkNext and cleared by its second
     * callback; while set, further clicks only show a toast. showView and switchListType also
     * clear it.
     */
    private boolean mPlayPending = false;
    
    public HomeSideListAdapter(HomeActivity activity, HomeViewBinding binding) {
        this.mActivity = activity;
        this.mBinding = binding;
        this.mListView = binding.side_list_view;
    }
    
    public void init() {
        XLog.d("%s initializing", TAG);
        // The capacity of 200 only sizes the backing list; addAll clears and refills this same
        // list instead of swapping it.
        mListAdapter = new ListAdapter(new ArrayList<>(200));
        mListView.setLayoutManager(new LinearLayoutManager(mActivity));
        mListView.setAdapter(mListAdapter);
        // getDimension returns pixels as a float, which is truncated to int for the row spacing.
        mListView.addItemDecoration(new HorizontalItemDecoration((int)mActivity.getContext().
                getResources().getDimension(R.dimen.dp_6)));
    }
    
    /**
     * Switches the mode, shows the matching side panel through the binding, and replaces all rows.
     * Values other than 0, 1 and 2 change the panel and mode but leave the old rows in the list.
     */
    public void showView(int viewType) {
        this.mViewType = viewType;
        this.mPlayPending = false;
        mBinding.showListSide(mViewType);
        if (mViewType == 0) {
            // Favorites always open on list type 0, so a later switchListType(0) does nothing and
            // switchListType(1) reloads.
            mListType = 0;
            List<Favlog> logs = HomeUtils.loadFavList(0, mActivity);
            mListAdapter.addAll(HomeUtils.toOptionList(logs), true);
        } else if (mViewType == 1) {
            List<Playlog> logs = HomeUtils.loadPlaylogs(mActivity);
            mListAdapter.addAll(HomeUtils.toOptionList(logs), true);
        } else if (mViewType == 2) {
            // The true flag and the open-countries setting are passed straight to HomeUtils; the
            // result is then sorted for display.
            List<Option> locales = HomeUtils.buildLocales(ApiContext.getInstance().
                    isOnlyOpenCountries(), true);
            List<Option> options = HomeUtils.sortedLangOptions(locales);
            mListAdapter.addAll(options, true);
        }
    }
    
    /**
     * Reloads only when the type actually changes, so repeated taps on the same tab keep the
     * current rows and focus.
     */
    public void switchListType(int listType) {
        if (listType != mListType) {
            mListType = listType;
            this.mPlayPending = false;
            List<Favlog> logs = HomeUtils.loadFavList(mListType, mActivity);
            mListAdapter.addAll(HomeUtils.toOptionList(logs), true);
        }
    }
    
    public void onDeleteAllHistories() {
        DaoService.getInstance(mActivity).deleteAllPlaylog();
        // A null list with resetFirst set simply empties the rows and refreshes the view.
        mListAdapter.addAll(null, true);
    }
    
    /**
     * position is the index of an attached child view, not an adapter position. It is converted
     * first, so deleting works when the list is scrolled.
     */
    public void onDeleteFavItem(int position) {
        // Only favorites mode can delete; negative indexes are ignored.
        if (position >= 0 && mViewType == 0) {
            View itemView = mListView.getChildAt(position);
            position = mListView.getChildAdapterPosition(itemView);
            Option option = mListAdapter.getItem(position);
            if (Objects.nonNull(option) && option.data instanceof Favlog) {
                // The row is removed before the database delete, so the list updates even if the
                // delete is slow.
                mListAdapter.remove(position);
                DaoService.getInstance(mActivity).deleteFavlog(((Favlog) option.data).getId());
                if (mListAdapter.getItemCount() > 0) {
                    // Focus is posted so it is requested after the removal has been laid out; with
                    // no rows left, focus moves to the collect option bar.
                    mListView.post(() -> mActivity.getKeyNavigator().
                            requestFocus(mBinding.side_list_view, null));
                } else {
                    mActivity.getKeyNavigator().getViewHandlerAndRequestFocus(
                            mBinding.collect_option_bar, null);
                }
            }
        }
    }
    
    /**
     * Toggles the translate switch and renames every Locale row. When the switch is on and a row
     * is selected, names are shown in the selected language; otherwise each language shows its own
     * name.
     */
    public void onTranslateLang() {
        boolean selected = !mBinding.lang_list_switch.isSelected();
        mBinding.lang_list_switch.setSelected(selected);
        int position = mListAdapter.getSelectedPosition();
        Option selectedOption = mListAdapter.getItem(position);
        // With no selected row, getItem(-1) returns null, and every row falls back to its
        // self-named form.
        Locale defaultLocale = Objects.isNull(selectedOption) ? null : (Locale)selectedOption.data;
        
        int len = mListAdapter.getItemCount();
        for (int i = 0; i < len; i++) {
            Option option = mListAdapter.getItem(i);
            if (option.data instanceof Locale) {
                Locale locale = (Locale)option.data;
                if (Objects.nonNull(defaultLocale)) { // 用选中表来翻译语言
                    // Example: with French selected and the switch on, a German row reads
                    // "allemand"; with the switch off it reads "Deutsch".
                    option.name = selected ? locale.getDisplayName(defaultLocale) :
                            locale.getDisplayName(locale); // 切换到翻译过后的语言
                } else {
                    option.name = locale.getDisplayName(locale);
                }
            }
        }
        // Names are changed inside the existing Option objects, so the whole list must be rebound
        // to show them.
        mListAdapter.notifyDataSetChanged();
    }
    
    // 单击事件
    public void onClickedItem(int position) {
        // position is a child view index and is converted to an adapter position below; exceptions
        // are logged and swallowed so a bad click does not close the screen.
        if (position >= 0) {
            try {
                View itemView = mListView.getChildAt(position);
                position = mListView.getChildAdapterPosition(itemView);
                Option option = mListAdapter.getItem(position);
                if (Objects.isNull(option)) {
                    // Nothing to do
                } else if (mViewType == 0 || mViewType == 1) {
                    // 播放观看历史
                    if (option.data instanceof Playlog) {
                        // In favorites and history modes only rows whose data is a Playlog react.
                        // The stream is fetched by the log's id and handled on the UI thread.
                        Map<String, String> params = ApiParams.create_get_stream_params(
                                ((Playlog)option.data).getId());
                        mActivity.requestServiceOnUiThread(Service.GET_STREAM, params, Stream.class, result -> {
                            if (result.nok()) {
                                mBinding.showErrTips(result.getMsg());
                            } else {
                                Stream stream = result.getData();
                                if (Objects.nonNull(stream)) {
                                    // Blocks a second start while an earlier one is still inside
                                    // checkNext.
                                    if (mPlayPending) {
                                        mActivity.toast(I18nProperty.PENDING.getValue());
                                    } else {
                                        mPlayPending = true;
                                        // nextTo runs when checkNext approves the stream; the
                                        // second callback clears the pending flag.
                                        mActivity.checkNext(stream, s -> mActivity.nextTo(s),
                                                b -> mPlayPending = false);
                                    }
                                }
                            }
                        });
                    }
                } else { // 在LANG列表中单击
                    if (option.data instanceof Locale) {
                        // The clicked language is marked selected before the confirmation, so
                        // onTranslateLang uses it as the display language.
                        mListAdapter.setSelected(position);
                        confirmLangChanged((Locale)option.data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(String.format("%s onClickedItem exception: %s", TAG, e.getMessage()), e);
            }
        }
    }
    
    /**
     * Shows a confirm dialog only when no locale is set or when the new one differs. Locales are
     * compared by display name in the default locale, so re-picking the current language does
     * nothing.
     */
    private void confirmLangChanged(Locale newLocale) {
        Locale currentLocale = ApiContext.getDefaultLocale();
        if (Objects.isNull(currentLocale) || !currentLocale.getDisplayName().
                equals(newLocale.getDisplayName())) {
            ConfirmDialog dialog = new ConfirmDialog(mActivity, new ConfirmParam().
                    title(I18nProperty.HOME_SETTING_LANG_TITLE.getValue()).
                    content(newLocale.getDisplayLanguage()));
            mActivity.show(dialog, () -> {
                // On confirm, the language tag is stored first and then the activity is told about
                // both the new and the previous locale.
                mActivity.getTvPreferences().setAppLocale(newLocale.toLanguageTag());
                mActivity.onLocaleChanged(newLocale, currentLocale);                
            });
        }
    }
    
    /**
     * LangDialog writes its choice into param; a null result means nothing was chosen.
     */
    public void onLangSetting() {
        LangParam param = new LangParam();
        mActivity.show(new LangDialog(mActivity, param), () -> {
            if (Objects.nonNull(param.getResult())) {
                // The confirm dialog is opened on a 10 ms delay rather than directly inside the
                // language dialog's close callback.
                MessageHandler.delay(10L, () -> confirmLangChanged(param.getResult()));
            }
        });
    }
    
    /**
     * Lock dialog type 2 is opened after the right slide side is hidden.
     */
    public void onLockSetting() {
        mActivity.hideRightSlideSide();
        LockParam param = new LockParam().type(2);
        mActivity.show(new LockDialog(mActivity, param), () -> {
            // Only a non-blank password of exactly four characters is saved; anything else leaves
            // the stored password unchanged.
            if (Strs.isNotBlank(param.getPwd()) && param.getPwd().length() == 4) {
                mActivity.getTvPreferences().setSafe_Lock_password(param.getPwd());
            }
        });
    }
    
    /**
     * Returns the holder bound to an attached row view, or null for a null view.
     */
    private ViewHolder getHolder(View itemView) {
        if (itemView != null) {
            return (ViewHolder)mListView.getChildViewHolder(itemView);
        }
        return null;
    }
    
    /**
     * Holds the Option rows for whichever mode is active. Its view type comes from the outer mode
     * fields rather than from each row.
     */
    private class ListAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<Option> optionList;
        
        public ListAdapter(List<Option> optionList) {
            this.optionList = optionList;
        }
        
        /**
         * Out-of-range positions, including the -1 from getSelectedPosition, give null instead of
         * throwing.
         */
        public Option getItem(int position) {
            return position >= 0 && position < getItemCount() ? optionList.get(position) : null;
        }
        
        /**
         * Maps the four view types from getItemViewType to layouts; any other value is rejected.
         */
        private int getItemViewResId(int viewType) {
            if (viewType == 0) {
                return COLLECT_SIDE_VOD_LIST_ITEM;
            } else if (viewType == 1) {
                return COLLECT_SIDE_LIVE_LIST_ITEM;
            } else if (viewType == 2) {
                return HISTORY_SIDE_LIST_ITEM;
            } else if (viewType == 3) {
                return LANG_SIDE_LIST_ITEM;
            }
            throw new IllegalArgumentException("Not supported view type: " + viewType);
        }

        /**
         * Every row gets the same type: favorites give 0 or 1 by list type, history gives 2, and
         * the language mode (or any other mode) gives 3.
         */
        @Override
        public int getItemViewType(int position) {
            if (mViewType == 0) {
                return mListType == 0 ? 0 : 1;
            }
            return mViewType == 1 ? 2 : 3;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()). 
                    inflate(getItemViewResId(viewType), parent, false);
            return new ViewHolder(itemView, viewType);
        }

        /**
         * Binds the name, the optional time, playback details and the cover. Missing views in a
         * layout are handled by null checks or left to Views.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            Option option = optionList.get(position);
            holder.itemView.setSelected(option.selected);
            holder.name_text.setText(Objects.isNull(option.name) ? "" : option.name);
            if (Objects.nonNull(holder.time_text)) {
                holder.time_text.setText(option.time);
            }
            // Playback details appear only for types 0 and 2 whose data is a Playlog; every other
            // row hides both fields.
            if (viewType != 0 && viewType != 2 || !(option.data instanceof Playlog)) {
                Views.setVisible(false, holder.play_dur_text);
                Views.setVisible(false, holder.series_episode_text);
            } else {
                Playlog playlog = (Playlog)option.data;
                if (StreamType.is_vod_or_series(playlog.getType())) {
                    // A null position counts as 0 and negative values are clamped to 0 before
                    // formatting as hours, minutes and seconds.
                    long position1 = playlog.getPosition() == null ? 0 : playlog.getPosition();
                    Views.setText(holder.play_dur_text, mBinding.play_dur_icon + " " + 
                            SubRipText.toHHmmSS(position1 >= 0 ? position1 : 0), true);
                } else {
                    Views.setVisible(false, holder.play_dur_text);
                }
                if (StreamType.SERIES.isCode(playlog.getType())) {
                    if (Objects.nonNull(playlog.getSeason_num()) && Objects.nonNull(playlog.getEpisode_num())) {
                        // Example: season 2 and episode 5 give the icon followed by " S2·E5"; with
                        // only a season it would be " S2".
                        Views.setText(holder.series_episode_text, 
                                mBinding.series_episode_icon + " S" + playlog.getSeason_num() + 
                                    "·E" + playlog.getEpisode_num(), true);
                    } else if (Objects.nonNull(playlog.getSeason_num())) {
                        Views.setText(holder.series_episode_text, 
                                mBinding.series_episode_icon + " S" + playlog.getSeason_num(), true);
                    } else if (Objects.nonNull(playlog.getEpisode_num())) {
                        Views.setText(holder.series_episode_text, 
                                mBinding.series_episode_icon + " E" + playlog.getEpisode_num(), true);
                    } else {
                        Views.setVisible(false, holder.series_episode_text);
                    }
                } else {
                    Views.setVisible(false, holder.series_episode_text);
                }
            }
            if (holder.cover_img != null) {
                // The cover style follows mListType, which showView resets only in favorites mode;
                // the two true flags are used for type 0 and the two false flags for type 1.
                if (mListType == 0) {
                    Images.loadVideoCoverImage(mActivity, holder.cover_img, true, true, option.image);
                } else if (mListType == 1) {
                    Images.loadVideoCoverImage(mActivity, holder.cover_img, false, false, option.image);
                }
                
            }
        }

        @Override
        public int getItemCount() {
            return optionList == null ? 0 : optionList.size();
        }
        
        /**
         * Returns the first selected row, or -1 when none is selected.
         */
        public int getSelectedPosition() {
            int len = getItemCount();
            for (int i = 0; i < len; i++) {
                Option option = optionList.get(i);
                if (option.selected) {
                    return i;
                }
            }
            return -1;
        }
        
        /**
         * Selects one row and clears every other selection, refreshing each row it touches. An
         * out-of-range position just clears all selections.
         */
        public void setSelected(int position) {
            int len = getItemCount();
            for (int i = 0; i < len; i++) {
                Option option = optionList.get(i);
                if (i == position) {
                    option.selected = true;
                    notifyItemChanged(i);
                }
                if (option.selected && i != position) {
                    option.selected = false;
                    notifyItemChanged(i);
                }
            }
        }
        
        /**
         * resetFirst replaces the rows, and otherwise the new rows are appended. A refresh is sent
         * only when the list was reset or something was added, so appending null or an empty list
         * does nothing.
         */
        public void addAll(List<Option> options, boolean resetFirst) {
            if (resetFirst) {
                optionList.clear();
            }
            boolean isEmpty = options == null || options.isEmpty();
            if (!isEmpty) {
                optionList.addAll(options);
            }
            if (resetFirst || !isEmpty) {
                notifyDataSetChanged();
            }
        }
        
        /**
         * Uses notifyItemRemoved so only the removed row animates; bad positions return null and
         * leave the list unchanged.
         */
        public Option remove(int position) {
            if (optionList != null && position >= 0 && position < optionList.size()) {
                Option option = optionList.remove(position);
                notifyItemRemoved(position);
                return option;
            }
            return null;
        }
    }
    
    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name_text;
        private TextView time_text;
        private ImageView cover_img;
        private TextView play_dur_text;
        private TextView series_episode_text;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            // A layout whose root is a TextView uses the root as its name, and time and cover stay
            // null; other layouts look up their views by id.
            if (itemView instanceof TextView) {
                name_text = (TextView)itemView;
            } else {
                name_text = itemView.findViewById(R.id.name);
                time_text = itemView.findViewById(R.id.time_value);
                cover_img = itemView.findViewById(R.id.cover_img);
            }
            // Only the favorites type 0 and history layouts look up the playback fields, so the
            // other types keep them null.
            if (viewType == 0 || viewType == 2) {
                play_dur_text = itemView.findViewById(R.id.play_dur_value);
                series_episode_text = itemView.findViewById(R.id.series_episode_value);
            }
        }

    };
}
