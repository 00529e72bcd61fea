/*
 * Static string utilities: blank checks, random codes, joining, HTML and coloured or sized spans,
 * format checks for email, phone, Chinese names, ID numbers and accounts, masking of personal
 * data, hex and MD5 output, URI query parsing, and clipboard access. Most validators first strip
 * runs of spaces, so " a b " is judged as "ab", and they return false on null or blank input.
 * Every clipboard method goes through getClipboardManager, which uses the application context from
 * ApplicationWrapper.
 */
package com.ixtalor.sdk.core.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串助手
 */
public class TextHelper {

    private static final Pattern EMAIL_ADDRESS = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    /**
     * Cached clipboard manager; while it holds null, getClipboardManager looks the service up on
     * each call.
     */
    private static final AtomicReference<ClipboardManager> CLIPBOARD_MANAGER = new AtomicReference<>();

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isEmpty(CharSequence str) {
        // Only space characters are removed, so a string made of tabs or newlines counts as
        // non-empty.
        return str == null || str.toString().replaceAll(" +", "").length() == 0;
    }

    public static boolean isEmptyOrNull(String s) {
        // Also treats the literal text "null" as empty, which is what String.valueOf produces for
        // a null reference.
        return s == null || s.replaceAll(" +", "").length() == 0 || s.equals("null");
    }

