/*
 * Holds the home screen's views and icon strings, along with the logic that switches them between
 * states. Login state decides whether the user info block or the login prompt is shown, and
 * initLoginStatus also fills the settings rows. addSettingItems creates those rows at run time,
 * using each SettingItemType ordinal as the row id so that setSettingItemValue can find them
 * later. The right sidebar shows either the settings panel or a list panel with one of three title
 * bars. Other methods fill the paging counter and the region label from saved preferences, and
 * showUserExpireSync drives a rotating sync icon whose delayed steps are tied to a loop counter so
 * that only the newest animation keeps running.
 */
package org.quatetix.tv.player.model.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import org.quatetix.tv.TVApplication;
import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.model.data.Region;
import org.quatetix.tv.player.model.data.User;
import org.quatetix.tv.player.model.query.StreamQuery;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.ResId;
import org.quatetix.tv.support.enums.SettingItemType;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Yuan;
import org.quatetix.tv.support.utils.I18nSelector;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.widget.TVFilterView;
import org.quatetix.tv.widget.TVRecyclerAutoView;

/**
 * 主窗口视图绑定
 */
public class HomeViewBinding {

    /**
     * 顶部栏布局
     */
    @Binding(id = R.id.bar_header_layout)
    public ConstraintLayout bar_header_layout;

    /**
     * 下拉操作栏
     */
    @Binding(id = R.id.drop_down_action_bar)
    public LinearLayout dropDownActionBar;

    /*
     * 用户信息
     * */

    /**
     * 用户信息区
     */
    @Binding(id = R.id.user_info_layout)
    public ConstraintLayout user_info_layout;

    /**
     * 用户登录示意区
     */
    @Binding(id = R.id.login_layout)
    public ConstraintLayout login_layout;

    /**
     * 登录窗口入口
     */
    @Binding(id = R.id.login_btn, i18n_prop = I18nProperty.LOGIN_BTN_TEXT)
    public TextView login_btn;

    /**
     * 登录提示
     */
    @Binding(id = R.id.login_tip, i18n_prop = I18nProperty.LOGIN_TIP_TEXT)
    public TextView login_tip;

    /**
     * 用户等级
     */
    @Binding(id = R.id.user_level_label)
    public TextView user_level_label;

    /**
     * 到期日期
     */
    @Binding(id = R.id.user_expire_date)
    public TextView user_expire_date;

    /**
     * 余额
     */
    @Binding(id = R.id.user_tvc_bal)
    public TextView user_tvc_bal;

    /**
     * 充值与延长按钮
     */
    @Binding(id = R.id.user_recharge_and_extend_btn, i18n_prop = I18nProperty.USER_RECHARGE_AND_EXTEND_BTN)
    public TextView user_recharge_and_extend_btn;

    /**
     * 到期时间同步图标
     */
    @Binding(id = R.id.user_expire_sync)
    public TextView user_expire_sync;

    /*
     * 流列表
     * */

    /**
     * 右侧流列表
     */
    @Binding(id = R.id.right_stream_list)
    public TVRecyclerAutoView right_stream_list;

    /**
     * 过滤条件子项
     */
    @Binding(id = R.id.filter_option_box)
    public ConstraintLayout filter_option_box;

    /**
     * 标签过滤
     */
    @Binding(id = R.id.filter_option_grid)
    public TVFilterView filter_option_grid;

    /**
     * 过滤标题
     */
    @Binding(id = R.id.filter_title)
    public TextView filter_title;

    /**
     * 过滤重置按钮
     */
    @Binding(id = R.id.filter_reset_btn)
    public TextView filter_reset_btn;

    /**
     * 过滤群组控件
     */
    @Binding(id = R.id.filter_option_layer)
    public ConstraintLayout filter_option_layer;

    /**
     * 地区选项子项
     */
    @Binding(id = R.id.region_option_box)
    public ConstraintLayout region_option_box;

    /**
     * 地区选项提示
     */
    @Binding(id = R.id.region_option_tips, i18n_prop = I18nProperty.REGION_OPTION_TIPS)
    public TextView region_option_tips;

    /**
     * 标签子项
     */
    @Binding(id = R.id.video_tags_option_tips, i18n_prop = I18nProperty.TAGS_OPTION_BOX_TIP)
    public TextView video_tags_option_tips;

