/*
 * Tests the ad screen shown before the main frame. It is started with an image URL and an ad page
 * URL. Left alone, after three seconds it starts MainActivity with isUpdate true and finishes
 * itself. Tapping the image opens WebViewActivity on the page URL and holds back the timed launch.
 * The main frame then opens only after the page returns, within half a second.
 */
package com.quanotra.property.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.AdvertisementActivity;
import com.quanotra.property.activity.main.MainActivity;
import com.quanotra.property.activity.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The ad that WelcomeActivity shows before the main frame. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementActivityTest {

    private static AdvertisementActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertisementActivity.class);
        intent.putExtra("imageUrl", "http://img.example/ad.png");
        intent.putExtra("imageHtml", "http://img.example/ad.html");
        return Robolectric.buildActivity(AdvertisementActivity.class, intent).setup().get();
    }

    @Test
    public void theAdLeadsToTheMainFrameAfterThreeSeconds() {
        AdvertisementActivity ad = start();
        // idleFor advances the main looper's clock by three seconds and runs every delayed post
        // due by then, including the screen's timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(ad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isUpdate", false));
        assertTrue(ad.isFinishing());
    }

    @Test
    public void tappingTheAdOpensItsPageAndHoldsTheMainFrameUntilItCloses() {
        AdvertisementActivity ad = start();
        ShadowActivity shadow = shadowOf(ad);
        ad.findViewById(R.id.iv_transition).performClick();
        Intent web = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://img.example/ad.html", web.getStringExtra("url"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Null here shows that the three-second timer started nothing while the ad page was open.
        assertNull(shadow.getNextStartedActivity());

        shadow.receiveResult(web, Activity.RESULT_OK, null);
        // After the page returns, half a second on the clock is enough for MainActivity to be
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
