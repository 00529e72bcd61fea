/*
 * Arithmetic, rounding and formatting helpers for amounts passed as any Number. Each operation
 * turns its operands into doubles and then into BigDecimal through valueOf, which uses the
 * double's shortest decimal string, so add(0.1, 0.2) gives exactly 0.3 rather than
 * 0.30000000000000004. The double-returning variants convert that exact result back. Other helpers
 * parse text to numbers, set a scale, format with the default locale's NumberFormat and look up
 * currency symbols.
 */
package com.ixtalor.sdk.core.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * BigDecimal - (加减乘除) ArithUtils Helper
 */
public class BigDecimalHelper {

    /**
     * "^([-+])?\\d+(\\.\\d+)?$"
     * 1.可以以"-"或"+"开头, 本身没有正负号, 变通支持0.x等开头的小数.
     * 2.整数部分至少为1个数字.
     * 3.如果有小数, 小数部分至少为1个数字.
     */
    private static final String AMOUNT = "^([-+])?\\d+(\\.\\d+)?$";

    /**
     * 获取货币符号
     *
     * @return String
     */
    public static String getCurrencySymbol() {
        String currencySymbol = getCurrencySymbol(Locale.CHINA);
        // When the CNY symbol comes back as the fullwidth yen sign, it is replaced by the HTML yen
        // entity rendered through TextHelper.fromHtml.
        return currencySymbol.equals("\uffe5") ? TextHelper.fromHtml("&yen").toString() : currencySymbol;
    }

    /**
     * 获取货币符号
     *
     * @param locale Locale
     * @return String
     */
    public static String getCurrencySymbol(Locale locale) {
        // Currency.getInstance throws IllegalArgumentException for a locale whose country has no
        // supported currency.
        return Currency.getInstance(locale).getSymbol();
    }

    //region <加法运算>
    public static double add(Number amount1, Number amount2) {
        return BigDecimalHelper.addOperation(amount1, amount2).doubleValue();
    }

    public static BigDecimal addOperation(Number amount1, Number amount2) {
        // A null operand throws NullPointerException here; the same holds for every operation
        // below.
        BigDecimal b1 = BigDecimal.valueOf(amount1.doubleValue());
        BigDecimal b2 = BigDecimal.valueOf(amount2.doubleValue());
        return b1.add(b2);
    }
    //endregion


    //region <减法运算>
    public static double subtract(Number amount1, Number amount2) {
        return BigDecimalHelper.subtractOperation(amount1, amount2).doubleValue();
    }

    public static BigDecimal subtractOperation(Number amount1, Number amount2) {
        BigDecimal b1 = BigDecimal.valueOf(amount1.doubleValue());
        BigDecimal b2 = BigDecimal.valueOf(amount2.doubleValue());
        return b1.subtract(b2);
    }
    //endregion

    //region <乘法运算>
    public static double multiply(Number amount1, Number amount2) {
        return BigDecimalHelper.multiplyOperation(amount1, amount2).doubleValue();
    }

    public static BigDecimal multiplyOperation(Number amount1, Number amount2) {
        BigDecimal b1 = BigDecimal.valueOf(amount1.doubleValue());
        BigDecimal b2 = BigDecimal.valueOf(amount2.doubleValue());
        return b1.multiply(b2);
    }
    //endregion

    //region <除法运算>
    public static double divide(Number amount1, Number amount2) {
        return BigDecimalHelper.divideOperation(amount1, amount2).doubleValue();
    }

    public static BigDecimal divideOperation(Number amount1, Number amount2) {
        // b1/b2
        BigDecimal b1 = BigDecimal.valueOf(amount1.doubleValue());
        BigDecimal b2 = BigDecimal.valueOf(amount2.doubleValue());
        // DECIMAL128 caps the quotient at 34 significant digits with half-even rounding, so 1/3
        // returns a rounded value instead of throwing; a zero divisor still throws
        // ArithmeticException.
        return b1.divide(b2, MathContext.DECIMAL128);
    }
    //endregion

    public static Number format(int number) {
        // Goes through the String overload, so an int gets the same parsing as text.
        return format(String.valueOf(number));
    }

    public static Number format(String number) {
        if (!TextHelper.isEmpty(number)) {
            // Only space characters are removed, so "1 000" becomes "1000"; tabs and other
            // whitespace stay. Empty input is parsed as "0".
            number = number.replaceAll(" +", "");
        } else {
            number = "0";
        }

        try {
            // Parses the leading number in the default locale and ignores trailing text, returning
            // a Long for whole values and a Double otherwise.
            return NumberFormat.getNumberInstance().parse(number);
        } catch (Exception e) {
            // Text with no leading number, such as "abc", yields the Integer 0.
            return 0;
        }
    }

    public static BigDecimal format(Number number, int newScale, RoundingMode roundingMode) {
        BigDecimal b = BigDecimal.valueOf(number.doubleValue());
        // For example format(2.345, 2, HALF_UP) gives 2.35, because valueOf keeps 2.345 as exact
        // decimal digits before rounding.
        return b.setScale(newScale, roundingMode);
    }

    //region <格式化金额>
    public static String formatAmount(Number number, int scale, RoundingMode roundingMode) {
        return formatAmount(number, scale, true, roundingMode);
    }

    public static String formatAmount(Number number, int scale, boolean groupingUsed, RoundingMode roundingMode) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(scale);
        // Equal minimum and maximum fraction digits fix the decimals, so 1234.5 with scale 2 gives
        // "1,234.50" in an English locale, or "1234.50" with grouping off.
        numberFormat.setMinimumFractionDigits(scale);
        numberFormat.setGroupingUsed(groupingUsed);
        numberFormat.setRoundingMode(roundingMode);
        return numberFormat.format(number);
    }
    //endregion

}
