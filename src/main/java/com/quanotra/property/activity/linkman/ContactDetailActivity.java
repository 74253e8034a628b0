/*
 * Shows one contact passed in through the launching Intent and lets the user call or text them, or
 * add and remove them from the frequent contact list. iniView fills the screen from the
 * Serializable "contact" extra and wires a checkbox whose changes post add or delete requests and
 * mirror them in the local LitePal table. Server replies come back through onTextSuccess, keyed by
 * the request code given to each TextHandler, and a success sets RESULT_OK for the caller. The
 * call and message buttons share one popupWindow field that dims the activity window until it is
 * dismissed. onDestroy broadcasts a list refresh when the checkbox ends in a different state from
 * the "type" extra.
 */
package com.quanotra.property.activity.linkman;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.Contact;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.view.CircleImageView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import org.litepal.crud.DataSupport;

public class ContactDetailActivity extends BaseActivity implements OnClickListener {

    private CircleImageView iv_head_image;

    /**
     * Request codes handed to TextHandler and matched again in onTextSuccess to tell add replies
     * from delete replies.
     */
    private static final int ADD_US_CONTACT_COSE = 1;
    private static final int DEL_US_CONTACT_COSE = 2;

    /**
     * Holds whichever call or message popup was shown last, so the cancel button and onDestroy can
     * dismiss it.
     */
    private PopupWindow popupWindow;

    /**
     * Read from the Intent in iniView and then used by the popups, the checkbox handler and the
     * request parameters, so iniView must run before any of them.
     */
    private Contact contact;

