/*
 * Defines content flags packed into a long bit mask, where a flag with code n occupies bit n-1 and
 * code 0 contributes no bit. Static helpers read such masks to validate them, decide whether a
 * user level may play the content, derive the required level and pick a localized status tip. Each
 * test goes through getBits and isInBits.
 */
package org.quatetix.tv.support.enums;

/**
 * 标记
 */
public enum TVFlag implements JEnum {
    // 通用属性
    NO_LIMIT(0,                 "无要求"),
    NEED_PAY(1,                 "需要付费"),
    SAFE_LOCK(2,                "安全锁"),
    PREVIEW(3,                  "试看"),
    AD_WARN(4,                  "广告警告"),

    // Lv0, Lv1, Lv2, Lv3
    PLAY_ON_LV0(10,             "免费以上可观看"),
    PLAY_ON_LV1(11,             "LV1以上可观看"),
    PLAY_ON_LV2(12,             "LV2以上可观看"),
    PLAY_ON_LV3(13,             "LV3以上可观看"),

    // 频道简介
    CHANNEL_INTRO(20,           "频道简介"),

    // TIP
    TIP_TRAILER(24,             "预告片"),
    TIP_UPDATING(25,            "更新中"),
    TIP_FINISHED(27,            "已完结"),
    ;

    private int code;
    private String title;

    TVFlag(int code, String title) {
        // Construction fails for codes outside 0..63, which aborts loading of the whole enum.
        if(code < 0) throw new ExceptionInInitializerError("code < 0");
        if(code > 63) throw new ExceptionInInitializerError("code > 63");
        this.code = code;
        this.title = title;
    }

    public long getBits() {
        // Code 0 maps to an empty mask; otherwise PLAY_ON_LV1 (code 11), for example, yields 1 <<
        // 10 = 1024.
        return code == 0 ? 0L : 1 << (code - 1);
    }

    /**
     * A null mask is treated as empty, so NEED_PAY.add2Bits(null) gives 1, that flag's bit alone.
     */
    public long add2Bits(Long bits) {
        return add2Bits(bits == null ? 0L : bits);
    }

    public long add2Bits(long bits) {
        return bits | getBits();
    }

    public boolean isInBits(Long bits) {
        return bits != null && isInBits(bits.longValue());
    }

    /**
     * NO_LIMIT has an empty mask, so it is never reported as present.
     */
    public boolean isInBits(long bits) {
        return (bits & getBits()) != 0l;
    }

    public boolean isNotInBits(Long bits) {
        return !isInBits(bits);
    }

    public boolean isNotInBits(long bits) {
        return !isInBits(bits);
    }

    /**
     * Clears every defined flag's bit and accepts only if nothing remains; null and 0 pass, while
     * a mask holding 16 fails because no code 5 is defined.
     */
    public static boolean isAllDefinitionIfNotNull(Long bits) {
        boolean ok = true;
        if (bits != null && bits.longValue() != 0L) {
            long left = bits;
            for (TVFlag flag : values()) {
                left &= ~flag.getBits();
            }
            ok = left == 0L;
        }
        return ok;
    }

    public static boolean isNeedLevel1to3(Long bits) {
        return bits != null && (PLAY_ON_LV1.isInBits(bits) || PLAY_ON_LV2.isInBits(bits) || PLAY_ON_LV3.isInBits(bits));
    }

    /**
     * Null or zero flags allow play; otherwise a null level denies it. The first matching level
     * flag decides, checked from LV0 up to LV3, so with LV1 and LV3 both set an LV1 user may play.
     * Without any level flag, play is denied only when NEED_PAY is set. Example: bits 2048
     * (PLAY_ON_LV2) with LV1 compares 1 >= 2 and returns false.
     */
    public static boolean isCanPlay(UserLV lv, Long bits) {
        // 默认值：免费以上可观看
        boolean isCan = true;
        if (bits != null && bits.longValue() != 0L) {
            if(lv != null) {
                if(PLAY_ON_LV0.isInBits(bits)) {
                    isCan = true;
                } else if(PLAY_ON_LV1.isInBits(bits)) {
                    isCan = lv.getCode() >= UserLV.LV1.getCode();
                } else if(PLAY_ON_LV2.isInBits(bits)) {
                    isCan = lv.getCode() >= UserLV.LV2.getCode();
                } else if(PLAY_ON_LV3.isInBits(bits)) {
                    isCan = lv.getCode() >= UserLV.LV3.getCode();
                } else {
                    isCan = NEED_PAY.isNotInBits(bits);
                }
            } else {
                isCan = false;
            }
        }
        return isCan;
    }

    /**
     * Returns 0 for null or zero flags, else the code of the lowest of LV1..LV3 present, else -1,
     * which includes masks holding only PLAY_ON_LV0.
     */
    public static int getPlayLv(Long bits) {
        // 默认值：0
        int lv = 0;
        if (bits != null && bits.longValue() != 0L) {
            if(PLAY_ON_LV1.isInBits(bits)) {
                lv = UserLV.LV1.getCode();
            } else if(PLAY_ON_LV2.isInBits(bits)) {
                lv = UserLV.LV2.getCode();
            } else if(PLAY_ON_LV3.isInBits(bits)) {
                lv = UserLV.LV3.getCode();
            } else {
                lv = -1;
            }
        }
        return lv;
    }

    public static String getFlagTipText(Long flags) {
        return flags == null ? "" : getFlagTipText(flags.longValue());
    }

    /**
     * Finished outranks updating, which outranks trailer; with none of the three set the result is
     * an empty string.
     */
    public static String getFlagTipText(long flags) {
        String text = "";
        if(TIP_FINISHED.isInBits(flags)) {
            text = I18nProperty.TVFLAG_TIP_FINISHED.getValue();
        } else if(TIP_UPDATING.isInBits(flags)) {
            text = I18nProperty.TVFLAG_TIP_UPDATING.getValue();
        } else if(TIP_TRAILER.isInBits(flags)) {
            text = I18nProperty.TVFLAG_TIP_TRAILER.getValue();
        }
        return text;
    }

    public static TVFlag byCode(Integer code) {
        return Enums.getByCode(code, TVFlag.class);
    }

    public boolean isCode(Integer code) {
        return code != null && this.code == code.intValue();
    }

    public boolean isCode(int code) {
        return this.code == code;
    }

    public boolean isNotCode(Integer code) {
        return !isCode(code);
    }

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }
}
