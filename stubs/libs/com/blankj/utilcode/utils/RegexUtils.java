// Stand-in for utilcode's RegexUtils: exact mainland-China mobile number check.
package com.blankj.utilcode.utils;

import java.util.regex.Pattern;

public class RegexUtils {

    private static final Pattern MOBILE_EXACT = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobileExact(CharSequence input) {
        return MOBILE_EXACT.matcher(input).matches();
    }
}