    /**
     * 分页数据导航
     */
    @Binding(id = R.id.video_paging_nav)
    public LinearLayout video_paging_nav;

    /**
     * 分页计数
     */
    @Binding(id = R.id.page_count)
    public TextView page_count;

    /**
     * 左侧目录列表
     */
    @Binding(id = R.id.left_menu_list)
    public RecyclerView left_menu_list;

    /*
     * 地区选择
     * */

    /**
     * 弹窗化地区选择控件
     */
    @Binding(id = R.id.region_popup_layer)
    public ConstraintLayout region_popup_layer;

    /**
     * 地区选择列表
     */
    @Binding(id = R.id.region_popup_list)
    public RecyclerView region_popup_list;

    /**
     * 弹窗标题
     */
    @Binding(id = R.id.region_popup_title, i18n_prop = I18nProperty.REGION_POPUP_TITLE)
    public TextView region_popup_title;

    /*
    * 右侧边栏
    * */

    /**
     * 右侧边栏控件
     */
    @Binding(id = R.id.right_slide_side)
    public ConstraintLayout right_slide_side;

    /**
     * 列表侧边布局
     */
    @Binding(id = R.id.list_side_layout)
    public ConstraintLayout list_side_layout;

    /**
     * 我的收藏-菜单
     */
    @Binding(id = R.id.menu_option_bar, i18n_prop = I18nProperty.MY_FAVORITE_MENU)
    public LinearLayoutCompat menu_option_bar;

    /**
     * 收藏选项栏
     */
    @Binding(id = R.id.collect_option_bar)
    public LinearLayout collect_option_bar;

    /**
     * 收藏-直播选项
     */
    @Binding(id = R.id.collect_option_live, i18n_prop = I18nProperty.LIVE_TAG_LABEL)
    public TextView collect_option_live;

    /**
     * 收藏-点播选项
     */
    @Binding(id = R.id.collect_option_vod, i18n_prop = I18nProperty.MOVIE_TAG_LABEL)
    public TextView collect_option_vod;

    /**
     * 历史记录-标题栏
     */
    @Binding(id = R.id.history_title_bar)
    public LinearLayout history_title_bar;

    /**
     * 历史记录-标题
     */
    @Binding(id = R.id.history_title, i18n_prop = I18nProperty.HOME_PLAY_HISTORY_TITLE)
    public TextView history_title;

    /**
     * 侧边列表
     */
    @Binding(id = R.id.side_list_view)
    public RecyclerView side_list_view;


    /*
    * 右侧边栏设置
    * */

    /**
     * 设置侧边布局
     */
    @Binding(id = R.id.setting_side_layout)
    public ConstraintLayout setting_side_layout;

    /**
     * 语言列表-标题栏
     */
    @Binding(id = R.id.lang_list_title_bar)
    public LinearLayout lang_list_title_bar;

    /**
     * 语言列表标题
     */
    @Binding(id = R.id.lang_list_title, i18n_prop = I18nProperty.HOME_SETTING_LANG_TITLE)
    public TextView lang_list_title;

    /**
     * 语言切换-切换按钮
     */
    @Binding(id = R.id.lang_list_switch)
    public TextView lang_list_switch;

    /**
     * 设置项
     */
    @Binding(id = R.id.setting_items)
    public LinearLayoutCompat setting_items;

    /**
     * 延长会员图标
     */
    @Binding(id = R.string.font_level, type = ResId.STRING)
    public String user_extend_icon;

    /**
     * 充值图标
     */
    @Binding(id = R.string.font_money, type = ResId.STRING)
    public String user_recharge_icon;

    /**
     * 剧集图标
     */
    @Binding(id = R.string.font_history_se, type = ResId.STRING)
    public String series_episode_icon;

    /**
     * 播放时长图标
     */
    @Binding(id = R.string.font_play_2, type = ResId.STRING)
    public String play_dur_icon;