    /**
     * The result has length + 2 characters: a digit from 0 to 8, then length characters from a–z
     * and 0–9, then one lowercase letter. For length 4 a result looks like "5ab1cq". A negative
     * length throws when the array is allocated.
     */
    public static String getRandomCode(int length) {
        //ThreadLocalRandom 是一个针对多线程环境下的随机数生成器
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // 首位为一位数字，末位为一个小写字母
        String base0 = "abcdefghijklmnopqrstuvwxyz";
        char one = base0.charAt((int) (Math.random() * base0.length()));
        char[] chars = new char[length];
        for (int i = 0; i < length; ) {
            // Rejection sampling: a char code below 124 is drawn and kept only if it is a
            // lowercase letter or a digit, and drawing repeats until length of them are collected.
            char c = (char) (Math.random() * 124);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                chars[i++] = c;
            }
        }
        String text = new String(chars);
        return random.nextInt(9) + text + one;
    }

    public static String joinString(List<String> texts) {
        return joinString(",", texts);
    }

    /**
     * ["a","b","c"] with "," gives "a,b,c"; a null or empty list gives "", and null elements are
     * appended as "null".
     */
    public static String joinString(CharSequence delimiter, List<String> texts) {
        if (texts == null || texts.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < texts.size(); i++) {
            if (i < texts.size() - 1) {
                builder.append(texts.get(i)).append(delimiter);
            } else {
                builder.append(texts.get(i));
            }
        }
        return builder.toString();
    }

    public static Spanned fromHtml(String s) {
        // API 24+ requires an explicit mode, and FROM_HTML_MODE_LEGACY keeps the older parsing
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(s);
        }
    }

    /**
     * Each argv entry is compiled as a regular expression and every match in text is coloured;
     * colorId is passed directly as the ForegroundColorSpan colour value.
     */
    public static SpannableString setTextSpannable(String text, int colorId, String... argv) {
        SpannableString spannableString = new SpannableString(text);
        for (String it : argv) {
            Pattern pattern = Pattern.compile(it);
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorId);
                spannableString.setSpan(colorSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    public static boolean isEmail(String email) {
        if (email == null || email.length() <= 0) {
            return false;
        }

        email = email.replaceAll(" +", "");
        Matcher matcher = EMAIL_ADDRESS.matcher(email);
        return matcher.matches();
    }

    public static boolean isMobile(String mobiles) {
        return isMobile(mobiles, 11);
    }

    /**
     * After spaces are removed, the number must match Android's phone pattern and have exactly
     * length characters, which is 11 by default.
     */
    public static boolean isMobile(String mobiles, int length) {
        if (mobiles == null || mobiles.length() <= 0) {
            return false;
        }

        mobiles = mobiles.replaceAll(" +", "");
        return Patterns.PHONE.matcher(mobiles).matches()
                && mobiles.length() == length;
    }

    public static boolean isChinese(String mobiles) {
        if (isEmpty(mobiles)) {
            return false;
        }

        // A name may contain one middle dot (U+00B7 or U+2022) between two runs of CJK characters;
        // without a dot, only CJK characters are allowed.
        if (mobiles.contains("·") || mobiles.contains("•")) {
            return mobiles.matches("^[\\u4e00-\\u9fa5]+[\\u00B7\\u2022][\\u4e00-\\u9fa5]+$");
        } else {
            return mobiles.matches("^[\\u4e00-\\u9fa5]+$");
        }
    }

    public static boolean isIdCard(String idCardNumber) {
        if (isEmpty(idCardNumber)) {
            return false;
        }

        // Uppercasing lets a lowercase x check character pass. The accepted forms are 15 digits,
        // or 17 digits followed by a digit or X.
        idCardNumber = idCardNumber.toUpperCase(Locale.getDefault());
        return idCardNumber.matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)");
    }

    /**
     * The first character must be a letter, the lookahead rejects a remainder made only of
     * letters, and the total length is 6 to 15. So "a12345" passes, while "abcdef" and "1abcde"
     * fail.
     */
    public static boolean verifyAccount(String account) {
        String telRegex = "^([a-zA-Z])(?![a-zA-Z]+$)[0-9A-Za-z]{5,14}$";
        if (TextHelper.isEmpty(account)) {
            return false;
        } else {
            return account.matches(telRegex);
        }
    }

    /**
     * Applies the same rule as verifyAccount.
     */
    public static boolean verifyPassword(String mobiles) {
        String telRegex = "^([a-zA-Z])(?![a-zA-Z]+$)[0-9A-Za-z]{5,14}$";
        if (TextHelper.isEmpty(mobiles)) {
            return false;
        } else {
            return mobiles.matches(telRegex);
        }
    }

    /**
     * s must not be null. The first 3 and last 2 characters are kept and the rest become stars, so
     * "12345678901" becomes "123******01". Input of 5 characters or fewer comes back unmasked.
     */
    public static String hideMobileNumber(String s) {
        s = s.replaceAll(" +", "");
        if (s.isEmpty()) {
            return "";
        }

        if (s.length() <= 5) {
            return s;
        }
        final int length = s.length();
        StringBuilder builder = new StringBuilder(length);
        String str1 = s.substring(0, 3);
        String str2 = s.substring(length - 2, length);
        builder.append(str1);
        int cr = length - str1.length() - str2.length();
        for (int i = 0; i < cr; i++) {
            builder.append("*");
        }
        builder.append(str2);
        return builder.toString();
    }

    /**
     * s must not be null; only the first character is kept, so "abc" becomes "a**".
     */
    public static String hideRealName(String s) {
        s = s.replaceAll(" +", "");
        if (s.isEmpty()) {
            return "";
        }

        String name = s.substring(0, 1);
        StringBuilder builder = new StringBuilder(s.length());
        builder.append(name);
        for (int i = 1; i < s.length(); i++) {
            builder.append("*");
        }
        return builder.toString();
    }

    /**
     * Keeps the first 5 and last 2 characters, so "12345678" becomes "12345*78"; input of 7
     * characters or fewer is returned as is.
     */
    public static String hideIdCardNumber(String s) {
        if (s == null) {
            return "";
        }
        s = s.replaceAll(" +", "");
        if (s.isEmpty()) {
            return "";
        }
        if (s.length() <= 7) {
            return s;
        }

        final int length = s.length();
        StringBuilder builder = new StringBuilder(length);
        String str1 = s.substring(0, 5);
        String str2 = s.substring(length - 2, length);
        builder.append(str1);
        int cr = length - str1.length() - str2.length();
        for (int i = 0; i < cr; i++) {
            builder.append("*");
        }
        builder.append(str2);
        return builder.toString();
    }

    public static String getEditText(EditText editText) {
        Editable editable = editText.getText();
        return editable != null ? editable.toString() : "";
    }

    /**
     * Integer.toHexString sign-extends negative bytes (-1 gives "ffffffff"), so only the last two
     * digits are kept, and 10 is padded to "0A". Bytes are joined with colons, as in "0A:FF".
     */
    public static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1) {
                h = "0" + h;
            }
            if (l > 2) {
                h = h.substring(l - 2, l);
            }
            str.append(h.toUpperCase(Locale.getDefault()));
            if (i < (arr.length - 1)) {
                str.append(':');
            }
        }
        return str.toString();
    }

    /**
     * 根据不同大小显示不同字体
     */

    public static void setTextCurrencyAmount(TextView textView, String textCurrencyAmount) {

        // With a 30 px text size the symbol gets 30 / 3 * 2 = 20 px; the integer division happens
        // first, so 31 px also gives 20.
        int DIntegerBigger = (int) textView.getTextSize();//整数部分大小
        int smallTextSize = DIntegerBigger / 3 * 2;
        // A blank amount is shown as "0.00" after the currency symbol.
        String money = !isEmpty(textCurrencyAmount) ? textCurrencyAmount : "0.00";
        String currencySymbol = BigDecimalHelper.getCurrencySymbol();


        String totalMoney = currencySymbol + money;
        SpannableString span = new SpannableString(totalMoney);
        span.setSpan(new AbsoluteSizeSpan(smallTextSize), 0, currencySymbol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(DIntegerBigger), currencySymbol.length(), totalMoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);

    }

    public static void plainText(CharSequence text) {
        plainText("", text, null);
    }

    public static void plainText(CharSequence text, Runnable callback) {
        plainText("", text, callback);
    }

    public static void plainText(CharSequence label, CharSequence text) {
        plainText(label, text, null);
    }

    /**
     * Blank text is ignored and the callback is not run; a null label becomes an empty one.
     */
    public static void plainText(CharSequence label, CharSequence text, Runnable callback) {
        if (isEmpty(text)) {
            return;
        }
        ClipData clipData = ClipData.newPlainText(label != null ? label : "", text);
        getClipboardManager().setPrimaryClip(clipData);
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Returns "" unless the clip's description declares text/plain. In that case the first item's
     * text is used, falling back to coerceToText when the item holds no text.
     */
    public static CharSequence getClipboardText() {
        ClipData clip = getClipboardManager().getPrimaryClip();
        if (clip != null) {
            ClipDescription description = clip.getDescription();
            if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData.Item item = clip.getItemAt(0);
                if (item != null && item.getText() != null) {
                    return item.getText();
                } else {
                    if (item != null) {
                        return item.coerceToText(ApplicationWrapper.context());
                    }
                }
            }
        }
        return "";
    }

    /**
     * 剪切板是否有内容
     */
    public static boolean hasPrimaryClip() {
        return getClipboardManager().hasPrimaryClip();
    }

    /**
     * 删除剪切板内容
     */
    public static void clearClipboard() {
        if (!hasPrimaryClip()) {
            return;
        }
        final ClipboardManager clipboardManager = getClipboardManager();
        // API 28+ can clear the clip directly. Older versions instead overwrite it on a background
        // thread with empty clips matching each declared MIME type, and the last clip set is the
        // one that stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboardManager.clearPrimaryClip();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ClipData clipData = clipboardManager.getPrimaryClip();
                    List<ClipData> clips = new ArrayList<>();
                    // The MIME checks do not depend on i, so each item adds the same set of empty
                    // clips again.
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        if (clipData.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_URILIST)) {
                            clips.add(ClipData.newRawUri("", null));
                        }

                        if (clipData.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_INTENT)) {
                            clips.add(ClipData.newIntent("", null));
                        }

                        if (clipData.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                            clips.add(ClipData.newPlainText("", ""));
                        }

                        if (clipData.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                            clips.add(ClipData.newHtmlText("", "", ""));
                        }
                    }
                    // 用空内容覆盖原有剪切板内容
                    for (ClipData item : clips) {
                        if (item != null) {
                            clipboardManager.setPrimaryClip(item);
                        }
                    }
                }
            }).start();
        }
    }

    public static ClipboardManager getClipboardManager() {
        Context application = ApplicationWrapper.context();
        return (ClipboardManager) (CLIPBOARD_MANAGER.get() != null ? CLIPBOARD_MANAGER.get() : application.getSystemService(Context.CLIPBOARD_SERVICE));
    }

    /**
     * Splits the still-encoded query on & and on the first = of each pair, then decodes both
     * parts. For example, "a=1&b&=3" yields {a=1, b=""}, because the pair with a blank name is
     * skipped. A later duplicate key replaces the earlier value but keeps its first position, and
     * the returned map is read-only.
     */
    public static Map<String, String> getUriParameters(Uri uri) {
        String key;
        String value;
        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptyMap();
        }
        Map<String, String> params = new LinkedHashMap<>();
        int pos = 0;
        do {
            int nextAmpersand = query.indexOf('&', pos);
            int end = nextAmpersand != -1 ? nextAmpersand : query.length();
            int separator = query.indexOf('=', pos);
            // An = found after the next & belongs to a later pair, so the name runs to the end of
            // this pair and the value is empty.
            if (separator > end || separator == -1) {
                separator = end;
            }
            String name = query.substring(pos, separator);
            if (!TextHelper.isEmpty(name)) {
                value = separator == end ? "" : query.substring(separator + 1, end);
                key = Uri.decode(name);
                value = Uri.decode(value);

                params.put(key, value);
            }
            pos = end + 1;
        } while (pos < query.length());
        return Collections.unmodifiableMap(params);
    }

    /**
     * Returns the 32 lowercase hex characters of the MD5 digest of the UTF-8 bytes, or "" if the
     * algorithm or charset is unavailable; text must not be null.
     */
    public static String toMD5(String text) {
        byte[] bytes;
        try {
            //获取md5摘要对象
            MessageDigest instance = MessageDigest.getInstance("MD5");
            //计算字符串的摘要，返回字节数组
            bytes = instance.digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return "";
        }
        StringBuilder str = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            int val = b & 0xff;
            // Bytes below 16 are padded so each one contributes two digits, so 0x0a becomes "0a"
            // rather than "a".
            if (val < 16) {
                str.append("0");
            }
            str.append(Integer.toHexString(val));
        }
        return str.toString();
    }
}
