package com.quanotra.property.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Photos for the screens' upload grids: a small real JPEG in the app's files dir, and the way a user
 * adds it (tap the grid's add cell, choose "选择照片" in BaseActivity's dialog, the picker returns
 * its "select_result" list to request 10).
 */
public final class PickedPhoto {
    private PickedPhoto() {
    }

    /** Writes a 4x4 JPEG named name into the app's files dir and returns its path. */
    public static String jpeg(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try {
            if (!ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", file)) {
                throw new IOException("no JPEG writer");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file.getAbsolutePath();
    }

    /** Taps the add cell (position addCell) of grid, picks from the album, and returns the paths as the picker does. */
    public static void pick(Activity activity, GridView grid, int addCell, String... paths) {
        grid.performItemClick(grid.getAdapter().getView(addCell, null, grid), addCell, addCell);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        Intent result = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths)));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
    }
}