    /**
     * 是否显示用户信息-否则隐藏
     *
     * @param show - 展示
     */
    public void showUserInfoLayout(boolean show) {
        // The user block uses INVISIBLE so it keeps its space, while the login block uses GONE and
        // frees its space; exactly one of the two is shown.
        this.user_info_layout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        this.login_layout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * 错误提示, 当前不做处理
     *
     * @param message - 显示文本
     */
    public void showErrTips(String message) {
    }

    /**
     * 清空提示信息, 当前不做处理
     */
    public void cleanErrTips() {
    }

    /**
     * 右侧边栏状态校验
     *
     * @return - 检查是否已经展示右侧边栏
     */
    public boolean isShowRightSlideSide() {
        // Only the outer sidebar is checked, not which inner panel is showing.
        return Views.isVisible(this.right_slide_side);
    }

    /**
     * 右侧边栏完全隐藏
     */
    public void hideRightSlideSide() {
        // Hiding the outer layout is enough; the inner settings and list panels keep their own
        // visibility until the next show call.
        this.right_slide_side.setVisibility(View.GONE);
    }

    /**
     * 显示右侧设置边栏
     */
    public void showSettingSide() {
        // 显示右侧边栏
        this.right_slide_side.setVisibility(View.VISIBLE);
        // 显示设置布局
        this.setting_side_layout.setVisibility(View.VISIBLE);
        // 隐藏列表布局
        this.list_side_layout.setVisibility(View.GONE);
    }

    /**
     * 显示右侧列表边栏
     *
     * @param position 列表类型: 0收藏, 1历史, 2语言
     */
    public void showListSide(int position) {
        // 显示右侧边栏
        this.right_slide_side.setVisibility(View.VISIBLE);
        // 获取焦点
        this.right_slide_side.requestFocus();
        // 隐藏设置布局
        this.setting_side_layout.setVisibility(View.GONE);
        // 显示列表布局
        this.list_side_layout.setVisibility(View.VISIBLE);
        // 按列表类型展示对应标题栏
        this.collect_option_bar.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        // Example: position 1 shows only the history bar, 0 shows the favourites bar and 2 the
        // language bar; any other value leaves all three invisible but still shows the list panel.
        this.history_title_bar.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
        this.lang_list_title_bar.setVisibility(position == 2 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 初始化登录状态
     *
     * @param loginResult - 登录状态
     * @param dataVersion - 数据版本
     */
    public void initLoginStatus(boolean loginResult, String dataVersion) {
        // Rows are filled in a fixed order. First the app version as versionName_versionCode (name
        // 2.1 and code 15 give "2.1_15"), then the language name written in that language itself,
        // then the data version with blank turned to empty. The password and logout rows come last
        // and are shown only when loginResult is true. An exception at any step is printed, and
        // the remaining rows are skipped.
        try {
            // 查找用户信息
            User user = ApiContext.getInstance().getUser();
            // 已登录用户的账号
            String email = "";
            // 展示用户信息
            if (loginResult && user != null) {
                // User details need both a true loginResult and a user in ApiContext, while the
                // password and logout rows further down depend on loginResult alone.
                this.showUserInfoLayout(true);
                this.setUserInfo(user);
                // The logout row's value is taken from Strs.one over the email and the regid, then
                // trimmed.
                email = Strs.one(user.getEmail(), user.getRegid());
            } else {
                // 切换到未登录
                this.showUserInfoLayout(false);
            }
            // 设置版本号
            String version = TVApplication.getInstance().getVersionName() + '_' + TVApplication.getInstance().getVersionCode();
            // 设置应用版本
            this.setSettingItemValue(SettingItemType.APP_VERSION, version, true);
            // 获取语言
            Locale settingLang = ApiContext.getDefaultLocale();
            // 设置友好的语言名称
            this.setSettingItemValue(SettingItemType.USER_LANG, settingLang.getDisplayLanguage(settingLang), true);
            // 数据版本
            dataVersion = Strs.isBlank(dataVersion) ? "" : dataVersion;
            // 设置数据版本
            this.setSettingItemValue(SettingItemType.DATA_VERSION, dataVersion, true);
            // 设置修改密码,已登录则展示项目
            this.setSettingItemValue(SettingItemType.PASSWORD, "", loginResult);
            // 设置退出登录,已登录则展示项目
            this.setSettingItemValue(SettingItemType.LOGOUT, Strs.trim(email), loginResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新用户信息
     *
     * @param user - 用户信息
     */
    public void setUserInfo(User user) {
        // A null user is ignored and the layout stays as it was; otherwise the expiry and balance
        // are written and the info block is shown, but user_level_label is not touched here.
        if (user != null) {
            // 设置到期时间
            this.user_expire_date.setText(User.getUserExpireDateString(user.getExp_secs()));
            // 设置用户余额
            this.user_tvc_bal.setText(Yuan.toYunString(user.getCoin_bal()));
            // 改为已登录
            this.showUserInfoLayout(true);
        }
    }

    /**
     * 设置分页细节
     *
     * @param streamQuery - 当前查询语句
     * @param inPageNum   - 页内条目数
     * @param startIndex  - 开始索引
     */
    public void setPageCount(StreamQuery streamQuery, int inPageNum, int startIndex) {
        // 是否显示分页导航
        if (streamQuery.getTotal() > 0 && startIndex >= 0) {
            // 不分页时只显示总数
            if (inPageNum <= 0) {
                // The navigator appears only when the total is above 0 and startIndex is not
                // negative; otherwise it goes INVISIBLE and keeps its space. With no page size
                // only the total is shown, for example a total of 57 with inPageNum 0 shows "57".
                this.page_count.setText(Long.toString(streamQuery.getTotal()));
            } else {
                // 当前页码
                int pageIndex = Lists.calcInPageNum(startIndex, inPageNum);
                // 查找总页数
                long pageCount = Lists.calcPageCount(inPageNum, streamQuery.getTotal());
                // 拼接显示文本
                this.page_count.setText(pageIndex + "/" + pageCount);
            }
            // 展示控件
            this.video_paging_nav.setVisibility(View.VISIBLE);
        } else {
            // 隐藏控件
            this.video_paging_nav.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置当前默认地区
     *
     * @param preferences - 偏好设置
     * @param sampleList  - 地区列表
     */
    public Region setCurrentRegion(StreamType streamType, TVPreferences preferences, List<Region> sampleList) {
        // 无匹配类型返回空
        if (streamType != null && preferences != null) {
            // 查找偏好设置中的地区
            Integer currentId = preferences.getStreamDataRegionId(streamType);
            // A stored id is required; without one the label falls back to the default region tip
            // and null is returned.
            if (currentId != null) {
                // 查询地区
                Region currentRegion = Lists.find(sampleList, region -> currentId.equals(region.getId()));
                // 渲染到导航
                if (null == currentRegion) {
                    // A saved id that is missing from sampleList is shown as its number, for
                    // example 42 shows "42"; currentRegion stays null, so null is returned.
                    this.region_option_tips.setText(Integer.toString(currentId));
                } else {
                    // 读取合适的地区显示
                    String regionName = I18nSelector.getBestRegionLocaleName(currentRegion, ApiContext.getLanguage());
                    // The name is chosen for ApiContext's current language.
                    this.region_option_tips.setText(Strs.def(regionName));
                }
                return currentRegion;
            } else {
                // 设置为默认提示
                this.region_option_tips.setText(I18nProperty.REGION_OPTION_TIPS.getValue());
            }
        }
        // Also reached when streamType or preferences is null, in which case region_option_tips is
        // left unchanged.
        return null;
    }

    /**
     * Builds the settings rows once, and on later calls only refreshes their titles from each
     * type's property. The first call inflates one row per SettingItemType in enum order, with the
     * ordinal as the view id and an empty value. Later calls match titles by child index, which
     * relies on the rows still being in that enum order; a row without a title view is skipped.
     */
    public void addSettingItems(LayoutInflater inflater) {
        // Nothing happens when setting_items is null.
        if (this.setting_items != null) {
            // 先查找设置项
            SettingItemType[] itemTypes = SettingItemType.values();
            // 没有设置项则添加
            if (this.setting_items.getChildCount() == 0) {
                // 动态创建
                for (int i = 0; i < itemTypes.length; i++) {
                    // 查找关联配置
                    SettingItemType itemType = itemTypes[i];
                    // 加载设置项布局
                    ConstraintLayout itemLayout = (ConstraintLayout) inflater.inflate(R.layout.activity_home_setting_side_item, null);
                    // 以枚举序号作为ID
                    itemLayout.setId(itemType.ordinal());
                    // 标题
                    Views.setText(itemLayout.findViewById(R.id.title), itemType.getProperty().getValue());
                    // 默认为空
                    Views.setText(itemLayout.findViewById(R.id.value), "");
                    // 添加
                    this.setting_items.addView(itemLayout);
                }
            } else {
                // 已存在则更新标题
                for (int i = 0, len = this.setting_items.getChildCount(); i < len; i++) {
                    // 查找标题
                    TextView siblingTitle = this.setting_items.getChildAt(i).findViewById(R.id.title);
                    // 找到则复写
                    if (siblingTitle != null) {
                        // 取枚举项复写
                        siblingTitle.setText(itemTypes[i].getProperty().getValue());
                    }
                }
            }
        }
    }

    /**
     * 设置设置项值
     *
     * @param type    - 类型
     * @param value   - 设置
     * @param visible - 是否可见
     */
    public void setSettingItemValue(SettingItemType type, String value, boolean visible) {
        // Rows are found by a view id equal to the type's ordinal, which addSettingItems sets;
        // before those rows exist nothing matches and the call does nothing. The scan stops at the
        // first match, and visible = false uses GONE so the row takes no space.
        if (this.setting_items != null) {
            // 遍历以查找
            for (int i = 0, lens = this.setting_items.getChildCount(); i < lens; i++) {
                View child = this.setting_items.getChildAt(i);
                // 找到则复写
                if (child.getId() == type.ordinal()) {
                    // 找到值标签
                    TextView valueView = child.findViewById(R.id.value);
                    // 防止空指针
                    if (valueView != null) {
                        valueView.setText(Strs.def(value));
                    }
                    // 可见性控制
                    child.setVisibility(visible ? View.VISIBLE : View.GONE);
                    // 退出遍历
                    break;
                }
            }
        }
    }

    /**
     * 检查是否正在同步中
     *
     * @return - 正在同步返回true, 否则false
     */
    public synchronized boolean isExpireSynchronizing() {
        // The icon's visibility is the sync state: visible means a sync is running.
        return this.user_expire_sync != null && this.user_expire_sync.getVisibility() == View.VISIBLE;
    }

    /**
     * 当前同步动画循环序号
     */
    private volatile int expireSyncLoop;

    /**
     * 显示或隐藏用户有效期同步图标
     */
    public synchronized void showUserExpireSync(boolean showSync) {
        // A new animation starts only on a change from hidden to shown; calling with true while
        // the icon is already showing keeps the running loop instead of starting a second one.
        if (this.user_expire_sync != null) {
            // 当前不可见且需要同步, 则需要启动同步动画
            boolean rotation = this.user_expire_sync.getVisibility() != View.VISIBLE && showSync;
            // 显示或隐藏图标
            Views.setVisible(showSync, this.user_expire_sync);
            // Bumping expireSyncLoop invalidates any step still queued from an earlier loop.
            // Example: the icon is shown with loop 1, hidden, then shown again within 200 ms, so
            // the counter becomes 2; the queued loop-1 step then returns and only one rotation
            // chain remains.
            if (rotation) {
                // 新循环开始, 旧循环的待执行步骤随之结束
                this.expireSyncLoop++;
                // 启动动画
                this.rotationUserExpireSync();
            }
        }
    }

    /**
     * 动画开启
     */
    private synchronized void rotationUserExpireSync() {
        // 如果可见则持续执行动画, 不可见时停止
        if (this.user_expire_sync.getVisibility() == View.VISIBLE) {
            // The loop number is captured now and compared again when the delayed step runs.
            final int loop = this.expireSyncLoop;
            // 延时旋转
            MessageHandler.delay(200, () -> {
                // Each step runs 200 ms after the previous one and adds 30 degrees; 330 + 30
                // reaches 360 and resets to 0, so a full turn takes 12 steps, about 2.4 seconds.
                // The chain ends once the icon is not visible at the next scheduling check.
                if (loop != this.expireSyncLoop) {
                    return;
                }
                // 依次递增旋转
                float nextRotation = this.user_expire_sync.getRotation() + 30;
                // 超过360度取0重新开始
                this.user_expire_sync.setRotation(nextRotation >= 360 ? 0 : nextRotation);
                // 递归继续进行
                rotationUserExpireSync();
            });
        }
    }

}
