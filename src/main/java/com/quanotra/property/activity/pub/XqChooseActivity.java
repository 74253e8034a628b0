/*
 * Lets the user pick a project (Xq) from those the logged-in user manages, then stores or returns
 * that choice according to the type extra of the launching intent. onCreate posts a request for
 * the list; onTextSuccess parses the reply and sortList turns it into letter-sorted rows with a
 * side-bar index. A tap is dispatched on type: most keys upsert one AssestChoose row per type
 * through LitePal, may open that module's main screen when order matches, and finish with
 * RESULT_OK. Fee collection waits for a server permission check, meter reading may ask for
 * confirmation, and other keys return the chosen Xq to the caller.
 */
package com.quanotra.property.activity.pub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.check.CheckMainActivity;
import com.quanotra.property.activity.checklocal.CheckLocalMainActivity;
import com.quanotra.property.activity.daycheck.DayCheckMainActivity;
import com.quanotra.property.activity.homejoin.HomeJoinMainActivity;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.mobileform.ReportFormsHomeActivity;
import com.quanotra.property.activity.notify.CustomNotifyMainActivity;
import com.quanotra.property.activity.owerinfo.QueryOwerMainActivity;
import com.quanotra.property.activity.parameter.ParameterMainActivity;
import com.quanotra.property.activity.quality.QualityCheckMainActivity;
import com.quanotra.property.activity.renovation.RenovationMainActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Xq;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.view.select.LetterComparator;
import com.quanotra.property.framework.view.select.LetterSortAdapter;
import com.quanotra.property.framework.view.select.SearchFilterUtil;
import com.quanotra.property.framework.view.select.SideBar;
import com.quanotra.property.framework.view.select.SortLetter;
import com.quanotra.property.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * Implements both listeners itself: onClick serves the title-bar back area and onItemClick serves
 * the project list, so all taps pass through this class.
 */
