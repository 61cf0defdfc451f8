package org.quatetix.tv.support.type;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 元类型
 */
public final class Yuan implements Serializable {

    public final static Yuan ZERO = new Yuan(0);

    /**
     * Holds 100 fen, which toString prints as 1.00.
     */
    public final static Yuan ONE_YUAN = new Yuan(100);

    /**
     * Has no value, so isNull is true, and equals returns false for it, even when it is compared
     * with itself.
     */
    public final static Yuan NULL = new Yuan();

    /**
     * Count of fen; null means no amount at all.
     */
    private Long value;

    public Long value() {
        return this.value;
    }

    public Yuan() {
    }

    /**
     * The int and long constructors take fen, not yuan: new Yuan(100) is 1.00.
     */
    public Yuan(int fen) {
        this.value = (long) fen;
    }

    public Yuan(long fen) {
        this.value = fen;
    }

    /**
     * BigDecimal.valueOf goes through Double.toString and toPlainString removes any exponent, so
     * 12.345 becomes "12.345" and then 1234 fen, with the third fraction digit dropped.
     */
    public Yuan(double yuan) {
        this.value = toFenByYuan(BigDecimal.valueOf(yuan).toPlainString());
    }

    /**
     * A null Double leaves value null, so valueOf((Double) null) gives a null-valued instance, not
     * a null reference.
     */
    public Yuan(Double yuan) {
        if (yuan != null) {
            this.value = toFenByYuan(BigDecimal.valueOf(yuan).toPlainString());
        }
    }

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    /**
     * Parses with fromYuan, not toFenByYuan; for plain text such as "12.3" both give 1230 fen.
     */
    public static Yuan valueOf(double yuan) {
        return Yuan.fromYuan(BigDecimal.valueOf(yuan).toPlainString());
    }

    public static Yuan valueOf(Double yuan) {
        return new Yuan(yuan);
    }

    public static Yuan valueOf(long fen) {
        return new Yuan(fen);
    }

    public static Yuan valueOf(int fen) {
        return new Yuan(fen);
    }

    /**
     * 转 double 类型
     */
    public Double toDouble() {
        // Divides by 100.0 so the result keeps its fraction: 1234 fen becomes 12.34.
        if (this.value == null) {
            return null;
        } else {
            return value / 100.0;
        }
    }

    public static boolean isNull(Yuan yuan) {
        return yuan == null || yuan.isNull();
    }

    /**
     * Null or blank text returns null. Text without a dot is whole yuan, so "12" gives 1200, and
     * Long.parseLong handles a minus sign there. Text with a dot is split into its integer and
     * fraction parts, and an empty part counts as zero: ".5" gives 50 and "5." gives 500. Text
     * that is not a number throws NumberFormatException from parseLong.
     */
    public static Yuan fromYuan(String yuanText) {
        String data = (yuanText == null ? null : yuanText.trim());
        if (data == null || data.isEmpty()) {
            return null;
        }

        Yuan result = new Yuan();
        if (data.indexOf(".") == -1) {
            // 整数运算
            result.value = (Long.parseLong(data) * 100L);
        } else {
            // The sign is stripped before splitting and applied once at the end, because "-0"
            // parses to 0 and "-0.5" would otherwise lose its sign, giving 50 instead of -50.
            boolean neg = (data.indexOf("-") == 0);
            if (neg) {
                data = data.substring(1);
            }

            // 小数点
            String[] da = data.split("\\.", -1);
            // More than one dot, as in "1.2.3", is rejected.
            if (da.length > 2) {
                throw new IllegalArgumentException(String.format("数据格式错误，无法转换为分: %s", data));
            }

            String dotFront = da[0].trim();
            String dotBack = da[1].trim();

            long value = 0L;
            if (!dotFront.isEmpty()) {
                value = value + (Long.parseLong(dotFront) * 100L);
            }

            if (!dotBack.isEmpty()) {
                long dotBackLong;
                // A single fraction digit means tenths: "1.5" gives 5 × 10 = 50 fen, plus 100 from
                // the integer part.
                if (dotBack.length() == 1) {
                    dotBackLong = Long.parseLong(dotBack) * 10L;
                } else if (dotBack.length() == 2) {
                    dotBackLong = Long.parseLong(dotBack);
                } else {
                    // Extra fraction digits are truncated, not rounded: "0.999" gives 99.
                    dotBackLong = Long.parseLong(dotBack.substring(0, 2));
                }

                value = value + dotBackLong;
            }

            result.value = value;
            if (neg) {
                result.value = -result.value;
            }
        }

        return result;
    }

