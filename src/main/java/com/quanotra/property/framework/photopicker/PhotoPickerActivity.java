/*
 * Loads every image path from the device's external media store, newest first, and shows them as
 * square grid cells one third of the screen wide. Chosen paths are tracked in a list seeded from
 * the launching intent. In single mode a tap picks one path and finishes at once; in multi mode
 * taps toggle paths up to maxCount, and the commit button returns them. The adapter reads the same
 * photos and selected lists and dims chosen cells, so every change to selected is followed by
 * notifyDataSetChanged.
 */
package com.quanotra.property.framework.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.util.APPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 从本机图片中选择照片，按 PhotoPickerIntent 的设置单选或多选（最多 max_select_count 张），
 * 以 select_result 返回所选图片的路径
 */
public class PhotoPickerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final List<String> photos = new ArrayList<String>();
    private ArrayList<String> selected;
    private int maxCount;
    private boolean multi;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        // Defaults to 9 when the intent carries no max_select_count.
        maxCount = getIntent().getIntExtra("max_select_count", 9);
        // Compares the int extra with MULTI's ordinal, 1, so a missing select_count_mode also
        // means multi mode, while 0 (SINGLE's ordinal) gives single mode.
        multi = getIntent().getIntExtra("select_count_mode", 1) == SelectModel.MULTI.ordinal();
        selected = getIntent().getStringArrayListExtra("default_result");
        if (selected == null) {
            selected = new ArrayList<String>();
        }
        // Drops the first "000000" entry if one is present, so it is neither counted against
        // maxCount nor returned.
        selected.remove("000000");
        ((TextView) findViewById(R.id.id_title_center)).setText("选择照片");
        findViewById(R.id.id_title_left).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        // The commit button shows only in multi mode, since single mode returns on the first tap.
        findViewById(R.id.tv_commit).setVisibility(multi ? View.VISIBLE : View.GONE);
        // Photos are loaded before the adapter is set because nothing notifies the adapter after
        // loading; the grid's first layout must already see them.
        loadPhotos();
        GridView gv_photos = (GridView) findViewById(R.id.gv_photos);
        adapter = new PhotoAdapter();
        gv_photos.setAdapter(adapter);
        gv_photos.setOnItemClickListener(this);
    }

    /** 本机图片，新的在前 */
    private void loadPhotos() {
        // Requests only the DATA column, which holds the file path, sorted by DATE_ADDED
        // descending.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty and the grid blank.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Column 0 is DATA, the only column requested.
            photos.add(cursor.getString(0));
        }
        cursor.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = photos.get(position);
        // Single mode replaces any earlier choice with this one path and returns at once.
        if (!multi) {
            selected.clear();
            selected.add(path);
            done();
        } else if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxCount) {
            selected.add(path);
        } else {
            Toast.makeText(this, "最多选择" + maxCount + "张照片", Toast.LENGTH_SHORT).show();
        }
        // Refreshes every cell so the dimmed alpha matches the new selection; in single mode this
        // runs after finish has been called.
        adapter.notifyDataSetChanged();
    }

    private void done() {
        Intent data = new Intent();
        // Returns the same list object that was edited, in tap order.
        data.putStringArrayListExtra("select_result", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_commit) {
            done();
        } else {
            // Any other registered click, here the title's left view, finishes without setting a
            // result, so the caller receives RESULT_CANCELED.
            finish();
        }
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled ImageView when one is given; new ones are square, with a side of
            // a third of APPUtils.getWidth.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                int size = APPUtils.getWidth(PhotoPickerActivity.this) / 3;
                imageView = new ImageView(PhotoPickerActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            String path = photos.get(position);
            ImageLoader.getInstance().displayImage("file://" + path, imageView);
            // Alpha is set on every bind, so a recycled view never keeps another cell's dimming.
            imageView.setAlpha(selected.contains(path) ? 0.5f : 1f);
            return imageView;
        }
    }
}