public class XqChooseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request codes handed to TextHandler; the handler passes them back to onTextSuccess, whose
     * switch uses them to tell the project-list reply from the fee-permission reply.
     */
    private static final int GET_XQ_LIST_COSE = 1;
    private static final int GET_ALLOW_COSE = 2;
    private ListView lv_xq;
    /**
     * Projects as returned by the server; null until the first successful list reply, so every tap
     * handler and MyAdapter need that reply to have arrived first.
     */
    private List<Xq> mList;
    /**
     * Module key from the launching intent; it chooses the branch in onItemClick and is the type
     * column under which the choice is stored.
     */
    private String type;
    /**
     * Decides whether a follow-up screen is opened after saving. The empty initializer is replaced
     * in initView by the extra, which is null when the caller sends none, so it is only compared
     * through "1".equals or "2".equals, which treat null as no match.
     */
    private String order = "";
    private SideBar sidrbar_city;
    private TextView tv_letter_overlay;

    /**
     * Created in sortList; null until the project list has been received.
     */
    private LetterSortAdapter sortAdapter;
    /**
     * Display rows built from the server list in sortList; the side-bar listener only touches
     * sortAdapter once this list is non-empty.
     */
    private List<SortLetter> mSortList = new ArrayList<SortLetter>();//小区排序列表
    /**
     * Distinct uppercase A-Z first letters gathered in sortList, kept in alphabetical order.
     */
    private ArrayList<String> mIndexString = new ArrayList<>();
    private EditText et_input_id;
    /**
     * Position of the tapped project while the fee-permission request is in flight; the
     * GET_ALLOW_COSE branch reads it back to know which project to save. A second tap before the
     * reply arrives overwrites it.
     */
    private int choosePosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xq_choose_pub);
        // initView looks up views and starts the network request, so it must run after
        // setContentView has inflated the layout.
        initView();
    }

    private void initView() {
        // Both extras are read before initDate posts the request, so they are set by the time a
        // reply or a tap needs them.
        type = getIntent().getStringExtra("type");
        order = getIntent().getStringExtra("order");
        ((TextView) findViewById(R.id.id_title_center)).setText("项目选择");
        // The left title area is made visible and routed to onClick, where it closes the screen.
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        lv_xq = $ListView(R.id.lv_xq);
        //右边字母索引SideBar
        tv_letter_overlay = $TextView(R.id.tv_letter_overlay);
        sidrbar_city = (SideBar) findViewById(R.id.sidrbar_city);
        // The side bar reports each touched letter to mLetterChangedListener and shows it in the
        // overlay TextView.
        sidrbar_city.setOnTouchingLetterChangedListener(mLetterChangedListener);
        sidrbar_city.setIndexTextView(tv_letter_overlay);
        // Registers the empty-state view; it is only made visible in onTextSuccess when the server
        // returns an empty list.
        setNoContentView("暂无可选小区");
        initDate();
        lv_xq.setOnItemClickListener(this);
    }

    /**
     * Turns server projects into SortLetter rows, sorts them and binds them to the list. Example:
     * a project whose first-letter string is "zhy" gets sort letter "Z", and "Z" is added once to
     * mIndexString. Each Xq needs a non-empty first-letter string, since substring(0, 1) throws on
     * an empty string and a null one fails before that.
     */
    private void sortList(List<Xq> list) {
        SearchFilterUtil citySearchFilterUtil = SearchFilterUtil.getInstance();
        Map<SortLetter, Xq> rowXq = new IdentityHashMap<SortLetter, Xq>();
        for (int i = 0; i < list.size(); i++) {
            SortLetter sortLetter = new SortLetter();
            Xq city = list.get(i);
            String letter = city.getXqFLetter();
            String sortString = letter.substring(0, 1).toUpperCase(Locale.getDefault());
            sortLetter.setName(city.getXqName());
            sortLetter.setCode(city.getXqId());
            // sortToken holds the search factors taken from the name and letter string, which
            // SearchFilterUtil later filters on.
            sortLetter.sortToken = citySearchFilterUtil.parseName(city.getXqName(), city.getXqFLetter()); //sortToken 搜索用 针对每个城市提取其中的搜索因子
            sortLetter.setSortLetter(sortString);
            // Only A-Z letters enter the index; a project starting with a digit or symbol still
            // gets a row but no index entry.
            if (sortString.matches("[A-Z]")) {
                if (!mIndexString.contains(sortString)) {
                    mIndexString.add(sortString);
                }
            }
            mSortList.add(sortLetter);
            rowXq.put(sortLetter, city);
        }
        Collections.sort(mIndexString);
        // Rows are ordered by LetterComparator before the adapter is built, so the list shows them
        // in that order.
        Collections.sort(mSortList, new LetterComparator());
        // Taps read mList by list position, so mList is put in the same order as the sorted rows.
        List<Xq> sorted = new ArrayList<Xq>();
        for (SortLetter row : mSortList) {
            if (rowXq.containsKey(row)) {
                sorted.add(rowXq.get(row));
            }
        }
        list.clear();
        list.addAll(sorted);
        //翻译数据完毕，交给adapter
        sortAdapter = new LetterSortAdapter(this, mSortList);
        lv_xq.setAdapter(sortAdapter);
        // Search data is seeded from the same sorted list the adapter displays.
        citySearchFilterUtil.initSortDatas(mSortList);
    }

    /**
     * 获取该用户下管理的小区列表
     */
    private void initDate() {
        // Without a logged-in user nothing is sent and no progress dialog appears, so the list
        // stays empty and the empty-state view is never shown.
        if (APPCache.user != null) {
            showProgressDialog("");
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            // The reply comes back to onTextSuccess tagged GET_XQ_LIST_COSE, where the progress
            // dialog opened above is dismissed.
            HttpClientUtils.newClient().post("https://api.property.example/rest/wy/user/getMgrXqList", params, new TextHandler(GET_XQ_LIST_COSE, this));
        }
    }

    /**
     * Asks the server whether the user may collect fees for the given project id, sent as
     * simpleParam with the token; the GET_ALLOW_COSE branch saves the project at choosePosition
     * only when the answer is true. With no logged-in user nothing is sent and the tap has no
     * effect.
     */
    private void getAllow(String xqId) {
        if (APPCache.user != null) {
            showProgressDialog("");
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            params.put("simpleParam", xqId);
            HttpClientUtils.newClient().post("https://api.property.example/rest/wy/work/fee/chkFeeRight", params, new TextHandler(GET_ALLOW_COSE, this));
        }
    }


    /**
     * 确认后将选中的小区保存到数据库，已有记录则更新
     */
    public void showMessage(final int position) {
        // Only the positive button writes anything; cancelling leaves the stored meter-reading
        // project as it was and keeps the screen open.
        AlertDialog.Builder builder = new AlertDialog.Builder(XqChooseActivity.this);
        builder.setTitle("温馨提醒");
        builder.setMessage("切换小区将清空本地已有抄表，是否切换？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // position is captured when the dialog is built, so the project saved is the one
                // that was tapped.
                Xq item = mList.get(position);
                // Upsert keyed on the fixed type "AppWyMeterReading": the first stored row of that
                // type is overwritten, otherwise a new one is saved, so this path never adds a
                // second row for the type.
                List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyMeterReading").find(AssestChoose.class);
                AssestChoose mAssest;
                if (assestData == null || assestData.size() == 0) {
                    mAssest = new AssestChoose();
                    mAssest.setType("AppWyMeterReading");
                    mAssest.setXqId(item.getXqId());
                    mAssest.setXqName(item.getXqName());
                    mAssest.save();
                } else {
                    // Only the first matching row is rewritten; any further rows of the same type
                    // are left unchanged.
                    mAssest = assestData.get(0);
                    mAssest.setType("AppWyMeterReading");
                    mAssest.setXqId(item.getXqId());
                    mAssest.setXqName(item.getXqName());
                    mAssest.update(mAssest.getId());
                }
                // The result carries no data; the choice itself lives only in the stored
                // AssestChoose row.
                setResult(RESULT_OK);
                finish();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog msgDialog = builder.create();
        msgDialog.show();
    }


    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        // Base handling runs first, then the progress dialog opened by initDate or getAllow is
        // closed before the reply is examined.
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        switch (requestCode) {
            case GET_XQ_LIST_COSE:
                // The TypeToken keeps the Xq element type so resultList deserializes into Xq
                // objects rather than generic maps.
                ResultList<Xq> resultXq = gson.fromJson(responseString, new TypeToken<ResultList<Xq>>() {
                }.getType());
                // Result code 1 means success, -3 closes the session path below, and any other
                // code shows the server's message.
                if (resultXq.getResultCode() == 1) {
                    mList = resultXq.getResultList();
                    sortList(mList);
                    // An empty list shows the empty-state view; the null check skips it when none
                    // was registered.
                    if (mList.size() == 0 && no_content_view != null) {
                        no_content_view.setVisibility(View.VISIBLE);
                    }
                } else if (resultXq.getResultCode() == -3) {
                    // On -3 an ACTION_LINKLIST broadcast with tab=close is sent and this screen
                    // finishes without setting a result.
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultXq.getResultMsg());
                }
                break;
            case GET_ALLOW_COSE:
                // The wildcard type leaves resultEntity as whatever Gson produces for raw JSON; a
                // JSON true or false becomes a Boolean, which the cast below depends on.
                ResultList<?> resultAllow = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
                }.getType());
                if (resultAllow.getResultCode() == 1) {
                    // Unboxing needs a non-null boolean entity whenever the result code is 1.
                    boolean hasRight = (Boolean) resultAllow.getResultEntity();
                    if (hasRight) {
                        // choosePosition was set just before getAllow, so this saves the project
                        // whose permission was checked.
                        Xq item = mList.get(choosePosition);
                        // Same upsert as saveChoose, keyed on type, which is "AppWyFeeReceive"
                        // here because only that branch calls getAllow.
                        List<AssestChoose> assestData = DataSupport.where("type=?", type).find(AssestChoose.class);
                        AssestChoose mAssest;
                        if (assestData == null || assestData.size() == 0) {
                            mAssest = new AssestChoose();
                            mAssest.setType(type);
                            mAssest.setXqId(item.getXqId());
                            mAssest.setXqName(item.getXqName());
                            mAssest.save();
                        } else {
                            mAssest = assestData.get(0);
                            mAssest.setType(type);
                            mAssest.setXqId(item.getXqId());
                            mAssest.setXqName(item.getXqName());
                            mAssest.update(mAssest.getId());
                        }
                        setResult(RESULT_OK);
                        finish();

                    } else {
                        // When permission is refused the screen stays open so another project can
                        // be picked.
                        showShortToast("该小区您没有收费权限");
                    }
                } else if (resultAllow.getResultCode() == -3) {
                    // Same session handling as for the list reply: broadcast tab=close and finish.
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultAllow.getResultMsg());
                }
                break;
            default:
                break;
        }
    }

    //右边字母索引监听
    SideBar.OnTouchingLetterChangedListener mLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            // The overlay always shows the touched letter, even when no row starts with it.
            tv_letter_overlay.setText(s);
            // Checking the list size first also ensures sortList has run, so sortAdapter is not
            // null here.
            if (mSortList.size() > 0) {
                // -1 means no row has that section letter, so the list does not move; otherwise it
                // jumps to the first row for that letter.
                int position = sortAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_xq.setSelection(position);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the left title area is handled; it finishes without calling setResult, so the
        // caller receives RESULT_CANCELED.
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
        }
    }

    /**
     * Stores the project at position as the current choice for type: the first AssestChoose row
     * with that type is updated in place, otherwise a new row is inserted. It neither sets a
     * result nor finishes; callers do that.
     */
    public void saveChoose(int position, String type) {
        Xq item = mList.get(position);
        List<AssestChoose> assestData = DataSupport.where("type=?", type).find(AssestChoose.class);
        AssestChoose mAssest;
        // A null and an empty query result are both treated as no stored choice yet.
        if (assestData == null || assestData.size() == 0) {
            mAssest = new AssestChoose();
            mAssest.setType(type);
            mAssest.setXqId(item.getXqId());
            mAssest.setXqName(item.getXqName());
            mAssest.save();
        } else {
            mAssest = assestData.get(0);
            mAssest.setType(type);
            mAssest.setXqId(item.getXqId());
            mAssest.setXqName(item.getXqName());
            // update with the row's own id rewrites only that record.
            mAssest.update(mAssest.getId());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatch on the module key. Every branch except fee collection and unconfirmed meter
        // reading finishes the screen at once.
        if ("AppWyMeterReading".equals(type)) {
            // order "1" skips the confirmation, saves directly and opens ReportFormsHomeActivity;
            // any other order, including none, goes through showMessage.
            if("1".equals(order)) {
                Xq item = mList.get(position);
                List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyMeterReading").find(AssestChoose.class);
                AssestChoose mAssest;
                if (assestData == null || assestData.size() == 0) {
                    mAssest = new AssestChoose();
                    mAssest.setType("AppWyMeterReading");
                    mAssest.setXqId(item.getXqId());
                    mAssest.setXqName(item.getXqName());
                    mAssest.save();
                } else {
                    mAssest = assestData.get(0);
                    mAssest.setType("AppWyMeterReading");
                    mAssest.setXqId(item.getXqId());
                    mAssest.setXqName(item.getXqName());
                    mAssest.update(mAssest.getId());
                }
                setResult(RESULT_OK);
                // The next screen is started before finish, so this one closes behind it.
                Intent intent = new Intent(this, ReportFormsHomeActivity.class);
                startActivity(intent);
                finish();
            } else {
                showMessage(position);
            }
        } else if ("AppWyFeeReceive".equals(type)) {
            // Saving waits for the permission reply, so the tapped position is kept for
            // onTextSuccess.
            choosePosition = position;
            getAllow(mList.get(position).getXqId());
        }else if ("AppWyCustNotify".equals(type)) {
            Xq item = mList.get(position);
            List<AssestChoose> assestData = DataSupport.where("type=?", type).find(AssestChoose.class);
            AssestChoose mAssest;
            if (assestData == null || assestData.size() == 0) {
                mAssest = new AssestChoose();
                mAssest.setType(type);
                mAssest.setXqId(item.getXqId());
                mAssest.setXqName(item.getXqName());
                mAssest.save();
            } else {
                mAssest = assestData.get(0);
                mAssest.setType(type);
                mAssest.setXqId(item.getXqId());
                mAssest.setXqName(item.getXqName());
                mAssest.update(mAssest.getId());
            }
            // This module opens its main screen on order "2", while the other modules use "1".
            if("2".equals(order)) {
                Intent intent = new Intent(this, CustomNotifyMainActivity.class);
                startActivity(intent);
            }
            // setResult always comes before finish, so the caller gets RESULT_OK whether or not a
            // follow-up screen was started.
            setResult(RESULT_OK);
            finish();
        }else if ("AppWyInspection".equals(type) || "AppWyOB".equals(type)) {
            Xq item = mList.get(position);
            List<AssestChoose> assestData = DataSupport.where("type=?", type).find(AssestChoose.class);
            AssestChoose mAssest;
            if (assestData == null || assestData.size() == 0) {
                mAssest = new AssestChoose();
                mAssest.setType(type);
                mAssest.setXqId(item.getXqId());
                mAssest.setXqName(item.getXqName());
                mAssest.save();
            } else {
                mAssest = assestData.get(0);
                mAssest.setType(type);
                mAssest.setXqId(item.getXqId());
                mAssest.setXqName(item.getXqName());
                mAssest.update(mAssest.getId());
            }
            if("1".equals(order)) {
                Intent intent = new Intent(this, CheckMainActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
            }
            setResult(RESULT_OK);
            finish();
        }else if ("AppWyOB1".equals(type)) {
            Xq item = mList.get(position);
            List<AssestChoose> assestData = DataSupport.where("type=?", type).find(AssestChoose.class);
            AssestChoose mAssest;
            if (assestData == null || assestData.size() == 0) {
                mAssest = new AssestChoose();
                mAssest.setType(type);
                mAssest.setXqId(item.getXqId());
                mAssest.setXqName(item.getXqName());
                mAssest.save();
            } else {
                mAssest = assestData.get(0);
                mAssest.setType(type);
                mAssest.setXqId(item.getXqId());
                mAssest.setXqName(item.getXqName());
                mAssest.update(mAssest.getId());
            }
            if("1".equals(order)) {
                Intent intent = new Intent(this, CheckLocalMainActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
            }
            setResult(RESULT_OK);
            finish();
        }else if ("AppWyOwnerInfo".equals(type)) {
            Xq item = mList.get(position);
            List<AssestChoose> assestData = DataSupport.where("type=?", type).find(AssestChoose.class);
            AssestChoose mAssest;
            if (assestData == null || assestData.size() == 0) {
                mAssest = new AssestChoose();
                mAssest.setType(type);
                mAssest.setXqId(item.getXqId());
                mAssest.setXqName(item.getXqName());
                mAssest.save();
            } else {
                mAssest = assestData.get(0);
                mAssest.setType(type);
                mAssest.setXqId(item.getXqId());
                mAssest.setXqName(item.getXqName());
                mAssest.update(mAssest.getId());
            }
            if("1".equals(order)) {
                Intent intent = new Intent(this, QueryOwerMainActivity.class);
                startActivity(intent);
            }
            setResult(RESULT_OK);
            finish();
        }else if ("AppWyEquipmentIedger".equals(type)) {
            Xq item = mList.get(position);
            List<AssestChoose> assestData = DataSupport.where("type=?", type).find(AssestChoose.class);
            AssestChoose mAssest;
            if (assestData == null || assestData.size() == 0) {
                mAssest = new AssestChoose();
                mAssest.setType(type);
                mAssest.setXqId(item.getXqId());
                mAssest.setXqName(item.getXqName());
                mAssest.save();
            } else {
                mAssest = assestData.get(0);
                mAssest.setType(type);
                mAssest.setXqId(item.getXqId());
                mAssest.setXqName(item.getXqName());
                mAssest.update(mAssest.getId());
            }
            if("1".equals(order)) {
                Intent intent = new Intent(this, ParameterMainActivity.class);
                startActivity(intent);
            }
            setResult(RESULT_OK);
            finish();
        }else if ("AppWyHome".equals(type)) {
            Xq item = mList.get(position);
            List<AssestChoose> assestData = DataSupport.where("type=?", type).find(AssestChoose.class);
            AssestChoose mAssest;
            if (assestData == null || assestData.size() == 0) {
                mAssest = new AssestChoose();
                mAssest.setType(type);
                mAssest.setXqId(item.getXqId());
                mAssest.setXqName(item.getXqName());
                mAssest.save();
            } else {
                mAssest = assestData.get(0);
                mAssest.setType(type);
                mAssest.setXqId(item.getXqId());
                mAssest.setXqName(item.getXqName());
                mAssest.update(mAssest.getId());
            }
            if("1".equals(order)) {
                Intent intent = new Intent(this, HomeJoinMainActivity.class);
                startActivity(intent);
            }
            setResult(RESULT_OK);
            finish();
        }else if ("AppWyDecoration".equals(type)) {
            Xq item = mList.get(position);
            List<AssestChoose> assestData = DataSupport.where("type=?", type).find(AssestChoose.class);
            AssestChoose mAssest;
            if (assestData == null || assestData.size() == 0) {
                mAssest = new AssestChoose();
                mAssest.setType(type);
                mAssest.setXqId(item.getXqId());
                mAssest.setXqName(item.getXqName());
                mAssest.save();
            } else {
                mAssest = assestData.get(0);
                mAssest.setType(type);
                mAssest.setXqId(item.getXqId());
                mAssest.setXqName(item.getXqName());
                mAssest.update(mAssest.getId());
            }
            if("1".equals(order)) {
                Intent intent = new Intent(this, RenovationMainActivity.class);
                startActivity(intent);
            }
            setResult(RESULT_OK);
            finish();
        }else if ("AppWyQuality".equals(type)) {
            Xq item = mList.get(position);
            List<AssestChoose> assestData = DataSupport.where("type=?", type).find(AssestChoose.class);
            AssestChoose mAssest;
            if (assestData == null || assestData.size() == 0) {
                mAssest = new AssestChoose();
                mAssest.setType(type);
                mAssest.setXqId(item.getXqId());
                mAssest.setXqName(item.getXqName());
                mAssest.save();
            } else {
                mAssest = assestData.get(0);
                mAssest.setType(type);
                mAssest.setXqId(item.getXqId());
                mAssest.setXqName(item.getXqName());
                mAssest.update(mAssest.getId());
            }
            if("1".equals(order)) {
                Intent intent = new Intent(this, QualityCheckMainActivity.class);
                startActivity(intent);
            }
            setResult(RESULT_OK);
            finish();
        }else if ("AppWyDailyInspection".equals(type)) {
            saveChoose(position, type);

            if("1".equals(order)) {
                Intent intent = new Intent(this, DayCheckMainActivity.class);
                startActivity(intent);
            }
            setResult(RESULT_OK);
            finish();
        }else {
            //获取对应的Xq对象，返回前一页面
            Intent intent = new Intent();
            // Keys not listed above, or no key at all, store nothing; the tapped Xq goes back in
            // the result as the Serializable extra "chooseXq", so Xq must stay Serializable.
            Bundle bundle = new Bundle();
            final Xq item = mList.get(position);
            bundle.putSerializable("chooseXq", item);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Adapter over mList that shows each project name and attaches its own click handling to every
     * row.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads mList directly, so the list reply must have arrived before this adapter is
            // bound.
            return mList.size();
        }

        @Override
        public Xq getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled; the ViewHolder tag avoids repeating the
            // TextView lookup on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(XqChooseActivity.this, R.layout.item_choose_xq, null);
                holder.tv_xq = (TextView) convertView.findViewById(R.id.tv_xq);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_xq.setText(getItem(position).getXqName());

            // A click listener on the row view takes the click, so the ListView's
            // OnItemClickListener does not run for rows from this adapter; this listener repeats
            // the same dispatch on type instead. A new listener is set on every bind so a recycled
            // row acts for its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same branches as onItemClick, so a change to one needs the same change in
                    // the other.
                    if ("AppWyMeterReading".equals(type)) {
                        if("1".equals(order)) {
                            Xq item = mList.get(position);
                            List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyMeterReading").find(AssestChoose.class);
                            AssestChoose mAssest;
                            if (assestData == null || assestData.size() == 0) {
                                mAssest = new AssestChoose();
                                mAssest.setType("AppWyMeterReading");
                                mAssest.setXqId(item.getXqId());
                                mAssest.setXqName(item.getXqName());
                                mAssest.save();
                            } else {
                                mAssest = assestData.get(0);
                                mAssest.setType("AppWyMeterReading");
                                mAssest.setXqId(item.getXqId());
                                mAssest.setXqName(item.getXqName());
                                mAssest.update(mAssest.getId());
                            }
                            setResult(RESULT_OK);
                            Intent intent = new Intent(XqChooseActivity.this, ReportFormsHomeActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            showMessage(position);
                        }
                    } else if ("AppWyFeeReceive".equals(type)) {
                        // Deferred as in onItemClick: the save happens in onTextSuccess once the
                        // permission reply arrives.
                        choosePosition = position;
                        getAllow(mList.get(position).getXqId());
                    }else if ("AppWyCustNotify".equals(type)) {
                        Xq item = mList.get(position);
                        List<AssestChoose> assestData = DataSupport.where("type=?", type).find(AssestChoose.class);
                        AssestChoose mAssest;
                        if (assestData == null || assestData.size() == 0) {
                            mAssest = new AssestChoose();
                            mAssest.setType(type);
                            mAssest.setXqId(item.getXqId());
                            mAssest.setXqName(item.getXqName());
                            mAssest.save();
                        } else {
                            mAssest = assestData.get(0);
                            mAssest.setType(type);
                            mAssest.setXqId(item.getXqId());
                            mAssest.setXqName(item.getXqName());
                            mAssest.update(mAssest.getId());
                        }
                        if("2".equals(order)) {
                            Intent intent = new Intent(XqChooseActivity.this, CustomNotifyMainActivity.class);
                            startActivity(intent);
                        }
                        setResult(RESULT_OK);
                        finish();
                    } else if ("AppWyInspection".equals(type) || "AppWyOB".equals(type)) {
                        Xq item = mList.get(position);
                        List<AssestChoose> assestData = DataSupport.where("type=?", type).find(AssestChoose.class);
                        AssestChoose mAssest;
                        if (assestData == null || assestData.size() == 0) {
                            mAssest = new AssestChoose();
                            mAssest.setType(type);
                            mAssest.setXqId(item.getXqId());
                            mAssest.setXqName(item.getXqName());
                            mAssest.save();
                        } else {
                            mAssest = assestData.get(0);
                            mAssest.setType(type);
                            mAssest.setXqId(item.getXqId());
                            mAssest.setXqName(item.getXqName());
                            mAssest.update(mAssest.getId());
                        }
                        if("1".equals(order)) {
                            Intent intent = new Intent(XqChooseActivity.this, CheckMainActivity.class);
                            intent.putExtra("type", type);
                            startActivity(intent);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }else if ("AppWyOB1".equals(type)) {
                        Xq item = mList.get(position);
                        List<AssestChoose> assestData = DataSupport.where("type=?", type).find(AssestChoose.class);
                        AssestChoose mAssest;
                        if (assestData == null || assestData.size() == 0) {
                            mAssest = new AssestChoose();
                            mAssest.setType(type);
                            mAssest.setXqId(item.getXqId());
                            mAssest.setXqName(item.getXqName());
                            mAssest.save();
                        } else {
                            mAssest = assestData.get(0);
                            mAssest.setType(type);
                            mAssest.setXqId(item.getXqId());
                            mAssest.setXqName(item.getXqName());
                            mAssest.update(mAssest.getId());
                        }
                        if("1".equals(order)) {
                            Intent intent = new Intent(XqChooseActivity.this, CheckLocalMainActivity.class);
                            intent.putExtra("type", type);
                            startActivity(intent);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }else if ("AppWyOwnerInfo".equals(type)) {
                        Xq item = mList.get(position);
                        List<AssestChoose> assestData = DataSupport.where("type=?", type).find(AssestChoose.class);
                        AssestChoose mAssest;
                        if (assestData == null || assestData.size() == 0) {
                            mAssest = new AssestChoose();
                            mAssest.setType(type);
                            mAssest.setXqId(item.getXqId());
                            mAssest.setXqName(item.getXqName());
                            mAssest.save();
                        } else {
                            mAssest = assestData.get(0);
                            mAssest.setType(type);
                            mAssest.setXqId(item.getXqId());
                            mAssest.setXqName(item.getXqName());
                            mAssest.update(mAssest.getId());
                        }
                        if("1".equals(order)) {
                            Intent intent = new Intent(XqChooseActivity.this, QueryOwerMainActivity.class);
                            startActivity(intent);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }else if ("AppWyEquipmentIedger".equals(type)) {
                        Xq item = mList.get(position);
                        List<AssestChoose> assestData = DataSupport.where("type=?", type).find(AssestChoose.class);
                        AssestChoose mAssest;
                        if (assestData == null || assestData.size() == 0) {
                            mAssest = new AssestChoose();
                            mAssest.setType(type);
                            mAssest.setXqId(item.getXqId());
                            mAssest.setXqName(item.getXqName());
                            mAssest.save();
                        } else {
                            mAssest = assestData.get(0);
                            mAssest.setType(type);
                            mAssest.setXqId(item.getXqId());
                            mAssest.setXqName(item.getXqName());
                            mAssest.update(mAssest.getId());
                        }
                        if("1".equals(order)) {
                            Intent intent = new Intent(XqChooseActivity.this, ParameterMainActivity.class);
                            startActivity(intent);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }else if ("AppWyHome".equals(type)) {
                        Xq item = mList.get(position);
                        List<AssestChoose> assestData = DataSupport.where("type=?", type).find(AssestChoose.class);
                        AssestChoose mAssest;
                        if (assestData == null || assestData.size() == 0) {
                            mAssest = new AssestChoose();
                            mAssest.setType(type);
                            mAssest.setXqId(item.getXqId());
                            mAssest.setXqName(item.getXqName());
                            mAssest.save();
                        } else {
                            mAssest = assestData.get(0);
                            mAssest.setType(type);
                            mAssest.setXqId(item.getXqId());
                            mAssest.setXqName(item.getXqName());
                            mAssest.update(mAssest.getId());
                        }
                        if("1".equals(order)) {
                            Intent intent = new Intent(XqChooseActivity.this, HomeJoinMainActivity.class);
                            startActivity(intent);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }else if ("AppWyDecoration".equals(type)) {
                        Xq item = mList.get(position);
                        List<AssestChoose> assestData = DataSupport.where("type=?", type).find(AssestChoose.class);
                        AssestChoose mAssest;
                        if (assestData == null || assestData.size() == 0) {
                            mAssest = new AssestChoose();
                            mAssest.setType(type);
                            mAssest.setXqId(item.getXqId());
                            mAssest.setXqName(item.getXqName());
                            mAssest.save();
                        } else {
                            mAssest = assestData.get(0);
                            mAssest.setType(type);
                            mAssest.setXqId(item.getXqId());
                            mAssest.setXqName(item.getXqName());
                            mAssest.update(mAssest.getId());
                        }
                        if("1".equals(order)) {
                            Intent intent = new Intent(XqChooseActivity.this, RenovationMainActivity.class);
                            startActivity(intent);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }else if ("AppWyQuality".equals(type)) {
                        Xq item = mList.get(position);
                        List<AssestChoose> assestData = DataSupport.where("type=?", type).find(AssestChoose.class);
                        AssestChoose mAssest;
                        if (assestData == null || assestData.size() == 0) {
                            mAssest = new AssestChoose();
                            mAssest.setType(type);
                            mAssest.setXqId(item.getXqId());
                            mAssest.setXqName(item.getXqName());
                            mAssest.save();
                        } else {
                            mAssest = assestData.get(0);
                            mAssest.setType(type);
                            mAssest.setXqId(item.getXqId());
                            mAssest.setXqName(item.getXqName());
                            mAssest.update(mAssest.getId());
                        }
                        if("1".equals(order)) {
                            Intent intent = new Intent(XqChooseActivity.this, QualityCheckMainActivity.class);
                            startActivity(intent);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }else if ("AppWyDailyInspection".equals(type)) {
                        saveChoose(position, type);
                        if("1".equals(order)) {
                            Intent intent = new Intent(XqChooseActivity.this, DayCheckMainActivity.class);
                            startActivity(intent);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        //获取对应的Xq对象，返回前一页面
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        Xq item = mList.get(position);
                        // Returns the tapped Xq to the caller under "chooseXq" without writing to
                        // the database.
                        bundle.putSerializable("chooseXq", item);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the row's TextView so getView can refill a recycled row without calling findViewById
     * again.
     */
    class ViewHolder {
        private TextView tv_xq;
    }

}
