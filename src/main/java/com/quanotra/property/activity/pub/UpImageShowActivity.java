/*
 * Shows the image entries passed in the imgUrl extra in a ViewPager, starting at the position
 * extra, with a current/total title, and lets the user delete the shown image. mImgs is a working
 * copy of mList that deletion shrinks, while the pager adapter is built on mList. Deleting returns
 * RESULT_OK with the shortened list and the removed index and ends the screen. Back and the
 * title's left button return result code 1011 with mImgs.
 */
package com.quanotra.property.activity.pub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class UpImageShowActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private IntruderViewPagerAdapter viewPagerAdapter;
    private ImageView[] mImageViews;
    private PagerAdapter pageAdapter;
    private ArrayList<String> mImgs = new ArrayList<>();
    /**
     * Image entries from the intent; the pager shows them and initView copies them into mImgs.
     */
    private ArrayList<String> mList=new ArrayList<>();
    private Boolean isPause = false;
    private TextView id_title_center;
    private List<Bitmap> bitmapList = new ArrayList<>();
    /**
     * Starting page from the position extra, 0 by default.
     */
    private int nowPosition;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image_up);
        mList= getIntent().getStringArrayListExtra("imgUrl");
        if(mList != null && mList.size()>0){
            // Drops the first entry equal to "000000"; initView runs only when the extra held at
            // least one entry.
            if(mList.contains("000000")){
                mList.remove("000000");
            }
            initView();
        }
    }

    private void initView() {

        id_title_center=(TextView) findViewById(R.id.id_title_center);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);

        mImgs.addAll(mList);
        // If removing that entry left nothing, for example an extra of just ["000000"], the array
        // has length 0 and the screen finishes at once.
        mImageViews = new ImageView[mImgs.size()];
        if(mImageViews.length == 0){
            finish();
        }else{
            nowPosition=getIntent().getIntExtra("position",0);

            mViewPager = (ViewPager) findViewById(R.id.id_viewpager);

            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int index) {


                    // The title counts from 1: page index 2 of 5 images reads 3/5.
                    if (mImgs.size() == 0) {
                        id_title_center.setText(mImgs.size() + "/" + 0);
                    }else{
                        id_title_center.setText((mViewPager.getCurrentItem() + 1) + "/" + mImgs.size());
                    }

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });

            StringIntruderViewPagerAdapter stringIntruderViewPagerAdapter = new StringIntruderViewPagerAdapter(this, mList);
            mViewPager.setAdapter(stringIntruderViewPagerAdapter);
            mViewPager.setCurrentItem(nowPosition);

            $ImageView(R.id.iv_delete).setVisibility(View.VISIBLE);
            // Deleting removes the current page's entry from mImgs and returns the rest with the
            // removed index as a string; deleting page 1 of [a, b, c] returns removePosition "1"
            // and [a, c].
            $RelativeLayout(R.id.id_title_ringht).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mImgs.size() > 0) {
                        int current = mViewPager.getCurrentItem();
                        mImgs.remove(current);
                        Intent intent = new Intent();
                        intent.putExtra("removePosition", String.valueOf(current));
                        intent.putStringArrayListExtra("imgUrl", mImgs);
                        setResult(RESULT_OK, intent);
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                }
            });

            if (mImgs.size() == 0) {
                id_title_center.setText(mImgs.size() + "/" + 0);
            } else {
                id_title_center.setText((mViewPager.getCurrentItem() + 1) + "/" + mImgs.size());
            }
        }



    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent();
                intent.putStringArrayListExtra("imgUrl", mImgs);
                // Back returns result code 1011 with mImgs and reports the key as unhandled after
                // finishing.
                setResult(1011, intent);
                finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The title's left button returns the same result as the back key.
            case R.id.id_title_left:
                Intent intent = new Intent();
                intent.putStringArrayListExtra("imgUrl", mImgs);
                setResult(1011, intent);
                finish();
                break;
        }
    }
}
