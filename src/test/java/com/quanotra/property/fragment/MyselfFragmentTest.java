/*
 * Checks the "me" tab (index 4). setUp scripts getStaffInfo before starting the main screen, so
 * the tab loads the staff name and position. The tests check the pages the tab opens and the share
 * dialog's message when the messaging app is not installed. They also walk the head-photo flow
 * through Robolectric shadows: a popup choice leads to the picker, the picker's result leads to a
 * crop intent, and the crop's result leads to an upload and an updateStaffInfo request. Gallery is
 * registered as the MediaStore provider so the media queries made during picking get an answer.
 */
package com.quanotra.property.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.FeedBankActivity;
import com.quanotra.property.activity.main.InstallActivity;
import com.quanotra.property.activity.main.MainActivity;
import com.quanotra.property.activity.myinfo.MyInformationActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.photopicker.PhotoPickerActivity;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;
import com.quanotra.property.testutil.PickedPhoto;
import com.quanotra.property.testutil.Uploads;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The "me" tab: its pages, sharing the app, and a new head photo. */
@RunWith(RobolectricTestRunner.class)
public class MyselfFragmentTest {

    /**
     * Both the new icon URL and the token are read back from the request sent to this path.
     */
    private static final String UPDATE_INFO = "/rest/wy/user/updateStaffInfo";

    @Rule
    public final TestRule backend = Backend.rule();

    private MainActivity main;

    @Before
    public void setUp() {
        MainFrame.signIn("t1");
        MainFrame.answerQuietly();
        // The staff reply supplies the name and position that the first test expects in the tab's
        // header.
        Map<String, String> staff = new HashMap<>();
        staff.put("staffName", "李雷");
        staff.put("positionName", "保安主管");
        Backend.answerOk("/rest/wy/user/getStaffInfo", staff);
        main = MainFrame.start().get();
        MainFrame.showTab(main, 4);
    }

    /**
     * Clicks a view and returns the class name of the activity it started. Each call consumes one
     * started intent.
     */
    private String opened(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theTabLeadsToInformationSettingsAndFeedback() {
        assertEquals("t1", Backend.lastJson("/rest/wy/user/getStaffInfo").get("tokenId").getAsString());
        assertEquals("李雷", ((TextView) main.findViewById(R.id.tv_persnal_name)).getText().toString());
        assertEquals("保安主管", ((TextView) main.findViewById(R.id.tv_persnal_work)).getText().toString());
        assertEquals(MyInformationActivity.class.getName(), opened(R.id.ll_personal));
        assertEquals(InstallActivity.class.getName(), opened(R.id.btn_install));
        assertEquals(FeedBankActivity.class.getName(), opened(R.id.ll_feed_back));
    }

    @Test
    public void sharingWithoutTheMessagingAppSaysSo() {
        main.findViewById(R.id.ll_shara_app).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享应用到微信", shadowOf(dialog).getTitle().toString());

        // Robolectric has no such app installed, so this option can only show the not-installed
        // toast.
        dialog.findViewById(R.id.layout_wxhy).performClick();

        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /** The device's gallery, where a picked photo already is (id 7). */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the query, a single row with _ID 7 comes back, so every media lookup during
            // picking finds one image.
            MatrixCursor found = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
            found.addRow(new Object[] {7});
            return found;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports the JPEG type.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insert stores nothing and returns null, while delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedAndCroppedHeadPhotoIsUploadedAndSaved() throws IOException {
        // Registering under the MediaStore authority sends this test's media queries to Gallery.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
        main.findViewById(R.id.iv_head_image).performClick();
        // Clicking the head image opens a popup, and its select_image choice is what starts the
        // photo picker.
        PopupWindow choose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        choose.getContentView().findViewById(R.id.select_image).performClick();
        Backend.idle();

        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker result is handed to MainActivity as a select_result list holding this one
        // file path.
        String picked = PickedPhoto.jpeg("picked.jpg");
        Intent chosen = new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Collections.singletonList(picked)));
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, chosen);

        Intent crop = shadowOf(main).getNextStartedActivity();
        // A picked photo is not uploaded directly; it goes to the crop action first.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // the cropper writes its result where MainActivity asked
        Files.copy(Paths.get(picked), Paths.get(main.cropImagPath));
        // The answer is scripted before the crop result arrives, because that result triggers the
        // upload and the updateStaffInfo request.
        Backend.answerOk(UPDATE_INFO, Collections.emptyMap());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Uploads.settle is called so the upload and the request that follows it have finished
        // before anything is checked.
        Uploads.settle();

        String icon = Backend.lastJson(UPDATE_INFO).get("staffIcon").getAsString();
        // Only the URL's prefix and the .jpg suffix are checked, since the test does not fix the
        // file name in between.
        assertTrue(icon, icon.startsWith("http://property.oss.example/upload/pub/") && icon.endsWith(".jpg"));
        assertEquals("t1", Backend.lastJson(UPDATE_INFO).get("tokenId").getAsString());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The same icon URL is also stored on the local User row.
        assertEquals(icon, DataSupport.findLast(User.class).getUserIcon());
    }
}
