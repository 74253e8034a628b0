/*
 * Blank checks in which null, empty and whitespace-only strings all count as empty.
 */
package com.quanotra.property.util;

/**
 * 字符串校验
 */
public class ValidateHelper {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
