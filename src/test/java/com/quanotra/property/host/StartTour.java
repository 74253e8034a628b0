/*
 * Walks screen to screen by following each screen's started intent, from welcome through guide
 * pages and sign-in to the main frame's tabs. show idles the backend and then prints a freshly
 * built screen. next builds whatever activity the previous screen started, using that same intent.
 * print and collect walk the visible view tree and gather the text shown. Clock advances and idles
 * between steps let delayed work and backend answers land before each screen is read.
 */
package com.quanotra.property.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.WelcomeActivity;
import com.quanotra.property.testutil.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * The start command's host part (README): starts the launcher under Robolectric with the backend
 * stand-in answering from stubs/server/data, follows what a new user sees — welcome, guide, sign-in,
 * main frame with its menu — and prints each screen's visible text. Run it with
 * {@code mvn -B test -Dtest=StartTour}; the phone and password typed at sign-in can be given with
 * -Dtour.phone=... -Dtour.password=....
 */
@RunWith(RobolectricTestRunner.class)
public class StartTour {

    @Test
    public void tour() {
        // There is no @Rule here, so the backend is started explicitly before any screen is built,
        // and before its data folder is set.
        Backend.start();
        Backend.server().dataFolder(new File("stubs/server/data"));

        Activity welcome = show(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        // Advancing the main looper's clock by a second lets the welcome screen's delayed work
        // start the guide; next() throws if nothing was started by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Activity guide = show(next(welcome));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        // Page 0 was already printed by show(), so the loop starts at 1 and labels pages from 2;
        // with 3 pages it prints guide page 2 and guide page 3.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            // Idling after each page change lets the pager build the new page before its views are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            print("guide page " + (page + 1), guide);
        }
        guide.findViewById(R.id.bt_enter).performClick();

        Activity login = show(next(guide));
        ((EditText) login.findViewById(R.id.phone_number)).setText(System.getProperty("tour.phone", "13800000000"));
        ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("tour.password", "123456"));
        login.findViewById(R.id.btn_login).performClick();
        // Lets the sign-in request be answered so that login has started the main screen before
        // next() looks for it.
        Backend.idle();

        Activity main = show(next(login));
        FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        // Tabs 1 to 4 are selected and printed as tabs 2 to 5; tab 0 was printed by show(), and
        // each switch is idled so the tab's own requests are answered first.
        for (int tab = 1; tab < 5; tab++) {
            tabHost.setCurrentTab(tab);
            Backend.idle();
            print(main.getClass().getSimpleName() + " tab " + (tab + 1), main);
        }
    }

    /**
     * Rebuilds the started activity class with the very intent that started it, so its extras
     * carry over; a screen that started nothing ends the tour with an exception naming that
     * screen.
     */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new IllegalStateException(from.getClass().getSimpleName() + " opened no screen");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Idles first so the screen's startup requests are answered before its text is captured.
     */
    private static Activity show(Activity activity) {
        Backend.idle();
        print(activity.getClass().getSimpleName(), activity);
        return activity;
    }

    private static void print(String title, Activity activity) {
        StringBuilder out = new StringBuilder("=== ").append(title).append(" ===\n");
        collect(activity.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    /**
     * Depth-first walk that stops at any view that is not VISIBLE, so nothing inside a hidden
     * container is printed. A TextView contributes its text, or its hint when the text is empty,
     * trimmed and with newlines flattened to spaces, and blank results are dropped.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.toString().trim().length() > 0) {
                out.append("  ").append(shown.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