    public static final int REFRESH_LINK = 201;
    private CheckBox cb_collect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        iniView();
    }

    private void iniView() {
        Intent intent = getIntent();
        // The launcher must put a Serializable Contact under "contact" in the extras bundle, as
        // LinkmanActivity's list rows do.
        contact = (Contact) intent.getExtras().getSerializable("contact");
        $RelativeLayout(R.id.rl_return).setOnClickListener(this);

        iv_head_image = (CircleImageView) findViewById(R.id.iv_head_image);
        if (!TextUtils.isEmpty(contact.getIcon())) {
            ImageLoader.getInstance().displayImage(contact.getIcon(), iv_head_image);
        }

        String sex = contact.getSex();
        // With no sex value the icon is hidden; a value other than "woman" or "man" leaves it
        // visible with the layout's default image.
        if (TextUtils.isEmpty(sex)) {
            $ImageView(R.id.sex_image).setVisibility(View.GONE);
        } else {
            $ImageView(R.id.sex_image).setVisibility(View.VISIBLE);
            if ("woman".equals(sex)) {
                $ImageView(R.id.sex_image).setImageResource(R.drawable.icon_famale);
            } else if ("man".equals(sex)) {
                $ImageView(R.id.sex_image).setImageResource(R.drawable.icon_male);
            }
        }

        $TextView(R.id.contact_name).setText(contact.getStaffName());
        $ImageView(R.id.iv_call).setOnClickListener(this);
        $ImageView(R.id.iv_send_message).setOnClickListener(this);
        $TextView(R.id.tv_department).setText(contact.getTopOrgName());
        $TextView(R.id.tv_work).setText(contact.getPositionName());
        $TextView(R.id.tv_phone1).setText(contact.getMobile());

        // The second number row keeps its layout visibility unless a tel value is present.
        if (!TextUtils.isEmpty(contact.getTel())) {
            $LinearLayout(R.id.ll_phone2).setVisibility(View.VISIBLE);
            $TextView(R.id.tv_phone2).setText(contact.getTel());
        }
        cb_collect = (CheckBox) findViewById(R.id.cb_collect);

        // type is "1" when the caller marked the contact as already frequent, and the box then
        // starts checked.
        String type = intent.getStringExtra("type");
        if ("1".equals(type)) {
            cb_collect.setChecked(true);
        }
        // The listener is attached after the initial setChecked, so opening an already frequent
        // contact sends no add request.
        cb_collect.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking posts an add request and saves the contact locally with isUs "1";
                // unchecking posts a delete and removes the local rows whose staffid matches.
                if (isChecked) {
                    addUsContac(contact.getStaffId());
                    contact.setIsUs("1");
                    contact.save();
                } else {
                    delUsContact(contact.getStaffId());
                    DataSupport.deleteAll(Contact.class, "staffid=?", contact.getStaffId());
                }
            }
        });
    }

    /**
     * Posts the token plus the staff id as simpleParam; nothing is sent when APPCache holds no
     * user.
     */
    public void addUsContac(String staffId) {
        if (APPCache.user != null) {
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            params.put("simpleParam", staffId);
            HttpClientUtils.newClient().post("https://app.example/rest/wy/contact/addUsContact", params, new TextHandler(ADD_US_CONTACT_COSE, this));
        }
    }

    /**
     * Same parameters as addUsContac, posted to the delete endpoint under DEL_US_CONTACT_COSE.
     */
    public void delUsContact(String staffId) {
        if (APPCache.user != null) {
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            params.put("simpleParam", staffId);
            HttpClientUtils.newClient().post("https://app.example/rest/wy/contact/delUsContact", params, new TextHandler(DEL_US_CONTACT_COSE, this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps an open popup from outliving the activity window.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Ask the contact list to refresh when the collected state changed
        String type = getIntent().getStringExtra("type");
        // Example: opened with type "1" and left checked sends nothing, while opened with any
        // other type and left checked sends the refresh.
        if ("1".equals(type)) {
            if (!cb_collect.isChecked()) {
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "refreLink");
                sendBroadcast(intent);
            }
        } else {
            if (cb_collect.isChecked()) {
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "refreLink");
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        // Only the code and message are read, so the reply is parsed as ResultList<?> without a
        // concrete item type.
        ResultList<?> result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
        }.getType());
        switch (requestCode) {
            case ADD_US_CONTACT_COSE:
                // Code 1 shows a toast and sets RESULT_OK, which makes LinkmanActivity go back to
                // its list and reload it; -3 broadcasts "close" on ACTION_LINKLIST and finishes;
                // any other code shows the server message.
                if (result.getResultCode() == 1) {
                    showShortToast("添加成功");
                    setResult(RESULT_OK);
                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;

            case DEL_US_CONTACT_COSE:
                // Same three outcomes as the add reply.
                if (result.getResultCode() == 1) {
                    showShortToast("取消成功");
                    setResult(RESULT_OK);
                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_return:
                finish();
                break;

            case R.id.iv_call:
                // Reuses the change_head_image layout: the second row is hidden and the first
                // row's text shows the mobile number, so tapping that row places the call.
                View popuView = LayoutInflater.from(this).inflate(R.layout.change_head_image, null);
                // Width is two-thirds of APPUtils.getWidth in integer math, e.g. 1080 gives 720;
                // the last argument makes the popup focusable.
                popupWindow = new PopupWindow(popuView, APPUtils.getWidth(this) * 2 / 3, LayoutParams.WRAP_CONTENT, true);
                $LinearLayout(popuView, R.id.ll_linearLayout2).setVisibility(View.GONE);
                $TextView(popuView, R.id.take_a_picture).setText(contact.getMobile());
                $LinearLayout(popuView, R.id.ll_linearLayout1).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.CALL");
                        intent.setData(Uri.parse("tel:" + contact.getMobile()));
                        startActivity(intent);
                    }
                });
                $TextView(popuView, R.id.cancle).setOnClickListener(this);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // A background is set before showing so that getBackground below returns a
                // drawable to fade and so that outside touches can dismiss the popup.
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.showAtLocation($LinearLayout(R.id.ll_contact_detail), Gravity.BOTTOM, 0, 0);
                // The popup background is set to alpha 140 of 255, while the window behind it is
                // dimmed to 0.7.
                popupWindow.getBackground().setAlpha(140);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                // Restores full window opacity however the popup is dismissed: by the cancel text,
                // an outside touch or onDestroy.
                popupWindow.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
                break;

            case R.id.iv_send_message:
                // Same popup as the call case, except that tapping the number row opens an SMS
                // composer for the mobile number through ACTION_SENDTO.
                View popuViewMessage = LayoutInflater.from(this).inflate(R.layout.change_head_image, null);
                popupWindow = new PopupWindow(popuViewMessage, APPUtils.getWidth(this) * 2 / 3, LayoutParams.WRAP_CONTENT, true);
                $LinearLayout(popuViewMessage, R.id.ll_linearLayout2).setVisibility(View.GONE);
                $TextView(popuViewMessage, R.id.take_a_picture).setText(contact.getMobile());
                $LinearLayout(popuViewMessage, R.id.ll_linearLayout1).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent smsIntent = new Intent();
                        smsIntent.setAction("android.intent.action.SENDTO");
                        smsIntent.setData(Uri.parse("sms:" + contact.getMobile()));
                        startActivity(smsIntent);
                    }
                });
                // The cancel text routes to this activity's onClick, where the cancle case handles
                // it.
                $TextView(popuViewMessage, R.id.cancle).setOnClickListener(this);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.showAtLocation($LinearLayout(R.id.ll_contact_detail), Gravity.BOTTOM, 0, 0);
                popupWindow.getBackground().setAlpha(140);
                WindowManager.LayoutParams lp1 = getWindow().getAttributes();
                lp1.alpha = 0.7f;
                getWindow().setAttributes(lp1);
                popupWindow.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
                break;

            case R.id.cancle:
                // Dismissing also runs the dismiss listener, which restores the window alpha.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;

            default:
                break;
        }
    }
}
