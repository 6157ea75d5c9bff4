/*
 * Does division and multiplication on BigDecimal values built from each double's decimal text, so
 * 0.1 times 3 gives 0.3 rather than a binary rounding error.
 */
package com.prilano.imlibrary.chat.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic for picture sizes.
 */
public class FormatterUtil {

    /** a / b, rounded half up to scale decimals. */
    public static double doubleExcept(double a, double b, int scale) {
        // 10 and 3 with scale 2 give 3.33, and a b of 0 throws ArithmeticException.
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double doubleMultiply(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }
}
