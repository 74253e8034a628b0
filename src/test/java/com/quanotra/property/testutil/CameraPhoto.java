package com.quanotra.property.testutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.quanotra.property.activity.main.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Takes a photo the way a screen's add tile does (BaseActivity.takePhoto): taps the last tile of the
 * grid, lets the "camera" write a small JPEG where the screen asked for it, returns RESULT_OK and waits
 * until the screen has stamped the photo and put it into its dataList.
 */
public final class CameraPhoto {

    private CameraPhoto() {
    }

    /** Answers the media scan that Intent makes of a file:// EXTRA_OUTPUT (apps targeting below R). */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    public static void take(BaseActivity activity, GridView grid) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        grid.performItemClick(null, grid.getCount() - 1, 0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File file = new File(activity.mImagePath);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
        int before = activity.dataList.size();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        for (int i = 0; i < 50 && activity.dataList.size() == before; i++) {
            Backend.idle();
        }
        assertEquals("photo added to the grid", before + 1, activity.dataList.size());
    }
}
