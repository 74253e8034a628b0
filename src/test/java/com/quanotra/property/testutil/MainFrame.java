package com.quanotra.property.testutil;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;

import com.quanotra.property.activity.main.MainActivity;
import com.quanotra.property.entity.Simpleness;
import com.quanotra.property.entity.User;
import com.quanotra.property.util.BusinessUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The main frame (MainActivity) for tests: a user as sign-in and the guide leave them, and quiet
 * answers for what the frame and its five tabs ask on start. A test answers a path again to change it.
 */
public final class MainFrame {

    /** Tab titles, in the order MainActivity adds them (also the fragments' tags). */
    public static final String[] TABS = {"消息", "考勤", "工作", "通讯录", "我的"};

    private MainFrame() {
    }

    /** Saves a user with this token (xqId "xq1") and the guide's "seen" record. */
    public static User signIn(String token) {
        Simpleness seen = new Simpleness();
        seen.setFirst(false);
        seen.save();
        User u = new User();
        u.setTokenId(token);
        u.setUserName("Li Lei");
        u.setWyName("Sunny Gardens");
        u.setXqId("xq1");
        u.setXqName("Block A");
        BusinessUtils.saveUserInfo(u);
        return u;
    }

    /** Answers every request the frame and its tabs send on start with an empty, successful reply. */
    public static void answerQuietly() {
        Backend.answerOk("/rest/wy/pub/getParamsValue", "1.0|1");
        Backend.answerOkList("/rest/wy/message/getUnReadMsgList", Collections.emptyList());
        Map<String, String> shift = new HashMap<>();
        shift.put("beginTime", "09:00");
        shift.put("endTime", "18:00");
        Backend.answerOk("/rest/wy/clock/getClassDefine", shift);
        Backend.answerOk("/rest/wy/clock/getAttendStaffInfo", Collections.emptyMap());
        Backend.answerOk("/rest/wy/pub/checkRight", false);
        Backend.answerOkList("/rest/wy/ad/getAdInfoByAdPlace", Collections.emptyList());
        Backend.answerOkList("/rest/wy/work/getMenuList", Arrays.asList("AppWyOaWork", "AppWyMyJob"));
        Backend.answerOk("/rest/wy/work/getUndoWorkNum", Collections.singletonMap("undoNumMap", Collections.emptyMap()));
        Backend.answer("/rest/wy/contact/getUsContactList",
                "{\"resultCode\":1,\"resultMsg\":\"ok\",\"otherMsg\":\"[Quanotra]\",\"resultList\":[]}");
    }

    /** Starts MainActivity as sign-in does (no extras) and lets its first replies arrive. */
    public static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Backend.idle();
        return controller;
    }

    /** Switches to tab i and returns its fragment once its replies have arrived. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T showTab(MainActivity activity, int i) {
        FragmentTabHost tabs = activity.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(i);
        Backend.idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(TABS[i]);
    }
}
