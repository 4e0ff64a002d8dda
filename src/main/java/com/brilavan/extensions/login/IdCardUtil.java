/*
 * Checks an 18-character identity number in order: length, 17 leading digits, a real birth date
 * that is not in the future, and then the weighted check character. The message of the first
 * failing step is returned.
 */
package com.brilavan.extensions.login;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IdCardUtil {

    //ISO 7064 MOD 11-2 的加权因子和校验码
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 返回 "" 表示身份证号码有效，否则返回错误信息。
     */
    public static String IdentityCardVerification(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return "身份证号码长度应该为18位";
        }
        // Upper-casing lets a lowercase x match the X check code.
        String id = idCard.toUpperCase(Locale.ROOT);
        if (!id.substring(0, 17).matches("\\d{17}")) {
            return "身份证号码前17位应该都为数字";
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
            // Strict parsing rejects a month of 13 or a day of 32 instead of rolling it over.
            format.setLenient(false);
            if (format.parse(id.substring(6, 14)).after(new Date())) {
                return "身份证出生日期不能晚于今天";
            }
        } catch (ParseException e) {
            return "身份证出生日期无效";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum of the 17 digits modulo 11 indexes CHECK_CODES; a sum of 123 leaves 2,
        // so the last character must be X.
        if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
            return "身份证校验码无效";
        }
        return "";
    }
}
