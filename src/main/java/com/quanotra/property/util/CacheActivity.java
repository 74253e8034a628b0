/*
 * Static registry of open activities, guarded by the class lock, so activities of a given class
 * can be finished from elsewhere.
 */
package com.quanotra.property.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记住打开的页面，以便在别处关闭（如退出登录时关闭首页）
 */
public class CacheActivity {

    private static final List<Activity> activityList = new ArrayList<Activity>();

    /** 记住一个页面（已结束的页面顺便移除） */
    public static synchronized void addActivity(Activity activity) {
        Iterator<Activity> it = activityList.iterator();
        while (it.hasNext()) {
            Activity a = it.next();
            // Drops an earlier entry of the same instance so re-adding does not duplicate it.
            // Finished or destroyed entries are also dropped so they are not kept.
            if (a == activity || a.isFinishing() || a.isDestroyed()) {
                it.remove();
            }
        }
        activityList.add(activity);
    }

    /** 关闭并移除记住的、属于该类的页面 */
    public static synchronized void finishSingleActivityByClass(Class<?> cls) {
        Iterator<Activity> it = activityList.iterator();
        while (it.hasNext()) {
            Activity a = it.next();
            // Matches the exact class, not subclasses, and finishes every remembered instance of
            // it.
            if (a.getClass().equals(cls)) {
                it.remove();
                if (!a.isFinishing()) {
                    a.finish();
                }
            }
        }
    }
}
