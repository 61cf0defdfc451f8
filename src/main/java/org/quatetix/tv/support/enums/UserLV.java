/*
 * Lists four membership levels whose codes 0 to 3 are compared numerically when ranking access.
 */
package org.quatetix.tv.support.enums;

public enum UserLV implements JEnum {
    LV0(0, "免费用户"),
    LV1(1, "普通会员"),
    LV2(2, "贵宾会员"),
    LV3(3, "超级会员"),
    ;

    private int code;
    private String title;

    UserLV(int code, String title) {
      this.code = code;
      this.title = title;
    }

    public static UserLV byCode(Integer code) {
        return Enums.getByCode(code, UserLV.class);
    }

    /**
     * Null counts as level 0 and gives "Lv0"; codes outside 0..3, such as 4 or -1, give an empty
     * string.
     */
    public static String getShowName(Integer lv) {
        int value = lv == null ? 0 : lv.intValue();
        return value == 0 ? "Lv0"
                : value == 1 ? "Lv1"
                : value == 2 ? "Lv2"
                : value == 3 ? "Lv3"
                : "";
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
      return this.code;
    }

    public String getTitle() {
      return this.title;
    }
}
