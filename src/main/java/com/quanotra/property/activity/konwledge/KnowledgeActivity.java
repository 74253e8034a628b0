/*
 * Hosts a three-page knowledge screen: a history page, a catalogue list page and a collection
 * page, held in a ViewPager with a tab indicator and opening on the middle page. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, listens for ACTION_REFRESH_KNOW.
 * It reloads the history page, and also the collection page when the extra "type" is "1". The
 * title bar's left area closes the activity and the right area opens the search screen. A
 * delete-all button, shown only while the history page is selected, asks the history fragment to
 * clear its records.
 */
package com.quanotra.property.activity.konwledge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.main.MainActivity;
import com.quanotra.property.adapter.SimpleViewPagerAdapter;
import com.quanotra.property.fragment.KnowColllectFragment;
import com.quanotra.property.fragment.KnowHistoryFragment;
import com.quanotra.property.fragment.KnowledgeListFragment;
import com.quanotra.property.framework.view.ViewIndicator;
import com.quanotra.property.framework.view.ViewPagerIndicatorImpl;

import java.util.ArrayList;
import java.util.List;

//知识库
public class KnowledgeActivity extends BaseActivity implements View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {
    /**
     * Broadcast action that the content screen sends; its string extra "type" decides which pages
     * the receiver refreshes.
     */
    public static final String ACTION_REFRESH_KNOW="ACTION_REFRESH_KNOW";
    private ViewPager vp_fragment;
    /**
     * Kept as fields, unlike the middle page, because the receiver, the handler and the delete
     * button call into them after initView has run.
     */
    private KnowHistoryFragment fragment1;
    private KnowColllectFragment fragment3;
    private ImageView delet_all;


    /**
     * The message contents are ignored: any message posted here reloads the history page, so
     * fragment1 must already have been set by initView.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            fragment1.getHistoryKnow();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge);
        initView();
        IntentFilter file = new IntentFilter();
        file.addAction(ACTION_REFRESH_KNOW);
        // Registered with MainActivity.BROADCAST_PERMISSION, so only senders holding that
        // permission reach the receiver; it stays registered until onDestroy.
        registerReceiver(receiver,file,MainActivity.BROADCAST_PERMISSION,null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("知识库");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        ImageView iv_search = $ImageView(R.id.iv_search);
        iv_search.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
        TextView tv_1 = $TextView(R.id.tv_1);
        TextView tv_2 = $TextView(R.id.tv_2);
        TextView tv_3 = $TextView(R.id.tv_3);
        tv_1.setText("历史记录");
        tv_2.setText("目录列表");
        tv_3.setText("收藏列表");
        delet_all= $ImageView(R.id.delet_all);
        delet_all.setOnClickListener(this);
        ViewPagerIndicatorImpl rg_group = (ViewPagerIndicatorImpl) findViewById(R.id.rg_group);
        vp_fragment = (ViewPager) findViewById(R.id.vp_fragment);
        // List order fixes the page indices used below: 0 is history, 1 the catalogue and 2 the
        // collection list, matching the tab labels tv_1 to tv_3.
        List<Fragment> mList = new ArrayList<Fragment>();
        KnowledgeListFragment fragment2 = new KnowledgeListFragment();
        fragment1 = new KnowHistoryFragment("0");
        fragment3 = new KnowColllectFragment("1");
        mList.add(fragment1);
        mList.add(fragment2);
        mList.add(fragment3);
        SimpleViewPagerAdapter adapter = new SimpleViewPagerAdapter(getSupportFragmentManager(), mList);
        vp_fragment.setAdapter(adapter);
        rg_group.addViewPager(vp_fragment, 0);
        rg_group.setOnIndicatorItemClickListener(this);
        // Opens on the catalogue page. The page listener is attached only after this call, so
        // delet_all keeps the visibility the layout gives it until the user changes page.
        vp_fragment.setCurrentItem(1);
        vp_fragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Delete-all applies only to the history page, so it is shown on page 0 and hidden
                // on pages 1 and 2.
                if (position==0){
                    delet_all.setVisibility(View.VISIBLE);
                }else {
                    delet_all.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onIndicatorItemClick(View v, int position) {
        // Tab taps map one-to-one onto page indices, so the tab order must match the mList order.
        vp_fragment.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.id_title_ringht://搜索
                Intent intent = new Intent(KnowledgeActivity.this,KnowledgeSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.delet_all://删除所有
                // Delegates clearing to the history fragment, which must exist, because initView
                // created it.
                fragment1.deletAllHistory();
                break;
        }
    }



        /**
         * Type "1" means a collection changed: history is reloaded, then the collection page
         * through getCollection(1,0). Type "0" reloads history only. A missing type or any other
         * value is ignored.
         */
        private BroadcastReceiver receiver =new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String type = intent.getStringExtra("type");
                if ("1".equals(type)){//说明有关于我收藏的变化
                    fragment1.getHistoryKnow();
                    fragment3.getCollection(1,0);
                }else if("0".equals(type)){//这个接收的是历史记录的变化
                    fragment1.getHistoryKnow();
                }
            }
        };
}
