/*
 * Contact book screen with two modes, the frequent contact list and a keyword search, switched
 * through the status field. initView builds both lists and their empty-state views and requests
 * the frequent list; focusing the search box enters search mode, and the keyboard action sends the
 * search. Both replies arrive in onTextSuccess, keyed by the TextHandler request codes, and
 * signIsUs marks the search hits that are also frequent contacts, whichever reply comes second.
 * Tapping a row opens ContactDetailActivity, and a RESULT_OK back from it returns to the list and
 * reloads it.
 */
package com.quanotra.property.activity.linkman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.List;

public class LinkmanActivity extends BaseActivity implements OnClickListener {

    private EditText et_search;
    private ListView link_men_list;
    private ListView list_search_link;

    private static final int GET_ALL_CANTACT_LIST_COSE = 1;
    private static final int GET_CONTACT_LIST_COSE = 2;

    private Activity mContext;

    /**
     * "0" while the frequent list shows and "1" in search mode; the title back button and the back
     * key read it to choose between leaving search and finishing.
     */
    private String status = "0";

    private ProgressBar search_progress;

    private LinkAdapter adapterUs;
    private LinkAdapter earchAdapter;

    /**
     * Latest results of each request; signIsUs needs both, so each reply calls it only once the
     * other list is non-null.
     */
    private List<Contact> searchList;
    private List<Contact> usList;

    public static final int REFRESH_LINK = 201;

