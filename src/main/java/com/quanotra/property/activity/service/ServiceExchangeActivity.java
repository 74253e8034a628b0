/*
 * Shows the message thread for one service request and lets the user post a reply. getMessageList
 * fetches the messages for the serviceId extra. onTextSuccess stores them in mMsgList and binds
 * MyAdapter the first time, or refreshes it on later loads. sendMessage posts the input text; on
 * success it clears the box and fetches the whole list again, so a new message appears only after
 * that reload. When the intent carries a non-empty telephone extra, the right side of the title
 * bar becomes a call button.
 */
package com.quanotra.property.activity.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.ServiceMessage;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class ServiceExchangeActivity  extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to TextHandler so that onTextSuccess and onTextFailure can tell list
     * loads apart from sends.
     */
    private static final int GET_MESSSGE_LIST_CODE = 1;
    private static final int SERVICE_MESSAGE_CODE = 2;
    private ListView lv_exchange_list;
    private EditText et_input;
    private TextView tv_send;
    /**
     * Replaced as a whole by each successful list load. The adapter reads this field directly, so
     * it is set before the adapter is first created.
     */
    private List<ServiceMessage> mMsgList;
    private MyAdapter adapter;
    /**
     * Optional number from the launching intent. The call button is shown and its click listener
     * set only when this is non-empty.
     */
    private String telephone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_exchange);
        initView();
    }
    private void initView() {
        telephone = getIntent().getStringExtra("telephone");
        ((TextView) findViewById(R.id.id_title_center)).setText("客户交流区");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        if(!TextUtils.isEmpty(telephone)){
            $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
            $ImageView(R.id.iv_phone).setVisibility(View.VISIBLE);
        }

        lv_exchange_list = $ListView(R.id.lv_exchange_list);
        et_input = $EditText(R.id.et_input);
        tv_send = $TextView(R.id.tv_send);
        tv_send.setOnClickListener(this);
       // The first load starts as soon as the views are bound.
       getMessageList();
    }
    private void getMessageList() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        // The service id is sent as a bare simpleParam here, whereas sendMessage wraps it in a
        // JSON simpleArgs object.
        params.put("simpleParam", getIntent().getStringExtra("serviceId"));
        HttpClientUtils.newClient().post("https://api.example/rest/wy/pub/getMsgList", params, new TextHandler(GET_MESSSGE_LIST_CODE, this));
    }
    public void sendMessage() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("servId", getIntent().getStringExtra("serviceId"));
        // Reads the field directly; onClick has already rejected empty input.
        jp.put("msgInfo", $EditText(R.id.et_input).getText().toString());
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://api.example/rest/wy/pub/msgFeedback", params, new TextHandler(SERVICE_MESSAGE_CODE, this));
    }
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        switch (requestCode){
            case GET_MESSSGE_LIST_CODE:
                ResultList<ServiceMessage> result = gson.fromJson(responseString, new TypeToken<ResultList<ServiceMessage>>() {
                }.getType());
                // The first success creates and attaches the adapter; later successes reuse it and
                // call notifyDataSetChanged. That refresh works because getCount and getItem read
                // the field that was just replaced.
                if(result.getResultCode() == 1){
                    mMsgList = result.getResultList();
                    if (adapter == null) {
                        adapter = new MyAdapter();
                        lv_exchange_list.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }else if(-3 == result.getResultCode()){
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    sendBroadcast(intent);
                    finish();
                }else{
                    showShortToast(result.getResultMsg());
                }
                break;
            case SERVICE_MESSAGE_CODE:
                ResultList<?> result2 = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
                }.getType());
                // The input is cleared only after the server accepts the message, so a rejected
                // send keeps the text. The list is then reloaded to show the new entry.
                if(result2.getResultCode() == 1){
                    $EditText(R.id.et_input).setText("");
                    getMessageList();
                }else if(-3 == result2.getResultCode()){
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    sendBroadcast(intent);
                    finish();
                }else{
                    showShortToast(result2.getResultMsg());
                }
                break;
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Shows a toast chosen by request code; mMsgList and the input are left unchanged.
        switch (requestCode){
            case GET_MESSSGE_LIST_CODE:
                showShortToast("加载失败");
                break;
            case SERVICE_MESSAGE_CODE:
                showShortToast("发送失败");
                break;

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.id_title_ringht:
                Intent intent_1 = new Intent();
                // This is reachable only when telephone is non-empty, because the listener is set
                // only then. ACTION_CALL places the call directly, which requires the CALL_PHONE
                // permission.
                intent_1.setAction(Intent.ACTION_CALL);
                intent_1.setData(Uri.parse("tel:" + telephone));
                startActivity(intent_1);
                break;
            case R.id.tv_send:
                if (TextUtils.isEmpty($EditText(R.id.et_input).getText().toString())) {
                    showShortToast("请输入内容");
                    break;
                }
                sendMessage();
                break;
        }
    }
    /**
     * Adapter over mMsgList that uses positions as item ids. It keeps no copy of its own, so it
     * always reflects whatever list the field currently holds.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMsgList.size();
        }

        @Override
        public ServiceMessage getItem(int position) {
            return mMsgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated and its four child views cached in a holder stored as the
            // tag. Recycled rows take the holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ServiceExchangeActivity.this, R.layout.item_service_exchange, null);
                holder.iv_staff_head = (ImageView) convertView.findViewById(R.id.iv_staff_head);
                holder.tv_staff_name = (TextView) convertView.findViewById(R.id.tv_staff_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ServiceMessage msg = getItem(position);
            ImageLoader.getInstance().displayImage(msg.getMsgUserIcon(),holder.iv_staff_head);
            holder.tv_staff_name.setText(msg.getMsgUserName());
            holder.tv_time.setText(msg.getMsgTime());
            // Messages whose user type is exactly "Staff" get msg_color; any other type, including
            // null, gets black_de. Both branches set a colour, so a recycled row never keeps the
            // previous row's colour.
            if("Staff".equals(msg.getMsgUserType())){
                holder.tv_content.setTextColor(getResources().getColor(R.color.msg_color));
            }else{
                holder.tv_content.setTextColor(getResources().getColor(R.color.black_de));
            }
            holder.tv_content.setText(msg.getMsgInfo());

            return convertView;
        }
    }

    /**
     * Holds a row's four child views so getView can skip repeated findViewById calls on recycled
     * rows.
     */
    class ViewHolder {
        private ImageView iv_staff_head;
        private TextView tv_staff_name;
        private TextView tv_time;
        private TextView tv_content;
    }
}
