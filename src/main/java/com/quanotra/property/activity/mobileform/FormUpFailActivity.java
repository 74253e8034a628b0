/*
 * Lists the meter-reading forms stored locally with upfail "1", split into public and room lists,
 * and re-uploads them one at a time on request. A click calls upLoadDate(position), which builds a
 * request from the form's child meter rows and posts it. onTextSuccess handles the reply: result
 * code 1 clears the form's flag, advances position and posts the next form, until every form is
 * sent and the lists are reloaded. position and meterList are shared by these methods, and each
 * ending of the chain resets position to 0.
 */
package com.quanotra.property.activity.mobileform;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.PublicMeter;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.RoomMeter;
import com.quanotra.property.entity.XqMeterItem;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.view.ListViewForScrollView;
import com.quanotra.property.util.APPCache;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

@SuppressLint("ResourceAsColor")
public class FormUpFailActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * mList1 holds every form whose kind is not exactly "RoomMeter" and feeds lv_public; mList2
     * holds the "RoomMeter" forms and feeds lv_resident.
     */
    private List<XqMeterItem> mList1;
    private List<XqMeterItem> mList2;
    private ListViewForScrollView lv_public;
    private ListViewForScrollView lv_resident;
    private FormAdapter adapter;
    private FormAdapter adapter2;

    /**
     * Index into meterList of the form being uploaded; it advances only after a reply with result
     * code 1.
     */
    private int position;
    /**
     * Upload positions index this combined list in query order, not the two split lists.
     */
    private List<XqMeterItem> meterList;

    /**
     * Request code given to TextHandler so onTextSuccess can tell which request answered.
     */
    private static final int UP_XQ_METER_FILE_LIST_CODE = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_form_up_fail);
        initView();
        initData();

    }

    private void initData() {
        mList1 = new ArrayList<XqMeterItem>();
        mList2 = new ArrayList<XqMeterItem>();
        // 查询数据库抄表上传失败的表单信息
        meterList = DataSupport.where("upfail=?", "1").find(XqMeterItem.class);
        for (XqMeterItem xqMeterItem : meterList) {
            // A null or any other kind lands in the public list.
            if ("RoomMeter".equals(xqMeterItem.getFileKind())) {
                mList2.add(xqMeterItem);
            } else {
                mList1.add(xqMeterItem);
            }
        }

        // The adapters keep these same list objects, so updateList can refill them in place and
        // only notify.
        adapter = new FormAdapter(mList1);
        adapter2 = new FormAdapter(mList2);
        lv_public.setAdapter(adapter);
        lv_resident.setAdapter(adapter2);
        $TextView(R.id.tv_type_resident).setText("居民（" + mList2.size() + "）");
        $TextView(R.id.tv_type_public).setText("公共（" + mList1.size() + "）");
        // Headers are hidden when their list is empty; no shown code makes them visible again.
        if (mList1.size() == 0) {
            $TextView(R.id.tv_type_public).setVisibility(View.GONE);
        }
        if (mList2.size() == 0) {
            $TextView(R.id.tv_type_resident).setVisibility(View.GONE);
        }

    }

    /**
     * Sends meterList[position] with its child meter rows, found by xqmeteritem_id, and the reply
     * comes back through onTextSuccess under UP_XQ_METER_FILE_LIST_CODE.
     */
    private void upLoadDate(int position) {
        XqMeterItem item = meterList.get(position);
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("fileKind", item.getFileKind());
        JSONArray json = new JSONArray();
        if ("RoomMeter".equals(item.getFileKind())) {
            List<RoomMeter> roomMeterList = DataSupport
                    .where("xqmeteritem_id=?", String.valueOf(item.getId()))
                    .find(RoomMeter.class);
            for (RoomMeter roomMeter : roomMeterList) {
                // Room meters with no reading, or a reading equal to curNumber, are left out; with
                // curNumber "120" and appNumber "120" nothing is sent for that meter, so the array
                // can be empty.
                if (TextUtils.isEmpty(roomMeter.getAppNumber())
                        || roomMeter.getAppNumber().equals(roomMeter.getCurNumber())) {
                    continue;
                }

                JSONObject jo = new JSONObject();
                try {
                    jo.put("meterId", roomMeter.getMeterId());
                    jo.put("appNumber", roomMeter.getAppNumber());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                json.put(jo);

            }
        } else {
            // Public meters are all sent, with no filter on their readings.
            List<PublicMeter> publicMeterList = DataSupport
                    .where("xqmeteritem_id=?", String.valueOf(item.getId()))
                    .find(PublicMeter.class);
            item.setPublicMeter(publicMeterList);
            for (PublicMeter publicMeter : publicMeterList) {

                JSONObject jo = new JSONObject();
                try {
                    jo.put("meterId", publicMeter.getMeterId());
                    jo.put("appNumber", publicMeter.getAppNumber());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                json.put(jo);

            }

        }


        // Each array element is an object with meterId and appNumber.
        params.put("meterList", json);
        HttpClientUtils.newClient().post(
                "https://app.example/rest/wy/work/meter/upXqMeterFile", params,
                new TextHandler(UP_XQ_METER_FILE_LIST_CODE, this));

    }

    /**
     * Clears the split lists in place rather than replacing them, because both adapters hold those
     * list objects.
     */
    public void updateList() {
        meterList.clear();
        mList2.clear();
        mList1.clear();
        // 查询数据库抄表上传失败的表单信息
        meterList = DataSupport.where("upfail=?", "1").find(XqMeterItem.class);
        for (XqMeterItem xqMeterItem : meterList) {
            if ("RoomMeter".equals(xqMeterItem.getFileKind())) {
                mList2.add(xqMeterItem);
            } else {
                mList1.add(xqMeterItem);
            }
        }
        adapter.notifyDataSetChanged();
        adapter2.notifyDataSetChanged();
        $TextView(R.id.tv_type_resident).setText("居民（" + mList2.size() + "）");
        $TextView(R.id.tv_type_public).setText("公共（" + mList1.size() + "）");
        if (mList1.size() == 0) {
            $TextView(R.id.tv_type_public).setVisibility(View.GONE);
        }
        if (mList2.size() == 0) {
            $TextView(R.id.tv_type_resident).setVisibility(View.GONE);
        }

    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers,
                              String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        // The body is parsed with a wildcard element type; only the result code is read.
        ResultList<?> result = gson.fromJson(responseString,
                new TypeToken<ResultList<?>>() {
                }.getType());
        switch (requestCode) {
            case UP_XQ_METER_FILE_LIST_CODE:
                // With three forms, successes at positions 0 and 1 chain to 2; the third success
                // resets position to 0 and reloads, leaving an empty list.
                if (result.getResultCode() == 1) {
                    // 保存上传状态
                    XqMeterItem item = meterList.get(position);
                    item.setUpFail("");
                    item.update(item.getId());
                    // 判断是否上传完
                    position++;
                    if (position < meterList.size()) {
                        upLoadDate(position);
                    } else {
                        position = 0;
                        dismissProgressDialog();
                        showShortToast("上传完成");
                        updateList();
                    }
                } else if (result.getResultCode() == 3) {
                    position = 0;
                    dismissProgressDialog();
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();

                } else {
                    position = 0;
                    dismissProgressDialog();
                    showShortToast("上传失败");
                    updateList();
                }
            default:
                break;
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers,
                              String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // position is left as it was, so a later retry starts again from the same form.
        showShortToast("网络请求失败");
    }

    private void initView() {
        ImageView iv_finish = $ImageView(R.id.iv_finish);
        iv_finish.setOnClickListener(this);
        lv_public = (ListViewForScrollView) findViewById(R.id.lv_public);
        lv_resident = (ListViewForScrollView) findViewById(R.id.lv_resident);
        $TextView(R.id.tv_upload_again).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.tv_upload_again:
                // The upload starts from the current position, which each ending of the chain
                // resets to 0.
                if (meterList.size() > 0) {
                    showProgressDialog("");
                    upLoadDate(position);
                } else {
                    showShortToast("暂无上传项");
                }


                break;
            default:
                break;
        }
    }

    /**
     * Shows one row per form with its file name and read and unread counts.
     */
    class FormAdapter extends BaseAdapter {
        private List<XqMeterItem> mList;

        public FormAdapter(List<XqMeterItem> mList) {
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public XqMeterItem getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler hodler;
            // A new row view is inflated only when none is recycled; the holder caches its child
            // views in the tag.
            if (convertView == null) {
                hodler = new ViewHodler();
                convertView = View.inflate(FormUpFailActivity.this,
                        R.layout.item_report_form, null);
                hodler.id_view = convertView.findViewById(R.id.id_view);
                hodler.tv_building_name = (TextView) convertView
                        .findViewById(R.id.tv_building_name);
                hodler.tv_finish_num = (TextView) convertView
                        .findViewById(R.id.tv_finish_num);
                hodler.tv_un_do_num = (TextView) convertView
                        .findViewById(R.id.tv_un_do_num);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }
            XqMeterItem form = getItem(position);
            // id_view is hidden on the first row and shown on every later row.
            if (position == 0) {
                hodler.id_view.setVisibility(View.GONE);
            } else {
                hodler.id_view.setVisibility(View.VISIBLE);
            }
            hodler.tv_building_name.setText(form.getFileName());
            hodler.tv_finish_num.setText(form.getMeterReadNum());
            hodler.tv_un_do_num.setText(form.getMeterUnReadNum());
            return convertView;
        }
    }

    class ViewHodler {
        private View id_view;
        private TextView tv_building_name;
        private TextView tv_finish_num;
        private TextView tv_un_do_num;
    }
}
