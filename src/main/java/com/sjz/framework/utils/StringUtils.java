package com.sjz.framework.utils;

public class StringUtils {

    /** null, "" or only whitespace. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /** null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** The text for display: "" instead of null. */
    public static String getFormatStr(String str) {
        return str == null ? "" : str;
    }

    /** Password rule: 6 to 16 characters, only letters and digits, at least one of each. */
    public static boolean matchPwd(String pwd) {
        return pwd != null && pwd.matches("(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}");
    }

    /** A Shaanxi driving-trainer certificate number: 6 digits. */
    public static boolean checkShaanXiDriverTeacherId(String id) {
        return id != null && id.matches("[0-9]{6}");
    }
}
