/*
 * Keeps the stored User table and APPCache.user in step. Login replaces every stored user with the
 * given one; logout deletes them all and clears the cache.
 */
package com.quanotra.property.util;

import com.quanotra.property.entity.User;

import org.litepal.crud.DataSupport;

/**
 * 登录用户的保存与退出
 */
public class BusinessUtils {

    /** 保存登录返回的用户，作为当前用户 */
    public static void saveUserInfo(User user) {
        DataSupport.deleteAll(User.class);
        user.save();
        APPCache.user = user;
    }

    /** 退出登录：删除本地用户 */
    public static void userOut() {
        DataSupport.deleteAll(User.class);
        APPCache.user = null;
    }
}
