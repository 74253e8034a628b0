/*
 * Robolectric tests of the screen that loads one check item's full description. Each case queues a
 * reply for the item-info endpoint, starts the screen with an itemId extra and drains pending
 * work. It then checks the request body, the shown description, the latest toast, or whether the
 * screen is finishing. A signed-in user with token t1 is stored before every case.
 */
package com.quanotra.property.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.quality.QualityCheckContentActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QualityCheckContentActivityTest {
    private static final String INFO = "/rest/qa/check/getItemInfo";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** Opened as QualityCheckInputActivity opens it from its description link. */
    private static QualityCheckContentActivity open(String answer) {
        // The reply is queued before the activity is built because the tests expect the item-info
        // request to go out during setup(). idle() afterwards lets the reply reach the screen
        // before open() returns it.
        Backend.answer(INFO, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QualityCheckContentActivity.class);
        intent.putExtra("itemId", "i1");
        QualityCheckContentActivity activity = Robolectric.buildActivity(QualityCheckContentActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    @Test
    public void showsTheItemsFullDescription() {
        QualityCheckContentActivity activity = open(Backend.envelope(1, "ok", "resultEntity", "通道内不得堆放杂物，消防门常闭。"));

        // The itemId from the intent extra must arrive inside simpleArgs, and the resultEntity
        // string is shown unchanged in the main text view.
        assertEquals("i1", Backend.lastJson(INFO).getAsJsonObject("simpleArgs").get("itemId").getAsString());
        assertEquals("通道内不得堆放杂物，消防门常闭。", ((TextView) activity.findViewById(R.id.tv_main)).getText().toString());
    }

    @Test
    public void aRefusedLoadShowsTheServerMessage() {
        // A resultCode of 0 counts as a refusal, and the server's message must be the latest
        // toast.
        open(Backend.envelope(0, "检查项不存在", null, null));

        assertEquals("检查项不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredTokenClosesTheScreen() {
        // A resultCode of -3 is handled as an expired token, and the screen must be finishing
        // afterwards.
        QualityCheckContentActivity activity = open(Backend.envelope(-3, "token expired", null, null));

        assertTrue(activity.isFinishing());
    }
}
