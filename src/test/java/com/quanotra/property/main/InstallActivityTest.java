/*
 * Tests the settings screen, started without extras after MainFrame signs in "t1". Clearing the
 * cache deletes the files and keeps the sign-in. The version row asks the server and compares its
 * answer with the local "V1.0". Rows also lead to the password and about screens. Sign-out calls
 * LOGOUT, forgets the user, resets Simpleness and restarts at the password login. It also finishes
 * the main frame, unless Simpleness marks unsent meter readings; then a dialog asks first.
 */
package com.quanotra.property.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.AboutActivity;
import com.quanotra.property.activity.main.InstallActivity;
import com.quanotra.property.activity.main.MainActivity;
import com.quanotra.property.activity.main.PasswordLoginActivity;
import com.quanotra.property.activity.main.UpdatPasswordActivity;
import com.quanotra.property.entity.Simpleness;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

/** Settings (the "me" tab opens it with no extras): cache, password, about, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class InstallActivityTest {

    private static final String LOGOUT = "/rest/wy/user/logout";

    @Rule
    public final TestRule backend = Backend.rule();

    @Before
    public void setUp() {
        MainFrame.signIn("t1");
        MainFrame.answerQuietly();
    }

    private static InstallActivity start() {
        return Robolectric.buildActivity(InstallActivity.class).setup().get();
    }

    private static String text(InstallActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void clearingTheCacheEmptiesItAndShowsSo() throws IOException {
        // The first instance only supplies the cache directory. The second is started after the
        // file exists, so its cache size reads the new file.
        InstallActivity seed = start();
        File cached = new File(seed.getCacheDir(), "img/photo.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        InstallActivity settings = start();
        // 2048 bytes show as 2048 / 1024 = 2.00 with two decimals and the unit KB.
        assertEquals("2.00KB", text(settings, R.id.tv_cache));
        assertEquals("V1.0", text(settings, R.id.tv_version));

        settings.findViewById(R.id.ll_cache_remove).performClick();
        assertFalse(cached.exists());
        // Clearing the cache blanks the size label. A second click then finds nothing to clear and
        // only toasts.
        assertEquals("", text(settings, R.id.tv_cache));
        assertTrue("the sign-in is kept", DataSupport.findLast(User.class) != null);

        settings.findViewById(R.id.ll_cache_remove).performClick();
        assertEquals("暂无缓存数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theVersionRowAsksTheServerAndOffersANewerVersion() {
        // Server version "99" is newer than the local one, so the update dialog opens. Version "1"
        // below is not, so only a toast appears.
        Backend.answerOk("/rest/wy/pub/getVersionInfo", Collections.singletonMap("version", "99"));
        InstallActivity a = start();
        a.findViewById(R.id.ll_update_version).performClick();
        Backend.idle();
        assertEquals("t1", Backend.lastJson("/rest/wy/pub/getVersionInfo").get("tokenId").getAsString());
        assertEquals("更新提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Backend.answerOk("/rest/wy/pub/getVersionInfo", Collections.singletonMap("version", "1"));
        a.findViewById(R.id.ll_update_version).performClick();
        Backend.idle();
        assertEquals("暂无新版本更新!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSettingsLeadToPasswordAndAbout() {
        InstallActivity settings = start();
        settings.findViewById(R.id.ll_update_password).performClick();
        assertEquals(UpdatPasswordActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.rl_about).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // Builds AboutActivity from the exact intent settings started, so any extras it carries
        // are kept.
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("V1.0", ((TextView) page.findViewById(R.id.tv_about_version)).getText().toString());
    }

    @Test
    public void signingOutForgetsTheUserAndClosesTheMainFrame() {
        // The main frame is started first so the test can check that sign-out finishes it too.
        MainActivity main = MainFrame.start().get();
        InstallActivity settings = start();
        Backend.answerOk(LOGOUT, Collections.emptyMap());
        settings.findViewById(R.id.btn_logout).performClick();
        Backend.idle();

        assertEquals("t1", Backend.lastJson(LOGOUT).get("tokenId").getAsString());
        assertNull(DataSupport.findLast(User.class));
        // Sign-out leaves the Simpleness row but resets its isChange flag to "".
        assertEquals("", DataSupport.findLast(Simpleness.class).getIsChange());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(PasswordLoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the login screen replace the whole task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void unsentMeterReadingsAskBeforeSigningOut() {
        // isChange "1" marks meter readings not yet uploaded. Sign-out must then ask first and
        // send no LOGOUT until the user agrees.
        Simpleness flags = DataSupport.findLast(Simpleness.class);
        flags.setIsChange("1");
        flags.update(flags.getId());
        InstallActivity settings = start();
        settings.findViewById(R.id.btn_logout).performClick();

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还有抄表数据未上传，退出将清空数据，是否退出？", shadowOf(ask).getMessage().toString());
        assertTrue(Backend.requests(LOGOUT).isEmpty());
    }
}
