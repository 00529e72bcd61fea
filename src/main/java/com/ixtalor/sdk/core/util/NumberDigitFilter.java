package com.ixtalor.sdk.core.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 数字输入过滤: 限制小数位数, 0表示只能输入整数
 */
public class NumberDigitFilter implements InputFilter {

    private final int decimalDigits;

    public NumberDigitFilter(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
        String regex = decimalDigits > 0 ? "\\d*(\\.\\d{0," + decimalDigits + "})?" : "\\d*";
        return result.matches(regex) ? null : "";
    }
}