    /**
     * Reads characters one by one, adding each digit to dec and counting the digits after the dot
     * in dot, which stays -1 until a dot is seen. Missing fraction digits are then made up by
     * multiplying. For "100.99", dec is 10099 and dot is 2, so the result is 10099. "100.9" gives
     * 1009 × 10 = 10090, and both "100" and "100." give 100 × 100 = 10000.
     */
    public static Long toFenByYuan(String yuan) {
        String val = (yuan == null ? null : yuan.trim());
        if (val == null || val.isEmpty()) {
            return null;
        }

        long dec = 0;
        int dot = -1;

        // A leading minus is skipped here and put back at the end, so "-1.5" gives -150.
        int pos = val.charAt(0) == '-' ? 1 : 0;
        for (; pos < val.length(); pos++) {
            // The test runs before each character is read, so characters after the second fraction
            // digit are never read or checked: "1.239" gives 123.
            if (dot >= 2) break;

            char ch = val.charAt(pos);
            // A second dot throws.
            if (ch == '.') {
                if (dot == -1) {
                    dot++;
                } else {
                    throw new IllegalArgumentException(String.format("%s非正确数值", val));
                }
            } else if (ch >= '0' && ch <= '9') {
                if (dot != -1) {
                    dot++;
                }

                int num = ch - '0';
                dec = dec * 10 + num;
            } else {
                throw new IllegalArgumentException(String.format("%s非正确数值", val));
            }
        }

        // Both dot 0 ("5.") and dot -1 ("5") need all two fraction digits, so both take the × 100
        // branch.
        if (dot != 2) {
            if (dot == 1) {
                dec = dec * 10;
            } else {
                dec = dec * 100;
            }
        }

        if (val.charAt(0) == '-') {
            dec = -dec;
        }

        return dec;
    }

    public boolean isNull() {
        return (this.value == null);
    }

    public boolean isNotNull() {
        return (this.value != null);
    }

    /**
     * isNeg and isZero throw on a null value instead of answering false.
     */
    public boolean isNeg() {
        if (isNull()) {
            throw new NullPointerException();
        } else {
            return (value < 0);
        }
    }

    public boolean isZero() {
        if (isNull()) {
            throw new NullPointerException();
        }
        return value != null && value == 0L;
    }

    /**
     * add and sub unbox both values, so a null value on either side, or a null argument, throws
     * NullPointerException.
     */
    public Yuan add(Yuan yuan) {
        return new Yuan(this.getValue() + yuan.getValue());
    }

    public Yuan sub(Yuan yuan) {
        return new Yuan(this.getValue() - yuan.getValue());
    }

    public Yuan mul(int arg) {
        if (this.isNull()) {
            throw new IllegalArgumentException("Value is null.");
        }

        // Scales the fen count: 250 fen × 3 gives 750.
        return new Yuan(this.value * arg);
    }

    public Yuan mul(Yuan arg) {
        if (this.isNull()) {
            throw new IllegalArgumentException("Value is null.");
        }

        if (arg == null || arg.isNull()) {
            throw new IllegalArgumentException("Other value is null.");
        }

        // Multiplies the two fen counts as they are: 200 and 300 give 60000.
        return new Yuan(this.value * arg.value);
    }

    public static String toYunString(Long fen) {
        if (fen == null) {
            return null;
        } else {
            return toYunString(fen.longValue());
        }
    }

