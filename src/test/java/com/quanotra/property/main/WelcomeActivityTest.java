/*
 * Tests the launcher path from WelcomeActivity. On a first start it leads through GuideActivity to
 * password sign-in, and for a stored token it asks the server for an ad and opens either
 * AdvertisementActivity or MainActivity. With an empty token it goes to password sign-in, and an
 * expired token signs the user out. signedIn prepares storage before the activity is built,
 * Backend scripts the ad request, and passSplash moves the main looper on so the next activity has
 * started before the checks.
 */
package com.quanotra.property.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.AdvertisementActivity;
import com.quanotra.property.activity.main.GuideActivity;
import com.quanotra.property.activity.main.MainActivity;
import com.quanotra.property.activity.main.PasswordLoginActivity;
import com.quanotra.property.activity.main.WelcomeActivity;
import com.quanotra.property.entity.Simpleness;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The launcher: first start through the guide, a signed-in restart, the ad, an expired session. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * The ad request: its tokenId and simpleParam are checked, and its reply decides where the
     * launcher goes.
     */
    private static final String AD = "/rest/wy/ad/getAdInfoByAdPlace";

    @Rule
    public final TestRule backend = Backend.rule();

    private static void passSplash() {
        // Advances the main looper's clock by one second so that posts delayed up to then run; the
        // tests depend on the splash delay fitting in that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void signedIn(String token) {
        // A Simpleness row with first set to false marks the guide as already seen.
        Simpleness seen = new Simpleness();
        seen.setFirst(false);
        seen.save();
        User u = new User();
        u.setTokenId(token);
        BusinessUtils.saveUserInfo(u);
    }

    @Test
    public void firstStartShowsTheGuidePagesThenSignIn() {
        // No Simpleness row exists here, and the test expects this to count as a first start.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        passSplash();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // The intent the launcher started is reused to build the guide.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        View enter = guide.findViewById(R.id.bt_enter);
        // There are three guide pages; the enter button is hidden on page 1 and shown on page 2,
        // the last one.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());

        enter.performClick();
        assertEquals(PasswordLoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Entering from the guide stores first as false, so the following start skips the guide.
        assertFalse(DataSupport.findLast(Simpleness.class).isFirst());
    }

    @Test
    public void aSignedInUserGoesStraightToTheMainFrame() {
        signedIn("t1");
        // An empty ad list leaves no ad to show.
        Backend.answerOkList(AD, Collections.emptyList());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Backend.idle();
        passSplash();

        assertEquals("t1", Backend.lastJson(AD).get("tokenId").getAsString());
        // The ad place is named in simpleParam.
        assertEquals("WyGuidePage", Backend.lastJson(AD).get("simpleParam").getAsString());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity gets isUpdate set to true, as it does from SetPassActivity.
        assertTrue(next.getBooleanExtra("isUpdate", false));
    }

    @Test
    public void anAdNamedByTheServerIsShownFirst() {
        signedIn("t1");
        Map<String, String> ad = new HashMap<>();
        ad.put("adImgUrl", "http://img.example/ad.png");
        ad.put("adHtmlUrl", "http://img.example/ad.html");
        // A one-element list: its image and page addresses reach AdvertisementActivity as imageUrl
        // and imageHtml.
        Backend.answerOkList(AD, Collections.singletonList(ad));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Backend.idle();
        passSplash();

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(AdvertisementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://img.example/ad.png", next.getStringExtra("imageUrl"));
        assertEquals("http://img.example/ad.html", next.getStringExtra("imageHtml"));
    }

    @Test
    public void aSignedOutUserIsSentToPasswordSignInWithoutAskingForAnAd() {
        // An empty token is stored, and the test expects no ad request and a move to password
        // sign-in.
        signedIn("");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        passSplash();

        assertTrue(Backend.requests(AD).isEmpty());
        assertEquals(PasswordLoginActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredTokenSignsTheUserOut() {
        signedIn("old");
        // Result code -3 on the ad request is the expired-session case.
        Backend.answer(AD, Backend.envelope(-3, "token expired", null, null));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // passSplash is not called here; the sign-out is expected after Backend.idle alone.
        Backend.idle();

        assertNull(DataSupport.findLast(User.class));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(PasswordLoginActivity.class.getName(), next.getComponent().getClassName());
        // As in MainActivityTest's sign-out, the password screen is started with CLEAR_TASK and
        // the launcher finishes.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(welcome.isFinishing());
    }
}