    private View noContent;
    private View noSearchContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_link_men);
        mContext = this;
        initView();
    }

    private void initView() {
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_title_left).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.id_title_center)).setText("通讯录");
        $ImageView(R.id.btn_search).setOnClickListener(this);
        et_search = $EditText(R.id.et_search);
        // The keyboard's send action is what the editor listener below treats as a search request.
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEND);
        $TextView(R.id.btn_cancle).setOnClickListener(this);
        search_progress = (ProgressBar) findViewById(R.id.search_progress);
        $Button(R.id.btn_to_null).setOnClickListener(this);

        // Empty-state views are added to each list's container and then toggled by visibility in
        // onTextSuccess.
        noSearchContent = View.inflate(mContext, R.layout.no_content, null);
        $TextView(noSearchContent, R.id.tv_no_content).setText("无该联系人");
        noSearchContent.setVisibility(View.GONE);
        $RelativeLayout(R.id.ll_search_link).addView(noSearchContent);

        FrameLayout fl_link_list = (FrameLayout) findViewById(R.id.fl_link_list);
        noContent = View.inflate(mContext, R.layout.no_content, null);
        $TextView(noContent, R.id.tv_no_content).setText("暂无联系人");
        noContent.setVisibility(View.GONE);
        fl_link_list.addView(noContent);

        list_search_link = (ListView) findViewById(R.id.list_search_link);
        et_search.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
                    changeToSearch();
                }
            }
        });

        et_search.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the IME send action or an Enter key event; event may be null for
                // IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    getSearchList();
                    return true;
                }
                return false;
            }
        });

        link_men_list = (ListView) findViewById(R.id.link_men_list);
        getContactList();
    }

    /**
     * Empty or whitespace-only input only shows a prompt; otherwise the progress bar stays visible
     * until the GET_CONTACT_LIST_COSE reply hides it.
     */
    public void getSearchList() {
        String keyword = et_search.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            showShortToast("搜索中。。");
            search_progress.setVisibility(View.VISIBLE);
            RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);
            params.put("tokenId", APPCache.user.getTokenId());
            params.put("simpleParam", keyword);
            HttpClientUtils.newClient().post("https://app.example/rest/wy/contact/getContactList", params, new TextHandler(GET_CONTACT_LIST_COSE, this));
        } else {
            showShortToast("请输入搜索条件");
        }
    }

    /**
     * Loads the frequent contact list by sending the token with page "2"; nothing is sent when no
     * user is cached.
     */
    public void getContactList() {
        if (APPCache.user != null) {
            RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);
            params.put("tokenId", APPCache.user.getTokenId());
            params.put("page", "2");
            HttpClientUtils.newClient().post("https://app.example/rest/wy/contact/getUsContactList", params, new TextHandler(GET_ALL_CANTACT_LIST_COSE, this));
        }
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        // Both replies share the ResultList<Contact> shape, so one parse serves both cases.
        ResultList<Contact> result = gson.fromJson(responseString, new TypeToken<ResultList<Contact>>() {
        }.getType());
        switch (requestCode) {
            case GET_ALL_CANTACT_LIST_COSE:
                if (1 == result.getResultCode()) {
                    usList = result.getResultList();
                    // Every entry in this list is frequent, so each is marked isUs "1" before it
                    // is shown or passed on.
                    for (int i = 0; i < usList.size(); i++) {
                        usList.get(i).setIsUs("1");
                    }
                    // If a search has already returned, its hits are marked again against the
                    // fresh list.
                    if (searchList != null) {
                        signIsUs();
                    }
                    if (usList.size() > 0) {
                        noContent.setVisibility(View.GONE);
                    } else {
                        noContent.setVisibility(View.VISIBLE);
                    }
                    if (usList != null) {
                        // The adapter is created once and is later given the new list; setAdapter
                        // runs again in both cases.
                        if (adapterUs == null) {
                            adapterUs = new LinkAdapter(usList);
                            link_men_list.setAdapter(adapterUs);
                        } else {
                            adapterUs.update(usList);
                            link_men_list.setAdapter(adapterUs);
                        }
                    }
                    String otherMsg = result.getOtherMsg();
                    // Drops the first and last characters of otherMsg for the search hint, e.g. a
                    // 6-character value keeps characters 1 to 4.
                    String name = otherMsg.substring(1, otherMsg.length()-1);
                    $TextView(R.id.et_search).setHint("在"+ name +"中搜索");
                } else if (-3 == result.getResultCode()) {
                    if (mContext != null) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        mContext.sendBroadcast(intent);
                    }
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;

            case GET_CONTACT_LIST_COSE:
                // The progress bar is hidden for every reply code, so a failed search doesn't
                // leave it showing.
                search_progress.setVisibility(View.GONE);
                if (result.getResultCode() == 1) {
                    searchList = result.getResultList();
                    // The isUs value set here later becomes the detail screen's "type" extra and
                    // so its initial checkbox state.
                    if (usList != null) {
                        signIsUs();
                    }
                    // An empty result shows both a toast and the in-list empty view.
                    if (searchList.size() == 0) {
                        showShortToast("无该联系人");
                        noSearchContent.setVisibility(View.VISIBLE);
                    } else {
                        noSearchContent.setVisibility(View.GONE);
                    }
                    if (searchList != null) {
                        if (earchAdapter == null) {
                            earchAdapter = new LinkAdapter(searchList);
                            earchAdapter.setIsUs("0");
                            list_search_link.setAdapter(earchAdapter);
                        } else {
                            earchAdapter.update(searchList);
                            earchAdapter.setIsUs("0");
                            list_search_link.setAdapter(earchAdapter);
                        }
                    }
                } else if (-3 == result.getResultCode()) {
                    if (mContext != null) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        mContext.sendBroadcast(intent);
                    }
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;

            default:
                break;
        }
    }

    private boolean isTrue;

    // Marks each search result that is already in the frequent contact list
    private void signIsUs() {

        // Compares the staffId of each hit with every frequent contact and stops at the first
        // match, so the cost grows with both list sizes. Example: hits A, B, C with only B
        // frequent end as "0", "1", "0"; isTrue is reset for each hit, so an earlier match never
        // carries over.
        for (int i = 0; i < searchList.size(); i++) {
            isTrue = false;
            for (int j = 0; j < usList.size(); j++) {
                if (usList.get(j).getStaffId().equals(searchList.get(i).getStaffId())) {
                    isTrue = true;
                    break;
                }
            }

            if (isTrue) {
                searchList.get(i).setIsUs("1");
            } else {
                searchList.get(i).setIsUs("0");
            }
        }
    }

    /**
     * Search mode hides the frequent list and shows the search panel together with btn_cancle.
     */
    public void changeToSearch() {
        status = "1";
        $TextView(R.id.btn_cancle).setVisibility(View.VISIBLE);
        $LinearLayout(R.id.ll_link_list).setVisibility(View.GONE);
        $RelativeLayout(R.id.ll_search_link).setVisibility(View.VISIBLE);
    }

    /**
     * Focus is cleared so that focusing the box again fires the focus listener and re-enters
     * search mode.
     */
    public void changeToUs() {
        status = "0";
        et_search.clearFocus();
        $TextView(R.id.btn_cancle).setVisibility(View.GONE);
        $LinearLayout(R.id.ll_link_list).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.ll_search_link).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requstCode, int resultCode, Intent intent) {
        // Only RESULT_OK, which ContactDetailActivity sets after a successful add or delete,
        // returns to the list and reloads it; the request code is not checked.
        if (resultCode == RESULT_OK) {
            changeToUs();
            getContactList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                if ("1".equals(status)) {
                    changeToUs();
                } else if ("0".equals(status)) {
                    finish();
                }
                break;

            case R.id.btn_to_null:
                et_search.setText("");
                break;

            // btn_cancle runs the search with the current text.
            case R.id.btn_cancle:
                getSearchList();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: in search mode it returns to the list, and in list mode it
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("1".equals(status)) {
                changeToUs();
            } else if ("0".equals(status)) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Serves both ListViews; update swaps the backing list and notifies the view, and each row
     * opens the detail screen.
     */
    class LinkAdapter extends BaseAdapter {

        private String isUs;
        private List<Contact> mList;

        private TextView tv_link_name;

        public LinkAdapter(List<Contact> list) {
            mList = list;
        }

        public void update(List<Contact> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Contact getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holer = null;
            // New rows inflate item_link_men and cache their views in a ViewHolder tag; recycled
            // rows reuse that tag.
            if (convertView == null) {
                holer = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_link_men, null);
                holer.iv_link_head = (CircleImageView) convertView.findViewById(R.id.iv_link_head);
                holer.tv_link_name = (TextView) convertView.findViewById(R.id.tv_link_name);
                holer.tv_link_department = (TextView) convertView.findViewById(R.id.tv_link_department);
                holer.tv_link_work = (TextView) convertView.findViewById(R.id.tv_link_work);
                convertView.setTag(holer);
            } else {
                holer = (ViewHolder) convertView.getTag();
            }

            Contact contact = getItem(position);
            if (!TextUtils.isEmpty(contact.getIcon())) {
                ImageLoader.getInstance().displayImage(contact.getIcon(), holer.iv_link_head);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holer.iv_link_head);
                holer.iv_link_head.setImageResource(R.drawable.default_people);
            }

            holer.tv_link_name.setText(contact.getStaffName());
            holer.tv_link_department.setText(contact.getTopOrgName());
            holer.tv_link_work.setText(contact.getPositionName());

            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the row's contact and its isUs as "type"; the result for request code
                    // 11 arrives in onActivityResult.
                    Intent intent = new Intent(mContext, ContactDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("contact", getItem(position));
                    intent.putExtras(bundle);
                    intent.putExtra("type", getItem(position).getIsUs());
                    startActivityForResult(intent, 11);
                }
            });

            return convertView;
        }

        public String getIsUs() {
            return isUs;
        }

        public void setIsUs(String isUs) {
            this.isUs = isUs;
        }
    }

    /**
     * Row views found once per inflated row and kept as its tag.
     */
    class ViewHolder {
        private CircleImageView iv_link_head;
        private TextView tv_link_name;
        private TextView tv_link_department;
        private TextView tv_link_work;
    }
}
