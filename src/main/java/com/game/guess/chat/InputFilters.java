/*
 * Factories for EditText input filters: one accepts only Chinese ideographs and the other caps the
 * total length. Both return null to keep typed text or an empty string to drop it, and they toast
 * when they reject or cut input.
 */
package com.game.guess.chat;

import android.text.InputFilter;
import android.text.Spanned;

import com.game.guess.R;
import com.game.guess.core.MainApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EditText 输入限制
 */
public class InputFilters {

    public static InputFilter createChineseOnlyFilter() {
        return new InputFilter() {

            // Matches one or more characters in the range U+4E00 to U+9FA5.
            Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]+");

            @Override
            public CharSequence filter(CharSequence source,
                                       int start, int end, Spanned dest, int dstart, int dend) {
                // An empty source is a deletion, which is allowed.
                if (source.length() == 0) {
                    return null;
                }
                // The whole source is tested rather than start to end, so one non-matching
                // character rejects the entire insertion.
                String text = source.toString();
                Matcher matcher = pattern.matcher(text);
                if (!matcher.matches()) {
                    ToastUtils.showToast(R.string.only_allow_chinese);
                    return "";
                }
                return null;
            }
        };
    }

    public static InputFilter createLengthFilter(int maxLength) {
        return new LengthFilter(maxLength);
    }

    static class LengthFilter implements InputFilter {
        private int maxLength;

        LengthFilter(int length) {
            maxLength = length;
        }

        @Override
        public CharSequence filter(CharSequence source,
                                   int start, int end, Spanned dest, int dstart, int dend) {
            int destLength = dest.length();
            int sourceLength = end - start;

            // Room left once the replaced range is freed: maxLength 10, dest length 8 and 2
            // replaced gives 10 - (8 - 2) = 4.
            int futureLength = maxLength - (destLength - (dend - dstart));
            // 空间不够了，就提示
            if (futureLength <= 0) {
                ToastUtils.showToast(StringUtils.getResString(MainApp.getInstance(), R.string.text_length_limit, maxLength));
                return "";
            }

            // 没有超出使用总空间的情况。
            if (futureLength >= sourceLength) {
                return null;
            }

            // 空间不够，需要处理下代理对被分到两边的情况。
            int sourceEndIndex = futureLength + start;
            char brokenChar = source.charAt(sourceEndIndex - 1);
            if (Character.isHighSurrogate(brokenChar)) {
                --sourceEndIndex;
                // 尽管空间不够，但是截取之后的子串不合法，直接返回空字符串。
                if (sourceEndIndex == start) {
                    // This early return shows no toast.
                    return "";
                }
            }

            ToastUtils.showToast(StringUtils.getResString(MainApp.getInstance(), R.string.text_length_limit, maxLength));
            return source.subSequence(start, sourceEndIndex);
        }
    }
}
