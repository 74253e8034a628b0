/*
 * Static holder for the logged-in user. BusinessUtils sets it and clears it to null on logout.
 */
package com.quanotra.property.util;

import com.quanotra.property.entity.User;

/**
 * 运行时缓存：当前登录的用户
 */
public class APPCache {
    public static User user;
}
