package org.quatetix.tv.support.type;

/**
 * 方向
 */
public enum Orientation {
    /** 无 */
    NONE,
    /** 横向 */
    HORIZONTAL,
    /** 竖向 */
    VERTICAL
}