    /**
     * Takes the sign from fen and the digits from its absolute value, padding to two fraction
     * digits: 5 gives "0.05", 45 gives "0.45" and -1234 gives "-12.34".
     */
    public static String toYunString(long fen) {
        long abs = Math.abs(fen);
        String sinal = fen < 0 ? "-" : "";
        if (abs < 10) {
            return sinal + "0.0" + abs;
        } else if (abs < 100) {
            return sinal + "0." + abs;
        } else {
            int decimal = (int) (abs % 100);
            long inter = abs / 100;
            return sinal + inter + "." + (decimal < 10 ? "0" + decimal : decimal);
        }
    }

    /**
     * 是否是小数点后全是0的浮点类型的字符串
     */
    public static boolean isIgnoreFloat(String val) {
        // True only when there is a dot after the first character and every character after the
        // last dot is '0', including when there are none. So "12.00" and "12." are true, while
        // "12", ".0" and null are false.
        int index = (val == null ? -1 : val.lastIndexOf('.'));
        if (index > 0) {
            // 后面都是0的浮点型
            for (int pos = index + 1, len = val.length(); pos < len; pos++) {
                if (val.charAt(pos) != '0') {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * 如果是忽略的浮点数，则去除掉小数点
     */
    public static String trimIfIgnoreFloat(String val) {
        // "12.00" becomes "12"; any other text, including null, is returned unchanged.
        if (isIgnoreFloat(val)) {
            int index = val.lastIndexOf('.');
            if (index > 0) {
                val = val.substring(0, index);
            }
        }

        return val;
    }

    @Override
    public int hashCode() {
        // Hashes the fen count and gives 0 for a null value, so equal instances share a hash.
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        // Equality depends only on the fen count, and an instance with a null value is equal to
        // nothing.
        return other != null && other instanceof Yuan
                && value != null && value.equals(((Yuan) other).value);
    }

    public boolean eq(Yuan arg) {
        return this.equals(arg);
    }

    /**
     * The comparisons unbox both values, so a null value on either side throws
     * NullPointerException.
     */
    public boolean gt(Yuan arg) {
        return this.value > arg.getValue();
    }

    public boolean gte(Yuan arg) {
        return this.value >= arg.getValue();
    }

    public boolean lt(Yuan arg) {
        return this.value < arg.getValue();
    }

    public boolean lte(Yuan arg) {
        return this.value <= arg.getValue();
    }

    /**
     * 按照比例分
     *
     * @param ratio 比例（百分比式）
     * @return 相应比例的元
     */
    public Yuan percent(int ratio) {
        if (this.value == null) {
            return null;
        } else {
            // Multiplies before dividing so precision is kept until the last step, then long
            // division truncates toward zero: 1999 fen × 15 / 100 gives 299.
            return new Yuan((this.value * ratio) / 100L);
        }
    }

    /**
     * 按照比例分
     *
     * @param ratio 比例（千分比式）
     * @return 相应比例的元
     */
    public Yuan permille(int ratio) {
        if (this.value == null) {
            return null;
        } else {
            // With a per-mille ratio, 1999 × 15 / 1000 gives 29.
            return new Yuan((this.value * ratio) / 1000L);
        }
    }

    /**
     * 按照比例分
     *
     * @param ratio 比例（万分比式）
     * @return 相应比例的元
     */
    public Yuan perwan(int ratio) {
        if (this.value == null) {
            return null;
        } else {
            // With a per-ten-thousand ratio, 1999 × 15 / 10000 gives 2.
            return new Yuan((this.value * ratio) / 10000L);
        }
    }

    @Override
    public String toString() {
        if (this.value == null) {
            // A null value prints as an empty string, not "null".
            return "";
        }

        long val = this.value;
        if (val == 0) {
            return "0.00";
        }

        // The remainder is taken from the absolute value so that a negative amount gets one
        // leading minus: -105 gives "-1.05".
        long dec = Math.abs(val) % 100; // 小数部分
        StringBuilder sb = new StringBuilder(20);
        if (val < 0) {
            sb.append("-");
        }

        // Pads a single-digit remainder with a zero: 1205 gives "12.05".
        sb.append(Math.abs(val) / 100).append(".").append(dec < 10 ? "0" : "").append(dec);
        return sb.toString();
    }

    public static void main(String[] args) {
        // Prints 10099.
        System.out.println(Yuan.toFenByYuan("100.99"));
    }
}
