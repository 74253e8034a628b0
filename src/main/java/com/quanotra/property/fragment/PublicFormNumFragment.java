/*
 * Shows a list of public meters and opens a follow-up screen for the tapped one. The constructor
 * supplies the mode and the list, and onCreateView wires a ListView to an inner BaseAdapter. In
 * mode 0 a row shows the last reading date and a tap opens the input screen. In any other mode a
 * row shows the app reading number and a tap opens the details screen. update swaps the list the
 * adapter reads, so it only works after onCreateView has created the adapter.
 */
package com.quanotra.property.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.mobileform.PublicFormDetailsActivity;
import com.quanotra.property.activity.mobileform.PublicFormInputActivity;
import com.quanotra.property.entity.PublicMeter;
import com.quanotra.property.util.DateTimeHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 公抄表数据列表
 */
public class PublicFormNumFragment extends BaseFragmet {


    /**
     * Mode flag: 0 selects reading entry (input screen, last reading date shown), and any other
     * value selects viewing (details screen, reading number shown).
     */
    private int type;

    private ListView report_form_list;

    private List<PublicMeter> mList;

    private MyFormAdapter adapter;

    /**
     * The list is kept by reference; both the adapter and the click listener read this field each
     * time they run, so later reassignment by update is picked up.
     */
    public PublicFormNumFragment(int type, List<PublicMeter> mList) {
        this.mList = mList;
        this.type = type;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_report_list, null);
        report_form_list = (ListView) mView.findViewById(R.id.report_form_list);
        initData();
        return mView;
    }

    /**
     * Must run after report_form_list is found, since it attaches the adapter and click handler to
     * that view; it also creates the adapter that update relies on.
     */
    private void initData() {
        adapter = new MyFormAdapter();
        report_form_list.setAdapter(adapter);
        report_form_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent;
                // The target activity follows the same mode flag that decides what each row
                // displays.
                if (type == 0) {
                    intent = new Intent(getActivity(), PublicFormInputActivity.class);
                } else {
                    intent = new Intent(getActivity(), PublicFormDetailsActivity.class);
                }
                Bundle mBundle = new Bundle();
                // The row position indexes straight into mList because getItemId and getItem use
                // the same positions; the meter travels to the next screen under the key
                // "publicMeter".
                mBundle.putSerializable("publicMeter", (Serializable) mList.get(arg2));
                intent.putExtras(mBundle);
                // In entry mode, if the two month strings from DateTimeHelper.getMonth are equal,
                // a toast says the meter was already read this month and no screen opens.
                // Otherwise the prepared intent starts with request code 11.
                if (type == 0 && DateTimeHelper.getMonth("").equals(DateTimeHelper.getMonth(mList.get(arg2).getReadingDate()))) {
                    showShortToast("本月已抄表");
                } else {
                    startActivityForResult(intent, 11);
                }
            }
        });
    }

    /**
     * Replaces the list reference and redraws; adapter is only assigned in initData, so this needs
     * onCreateView to have run first.
     */
    public void update(List<PublicMeter> mList) {
        this.mList = mList;
        adapter.notifyDataSetChanged();
    }

    /**
     * Item ids are simply row positions; every value comes from the current mList field.
     */
    class MyFormAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public PublicMeter getItem(int position) {

            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler hodler;
            // Row views are recycled: the holder caches child lookups on first inflation and is
            // fetched back from the tag on reuse.
            if (convertView == null) {
                hodler = new ViewHodler();
                convertView = View.inflate(getActivity(), R.layout.item_public_report_form, null);
                hodler.tv_water_copy = (TextView) convertView.findViewById(R.id.tv_water_copy);
                hodler.tv_before_time = (TextView) convertView.findViewById(R.id.tv_before_time);
                hodler.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                hodler.iv_electric = (ImageView) convertView.findViewById(R.id.iv_electric);
                hodler.iv_water = (ImageView) convertView.findViewById(R.id.iv_water);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }
            PublicMeter form = getItem(position);
            hodler.tv_water_copy.setText(form.getMeterCode());
            if (type == 0) {
                hodler.tv_before_time.setText("上次抄表 " + form.getReadingDate());
            } else {
                hodler.tv_before_time.setText("读表数  " + form.getAppNumber());
            }
            hodler.tv_address.setText(form.getMeterInstallPosition());
            // Every branch sets the visibility of both icons because a recycled row keeps the
            // previous row's state. Electricity shows the dedicated electric icon, air
            // conditioning and gas reuse iv_water with their own drawable, and any other kind
            // falls back to the water drawable.
            if ("electricity".equals(form.getMeterKind())) {//电
                hodler.iv_electric.setVisibility(View.VISIBLE);
                hodler.iv_water.setVisibility(View.GONE);
            } else if ("centralAirConditioning".equals(form.getMeterKind())) {
                hodler.iv_electric.setVisibility(View.GONE);
                hodler.iv_water.setVisibility(View.VISIBLE);
                hodler.iv_water.setImageResource(R.drawable.icon_air_details);
            } else if ("gas".equals(form.getMeterKind())) {
                hodler.iv_electric.setVisibility(View.GONE);
                hodler.iv_water.setVisibility(View.VISIBLE);
                hodler.iv_water.setImageResource(R.drawable.icon_fire);
            } else {
                hodler.iv_electric.setVisibility(View.GONE);
                hodler.iv_water.setVisibility(View.VISIBLE);
                hodler.iv_water.setImageResource(R.drawable.icon_water_form);
            }
            return convertView;
        }
    }

    class ViewHodler {
        private TextView tv_water_copy;

        private TextView tv_before_time;

        private TextView tv_address;

        private ImageView iv_electric;

        private ImageView iv_water;
    }
}
