/*
 * Drives the photo picker against an image store held in an in-memory SQLite table, registered
 * under the MediaStore authority. Photos are inserted with rising date_added values, and the
 * picker lists them newest first. Each test opens the picker, either straight from a built intent
 * or through the leave-request screen, taps grid cells and commits. It then reads the result
 * intent, whose list keeps the order in which photos were chosen. Intents that cross between
 * activities are parcelled first, so the sender and the receiver never hold the same list object.
 */
package com.quanotra.property.framework.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.quanotra.property.R;
import com.quanotra.property.activity.leave.LeaveAddActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.PickedPhoto;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {

    @Rule
    public final TestRule backend = Backend.rule();

    /** The device's image store: rows of _data and date_added, queried as MediaStore is. */
    public static class FakeMediaStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Passing null to create makes an in-memory database, so each provider instance starts
            // with an empty table.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored; projection, selection and sort order go straight to the one
            // images table, so the picker's MediaStore query runs here unchanged.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the inserted row's id appended to the URI it was given.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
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

    /** Registers the image store and puts photos in it, oldest first; returns their paths. */
    private static String[] devicePhotos(String... names) {
        // This registers a fresh provider each time it is called, and only the photos inserted in
        // that call are in it.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            paths[i] = PickedPhoto.jpeg(names[i]);
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, paths[i]);
            // Timestamps grow with the index, so the last name given is the newest. For example,
            // "old.jpg" gets 1700000000 and "new.jpg" gets 1700000001, and a newest-first grid
            // shows "new.jpg" at position 0.
            row.put(MediaStore.Images.Media.DATE_ADDED, 1_700_000_000L + i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        return paths;
    }

    /**
     * Opens the picker in multi-select mode with a cap of max photos, and marks the given paths as
     * already chosen.
     */
    private static PhotoPickerActivity picker(int max, String... chosen) {
        PhotoPickerIntent intent = new PhotoPickerIntent(RuntimeEnvironment.getApplication());
        intent.setSelectModel(SelectModel.MULTI);
        intent.setMaxTotal(max);
        intent.setSelectedPaths(new ArrayList<>(Arrays.asList(chosen)));
        return Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
    }

    /** The intent as the other activity receives it: parcelled, so it shares no list with the sender. */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // The read has to start at the beginning of what was just written, so the position is
            // rewound before the Intent is rebuilt.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static void tap(Activity a, int position) {
        GridView grid = a.findViewById(R.id.gv_photos);
        // A null view is passed; the position is also used as the row id.
        grid.performItemClick(null, position, position);
    }

    @Test
    public void picksDevicePhotosForALeaveRequest() {
        String[] photos = devicePhotos("old.jpg", "new.jpg");
        User u = new User();
        u.setTokenId("t1");
        // The leave screen expects a signed-in user with a token, so one is saved before the
        // screen is built.
        BusinessUtils.saveUserInfo(u);
        LeaveAddActivity leave = Robolectric.buildActivity(LeaveAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LeaveAddActivity.class)).setup().get();
        // Lets the leave screen's start-up requests finish before its image grid is tapped.
        Backend.idle();
        ((GridView) leave.findViewById(R.id.gv_imagelist)).performItemClick(null, 0, 0);
        // The second entry of the dialog that the first image cell opens is the one that launches
        // the picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent request = shadowOf(leave).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(9, request.getIntExtra("max_select_count", 0));

        PhotoPickerActivity a = Robolectric.buildActivity(PhotoPickerActivity.class, delivered(request)).setup().get();
        GridView grid = a.findViewById(R.id.gv_photos);
        // Newest first, so "new.jpg" (photos[1]) is at position 0.
        assertEquals(Arrays.asList(photos[1], photos[0]), Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_commit).getVisibility());
        tap(a, 0);
        tap(a, 1);
        // Half opacity marks a cell as chosen.
        assertEquals(0.5f, grid.getAdapter().getView(0, null, grid).getAlpha(), 0f);
        a.findViewById(R.id.tv_commit).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        ArrayList<String> picked = shadowOf(a).getResultIntent().getStringArrayListExtra("select_result");
        // The result keeps the order of the taps, and position 0 was tapped first.
        assertEquals(Arrays.asList(photos[1], photos[0]), picked);
        shadowOf(leave).receiveResult(request, Activity.RESULT_OK, delivered(shadowOf(a).getResultIntent()));
        // The leave screen adds the returned paths to its list, followed by the "000000" entry.
        assertEquals(Arrays.asList(photos[1], photos[0], "000000"), leave.dataList);
    }

    @Test
    public void alreadyChosenPhotosStayChosenAndATapUnchoosesOne() {
        String[] photos = devicePhotos("a.jpg", "b.jpg");
        // "000000" is passed as chosen too, but it is not a device photo and never shows up in the
        // result.
        PhotoPickerActivity a = picker(9, photos[0], photos[1], "000000");
        GridView grid = a.findViewById(R.id.gv_photos);
        // Position 1 holds photos[0], which was passed in as chosen.
        assertEquals(0.5f, grid.getAdapter().getView(1, null, grid).getAlpha(), 0f);
        // Position 0 holds photos[1]; tapping it unchooses that photo, and its cell goes back to
        // full opacity.
        tap(a, 0);
        assertEquals(1f, grid.getAdapter().getView(0, null, grid).getAlpha(), 0f);
        a.findViewById(R.id.tv_commit).performClick();
        assertEquals(Arrays.asList(photos[0]), shadowOf(a).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void noMoreThanTheMaximumCanBeChosen() {
        String[] photos = devicePhotos("a.jpg", "b.jpg", "c.jpg");
        PhotoPickerActivity a = picker(2);
        tap(a, 0);
        tap(a, 1);
        // The grid shows c, b, a, so this third tap on a.jpg goes over the limit of 2 and is
        // refused with a toast.
        tap(a, 2);
        assertEquals("最多选择2张照片", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_commit).performClick();
        // Only the first two taps count: c.jpg, then b.jpg.
        assertEquals(Arrays.asList(photos[2], photos[1]), shadowOf(a).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void backReturnsNothing() {
        PhotoPickerActivity a = picker(9);
        // No photos were put in the store here, so the grid starts empty.
        assertEquals(0, ((GridView) a.findViewById(R.id.gv_photos)).getAdapter().getCount());
        a.findViewById(R.id.id_title_left).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
