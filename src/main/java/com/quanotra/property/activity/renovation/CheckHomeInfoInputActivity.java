/*
 * Records a renovation inspection for the intent's zxId. The caller may pass earlier patrols as a
 * serializable proList, which ProAdapter lists. Tapping a row opens a popup that sets that
 * patrol's status, and each row's button opens CheckHomeDetailsActivity. Pressing btn_ok runs
 * submitInfo, which posts the typed text and, when proList has entries, every patrol's id with its
 * current status. A reply with result code 1 sets RESULT_OK and finishes, so the caller gets a
 * result.
 */
package com.quanotra.property.activity.renovation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.HomeDetails;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.popupselect.PopupSelectWindow;
import com.quanotra.property.framework.popupselect.SelectorInfo;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 装修查验录入
 */
public class CheckHomeInfoInputActivity extends BaseActivity implements
        View.OnClickListener {
    private static final int SUBMIT_ACCEPT_CODE = 1;
    private EditText et_details;
    /**
     * One list is shared by the adapter's display, the popup's edits and submitInfo's payload, so
     * a status picked in the popup is exactly what gets submitted.
     */
    private List<HomeDetails.Patrol> proList;
    /**
     * Stays null when there is no history. showChoosePopupWindow is only reachable from rows,
     * which exist only when the adapter was created.
     */
    private ProAdapter adapter;
    private String roomName;

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_check_home_info_input);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("查验");

        // The history arrives as a Serializable under "proList" and may be absent, which the null
        // check below handles.
        proList = (List<HomeDetails.Patrol>) getIntent().getExtras().getSerializable("proList");

        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        roomName = getIntent().getStringExtra("roomName");
        $TextView(R.id.tv_roomName).setText(roomName);
        et_details = $EditText(R.id.et_details);
        $Button(R.id.btn_ok).setOnClickListener(this);

        LinearLayout ll_history_pro = $LinearLayout(R.id.ll_history_pro);
        ListView lv_pro_list = $ListView(R.id.lv_pro_list);
        // A null or empty history hides the whole history section and creates no adapter.
        if (proList != null && proList.size() > 0) {
            adapter = new ProAdapter();
            lv_pro_list.setAdapter(adapter);
        } else {
            ll_history_pro.setVisibility(View.GONE);
        }

    }

    /**
     * 提交验收
     */
    public void submitInfo() {
        showProgressDialog("", false);
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("zxId", getIntent().getStringExtra("zxId"));
        // The description is trimmed but not required, so an empty box is still submitted as an
        // empty string.
        jp.put("acceptInfo", et_details.getText().toString().trim());
        params.put("simpleArgs", jp);
        // hisPatrolList is only sent when there is history. Example: patrols a (status "2") and b
        // (status "4") give [{patrolId:a,status:2},{patrolId:b,status:4}].
        if (proList != null && proList.size() > 0) {
            JSONArray objList = new JSONArray();
            JSONObject object2;
            for (HomeDetails.Patrol pro : proList) {
                object2 = new JSONObject();
                // A JSONException is caught per patrol, and the object is still appended to the
                // array.
                try {
                    object2.put("patrolId", pro.getPatrolId());
                    object2.put("status", pro.getStatus());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                objList.put(object2);
            }
            // The array goes in as a top-level parameter, beside simpleArgs rather than inside it.
            params.put("hisPatrolList", objList);
        }
        HttpClientUtils
                .newClient()
                .post("https://api.example/rest/wy/zx/busiZx/submitAccept",
                        params, new TextHandler(SUBMIT_ACCEPT_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers,
                              String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        System.out.println(responseString);
        Gson gson = new Gson();
        // Only the result code and message are read, so the entity type is left as a wildcard.
        ResultList<?> result = gson.fromJson(responseString,
                new TypeToken<ResultList<?>>() {
                }.getType());
        if (result.getResultCode() == 1) {
            showShortToast("提交成功");

            // The result is set before finish so the calling activity receives RESULT_OK.
            setResult(RESULT_OK);
            finish();
        } else if (result.getResultCode() == -3) {
            // Result code -3 sends an ACTION_LINKLIST broadcast with tab "close", then finishes
            // without setting a result.
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
        } else {
            showShortToast(result.getResultMsg());
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            // Each tap on btn_ok posts a new submission.
            case R.id.btn_ok:
                submitInfo();
                break;
        }
    }

    /**
     * The keys "1", "2" and "4" match the values ProAdapter maps to labels. The chosen key is
     * written into the patrol at position, and notifyDataSetChanged redraws the list. Example:
     * tapping row 0 and choosing 整改中 stores "2", the row turns green, and submitInfo sends "2".
     */
    private void showChoosePopupWindow(final int position) {
        List<SelectorInfo> selectList = new ArrayList<SelectorInfo>();
        selectList.add(new SelectorInfo("1", "未整改"));
        selectList.add(new SelectorInfo("2", "整改中"));
        selectList.add(new SelectorInfo("4", "整改完成"));
        PopupSelectWindow.showItem(CheckHomeInfoInputActivity.this, selectList,
                new PopupSelectWindow.OnSelectItemListener() {
                    @Override
                    public void selectedData(String key, String value,
                                             int selectCode) {
                        HomeDetails.Patrol patrol = proList.get(position);
                        patrol.setStatus(key);
                        proList.set(position, patrol);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    //    历史整改
    class ProAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // There is no null check because the adapter is only created when proList has at least
            // one entry.
            return proList.size();
        }

        @Override
        public HomeDetails.Patrol getItem(int position) {
            return proList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(CheckHomeInfoInputActivity.this, R.layout.item_home_check_pro, null);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.btn_display_details = (Button) convertView.findViewById(R.id.btn_display_details);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HomeDetails.Patrol pro = getItem(position);
            holder.tv_time.setText(pro.getPatrolDate());
            // An empty or null status shows "请选择" (please choose) in light grey. A non-empty
            // status outside 1, 2 and 4 shows normal in grey.
            if (!TextUtils.isEmpty(pro.getStatus())) {
                holder.tv_status.setText(pro.getStatus());
                holder.tv_status.setTextColor(getResources().getColor(R.color.black_de));
                String status = pro.getStatus();
                if ("1".equals(status)) {
                    holder.tv_status.setText("未整改");
                    holder.tv_status.setTextColor(Color.parseColor("#38adff"));
                } else if ("2".equals(status)) {
                    holder.tv_status.setText("整改中");
                    holder.tv_status.setTextColor(Color.parseColor("#2dbb49"));
                } else if ("4".equals(status)) {
                    holder.tv_status.setText("整改完成");
                    holder.tv_status.setTextColor(Color.parseColor("#999999"));
                } else {
                    holder.tv_status.setText("正常");
                    holder.tv_status.setTextColor(Color.parseColor("#999999"));
                }
            } else {
                holder.tv_status.setText("请选择");
                holder.tv_status.setTextColor(Color.parseColor("#a1a1a1"));
            }
            // Listeners are rebound on every bind, so the popup and the details button act on the
            // current row's position and patrol, not on those of a recycled view.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChoosePopupWindow(position);
                }
            });
            holder.btn_display_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
//                  历史整改详情
                    Intent intent = new Intent(CheckHomeInfoInputActivity.this, CheckHomeDetailsActivity.class);
                    intent.putExtra("patrolId", pro.getPatrolId());
                    // Passes the roomName captured in initView, because the detail screen takes
                    // its room name from its intent.
                    intent.putExtra("roomName", roomName);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the time and status views and the details button of one inflated history row.
     */
    class ViewHolder {
        private TextView tv_time;
        private TextView tv_status;
        private Button btn_display_details;
    }


}
