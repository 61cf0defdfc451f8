/*
 * Holds one place's ad configuration and decides whether its ads may be shown to a given user.
 */
package org.quatetix.tv.player.ads.support;

import org.quatetix.tv.support.utils.Strs;

public class AdPlaceSetting {

    /**
     * 广告投放位置
     */
    public AdPlace place;
    /**
     * 广告投放 App Id
     */
    public String ad_app_id;
    /**
     * 广告类型
     */
    public int ad_type;
    /**
     * 广告投放 Unit Id
     */
    public String ad_unit_id;
    /**
     * 播放多久之前自动投放广告
     */
    public int duration;
    /**
     * 首次开放广告所需的最小时长（秒）
     */
    public int fst_min_dur;
    /**
     * 第二次开放广告所需的最小时长（秒）
     */
    public int snd_min_dur;
    /**
     * 间隔广告频率（分钟）
     */
    public int interval_freq_minutes;
    /**
     * 同时呈现多少组广告
     */
    public int ad_count;
    /**
     * 免广告的用户等级
     */
    public int free_lv;
    /**
     * 广告投放个性化设置
     */
    public int flags;
    /**
     * 是否显示或播放广告
     */
    public boolean ebl;

    /**
     * All three must hold: ebl set, at least one ad per showing, and a non-blank unit id.
     */
    public boolean isAvailable() {
        return ebl && ad_count > 0 && Strs.isNotBlank(ad_unit_id);
    }

    /**
     * A free_lv of 0 exempts nobody and a null user level counts as 0; with free_lv 3, users at
     * level 3 or above skip ads.
     */
    public boolean isFreeLv(Integer userLv) {
        int lv = userLv == null ? 0 : userLv.intValue();
        return free_lv == 0 ? false : lv >= free_lv;
    }

}
