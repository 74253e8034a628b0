/*
 * Lists room meters for one building and opens either the reading-entry or the details screen for
 * the tapped meter. The constructor fixes the mode, the initial list and the building, and
 * onCreateView attaches an inner BaseAdapter and a click handler to the ListView. Each row shows
 * room code, meter code, business status, an optional install position and a meter-kind icon. In
 * mode 0 a row shows the last reading date, and in other modes the app reading number. update
 * replaces the list after the view exists.
 */
package com.quanotra.property.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.mobileform.ReportFormDetailsActivity;
import com.quanotra.property.activity.mobileform.ResidentFormInputActivity;
import com.quanotra.property.entity.RoomMeter;

import java.io.Serializable;
import java.util.List;

public class ReportFormNumFragment extends BaseFragmet {
    /**
     * Mode flag: 0 means reading entry, and any other value means viewing readings; it picks both
     * the row text and the activity opened on tap.
     */
    private int type;


    private ListView report_form_list;

    private List<RoomMeter> mList;

    private MyFormAdapter adapter;
    /**
     * Not used for display; it is forwarded unchanged as the "building" extra to whichever screen
     * a tap opens.
     */
    private String building;

    /**
     * Keeps the list by reference, and the adapter and click handler read the field at call time.
     */
    public ReportFormNumFragment(int type, List<RoomMeter> mList, String building) {
        this.type = type;
        this.mList = mList;
        this.building = building;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Needs onCreateView to have run, since the adapter is created there; the new reference is
     * then read by getCount and getItem.
     */
    public void update(List<RoomMeter> mList) {
        this.mList = mList;
        adapter.notifyDataSetChanged();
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
     * Creates the adapter that update later notifies and binds row taps to the current list.
     */
    private void initData() {
        adapter = new MyFormAdapter();
        report_form_list.setAdapter(adapter);
        report_form_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent;
                // Unlike the public meter list, there is no same-month check; a tap always starts
                // the chosen activity with request code 11.
                if (type == 0) {
                    intent = new Intent(getActivity(), ResidentFormInputActivity.class);
                } else {
                    intent = new Intent(getActivity(), ReportFormDetailsActivity.class);
                }
                Bundle mBundle = new Bundle();
                // The meter goes under "roomMeter" and the building string as a separate extra, so
                // the target screen needs both.
                mBundle.putSerializable("roomMeter", (Serializable) mList.get(arg2));
                intent.putExtras(mBundle);
                intent.putExtra("building", building);
                startActivityForResult(intent, 11);
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    class MyFormAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public RoomMeter getItem(int position) {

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
            if (convertView == null) {
                hodler = new ViewHodler();
                convertView = View.inflate(getActivity(), R.layout.item_form_fragment_list, null);
                hodler.tv_ID = (TextView) convertView.findViewById(R.id.tv_ID);
                hodler.iv_water = (ImageView) convertView.findViewById(R.id.iv_water);
                hodler.iv_electric = (ImageView) convertView.findViewById(R.id.iv_electric);
                hodler.copy_result = (TextView) convertView.findViewById(R.id.copy_result);
                hodler.tv_join = (TextView) convertView.findViewById(R.id.tv_join);
                hodler.tv_copy_time = (TextView) convertView.findViewById(R.id.tv_copy_time);
                hodler.tv_copy_num = (TextView) convertView.findViewById(R.id.tv_copy_num);
                hodler.tv_install_address = (TextView) convertView.findViewById(R.id.tv_install_address);
                hodler.ll_install_address = (LinearLayout) convertView.findViewById(R.id.ll_install_address);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }
            RoomMeter form = getItem(position);
            hodler.tv_ID.setText(form.getRoomCode());
            hodler.copy_result.setText(form.getMeterCode());
            hodler.tv_join.setText(form.getBusiStatusName());
            // TextUtils.isEmpty treats both null and "" as missing, so the whole install-position
            // row is hidden in those cases and shown only with text.
            if (!TextUtils.isEmpty(form.getMeterInstallPosition())) {
                hodler.tv_install_address.setText(form.getMeterInstallPosition());
                hodler.ll_install_address.setVisibility(View.VISIBLE);
            } else {
                hodler.ll_install_address.setVisibility(View.GONE);
            }

            // Water, air conditioning and gas all use iv_water with different drawables, and any
            // other kind, electricity included, shows the separate electric icon instead. Both
            // visibilities are set in every branch because rows are reused.
            if ("water".equals(form.getMeterKind())) {
                hodler.iv_water.setVisibility(View.VISIBLE);
                hodler.iv_electric.setVisibility(View.GONE);
                hodler.iv_water.setImageResource(R.drawable.icon_water_form);
            } else if ("centralAirConditioning".equals(form.getMeterKind())) {
                hodler.iv_electric.setVisibility(View.GONE);
                hodler.iv_water.setVisibility(View.VISIBLE);
                hodler.iv_water.setImageResource(R.drawable.icon_air_details);
            } else if ("gas".equals(form.getMeterKind())) {
                hodler.iv_water.setVisibility(View.VISIBLE);
                hodler.iv_electric.setVisibility(View.GONE);
                hodler.iv_water.setImageResource(R.drawable.icon_fire);
            } else {
                hodler.iv_water.setVisibility(View.GONE);
                hodler.iv_electric.setVisibility(View.VISIBLE);
            }
            // Only one of the two text views is visible per mode, so the hidden one needs no text.
            if (type == 0) {
                hodler.tv_copy_time.setVisibility(View.VISIBLE);
                hodler.tv_copy_num.setVisibility(View.GONE);
                hodler.tv_copy_time.setText("上次抄表" + form.getReadingDate());
            } else {
                hodler.tv_copy_time.setVisibility(View.GONE);
                hodler.tv_copy_num.setVisibility(View.VISIBLE);
                hodler.tv_copy_num.setText("读表数 " + form.getAppNumber());
            }
            return convertView;
        }
    }

    class ViewHodler {
        private TextView tv_ID;

        private ImageView iv_water;

        private TextView copy_result;

        private TextView tv_copy_time;

        private TextView tv_join;

        private ImageView iv_electric;

        private TextView tv_copy_num;

        private TextView tv_install_address;

        private LinearLayout ll_install_address;
    }
}
