/*
 * Text helpers for input handling: extracting digit runs, stripping emoji, whitespace or
 * punctuation with regular expressions, cleaning an EditText in place, checking verification codes
 * and phone numbers, and formatting amounts to two decimals. The strip helpers return null or
 * empty input unchanged, while the code and phone checks need a non-null argument.
 */
package com.zenbetra.integralwall.utils;

import android.text.TextUtils;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrUtil {

    /**
     * 截取数字
     *
     * @param content
     * @return
     */
    public static List<Long> extractNumbers(String content) {
        List<Long> list = new ArrayList<Long>();
        if (!TextUtils.isEmpty(content)) {
            // Each maximal digit run becomes one number, so "a12b0345" gives [12, 345]. A run too
            // large for a long throws NumberFormatException.
            String regEx = "(\\d+)";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(content);
            while (m.find()) {
                list.add(Long.valueOf(m.group(1).toString()));
            }
        }
        return list;
    }

    public static String removeEmoji(String content) {
        String result = content;
        if (!TextUtils.isEmpty(content)) {
            // Matches code points U+1F000 to U+1F7FF, written as surrogate pairs, and U+2600 to
            // U+27FF; characters outside those ranges are kept.
            String emoji = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]";
            Pattern emojiPattern = Pattern.compile(emoji, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
            Matcher emoticonsMatcher = emojiPattern.matcher(content);
            result = emoticonsMatcher.replaceAll("");
            result = result.trim();
        }
        return result;
    }

    /**
     * 去除空白符号
     *
     * @param content
     * @return
     */
    private static String removeWhitespace(String content) {
        String result = content;
        if (!TextUtils.isEmpty(content)) {
            // \s* also matches the empty string, which is replaced with nothing. The net effect is
            // that every whitespace character is removed: "a b\tc" becomes "abc".
            Pattern whitespacePattern = Pattern.compile("\\s*|\t|\r|\n");
            Matcher whitespaceMatcher = whitespacePattern.matcher(content);
            result = whitespaceMatcher.replaceAll("");
            result = result.trim();
        }
        return result;
    }

    /**
     * 去除标点符号
     *
     * @param content
     * @return
     */
    private static String removePunctuation(String content) {
        String result = content;
        if (!TextUtils.isEmpty(content)) {
            // Removes the listed ASCII and full-width punctuation one character at a time.
            // Characters not in the class, such as - _ " and \, are kept.
            String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
            Pattern punctuationPattern = Pattern.compile(regEx);
            Matcher punctuationMatcher = punctuationPattern.matcher(content);
            result = punctuationMatcher.replaceAll("");
            result = result.trim();
        }
        return result;
    }

    public static void stripWhitespace(EditText editText) {
        if (editText != null) {
            String oldValue = editText.getText().toString();
            if (!TextUtils.isEmpty(oldValue)) {
                String newValue = removeWhitespace(oldValue);
                // setText runs only when something was removed, so an unchanged field keeps its
                // text and cursor. After a change the cursor moves to the end.
                if (!oldValue.equals(newValue)) {
                    editText.setText(newValue);
                    editText.setSelection(newValue.length());
                }
            }
        }
    }

    public static void removeEmoji(EditText editText) {
        if (editText != null) {
            String oldValue = editText.getText().toString();
            if (!TextUtils.isEmpty(oldValue)) {
                String newValue = removeEmoji(oldValue);
                if (!oldValue.equals(newValue)) {
                    editText.setText(newValue);
                    editText.setSelection(newValue.length());
                }
            }
        }
    }

    public static boolean isFourDigitCode(String code) {
        // Length is checked first, so "12345" fails before the digit test and "0123" passes.
        if (code.length() != 4) {
            return false;
        }
        return isDigitsOnly(code);
    }

    public static boolean isSixDigitCode(String code) {
        if (code.length() != 6) {
            return false;
        }
        return isDigitsOnly(code);
    }

    public static boolean isDigitsOnly(String data) {
        // Accepts only ASCII 0 to 9 and, because of the *, also the empty string.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(data).matches();
    }

    public static boolean isPhoneNumber(String number) {
        // An optional + with digits, then 1, then one of 3 4 5 7 8, then nine more digits.
        // "13812345678" and "+8613812345678" match; "12812345678" does not.
        Pattern pattern = Pattern.compile("(\\+\\d+)?1[34578]\\d{9}$");
        return pattern.matcher(number).matches();
    }

    public static boolean isLengthInRange(int min, int max, String value) {
        if (!TextUtils.isEmpty(value)) {
            int length = value.length();
            // Both bounds are inclusive. Null or empty text returns false even when min is 0.
            return length >= min && length <= max;
        }
        return false;
    }

    public static String formatMoney(double money) {
        // BigDecimal.valueOf uses the double's shortest decimal form, so 1.005 formats as "1.01".
        // Output always has two decimals: 3 gives "3.00".
        BigDecimal bigDecimal = BigDecimal.valueOf(money);
        // HALF_UP rounds ties away from zero, so -2.345 gives "-2.35".
        bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);    //四舍五入，保留2位小数
        return bigDecimal.toString();
    }

}
