/*
 * A form screen that records a house quality problem, either as a new entry when the "type" extra
 * is "add" or by converting an existing service record otherwise. Setup loads the contractor
 * choices from one of two endpoints, and popups fill the kind, level, affiliation and contractor
 * fields. Picked images are kept in dataList with a trailing "000000" placeholder that acts as the
 * add button. On submit, the form is validated, a worker thread uploads the images, and a
 * main-thread handler then posts the form. onTextSuccess routes each reply by its request code.
 */
package com.quanotra.property.activity.service;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.UpImageShowActivity;
import com.quanotra.property.adapter.UploadImageAdapter;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.ContractCompany;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.popupselect.PopupSelectWindow;
import com.quanotra.property.framework.popupselect.SelectorInfo;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.JsonList;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.L;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ToHomeProblemActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Request code shared by both list loads, getCompanyList and getPersonList, so onTextSuccess
     * parses either reply as a ContractCompany list.
     */
    private static final int GET_COMPANY_LIST_CODE=2;
    /**
     * Request code for both submit calls, so add and convert replies are handled by the same
     * branch.
     */
    private static final int TO_ROOM_PROBLEM_CODE=1;
    /**
     * Read once in initView from the intent; only the value "add" selects the new-problem flow,
     * and any other value, including null, selects the convert flow.
     */
    private String type;
    private LinearLayout ll_problem_type,ll_problem_grad,ll_problem_belong,ll_company;
    /**
     * Set only in the add flow; it supplies xqId to getCompanyList and submitAddInfo.
     */
    private AssestChoose mAssest;
    private TextView tv_problem_type,tv_problem_grad,tv_problem_belong,tv_company;
    private EditText et_content;
    private GridView gv_imagelist;
    /**
     * Number of real images in dataList, not counting the placeholder; onItemClick compares it
     * with uploadMaxCount to decide whether the placeholder still opens the picker.
     */
    private int uploadFileCount = 0;
    private int uploadMaxCount = 9;
    /**
     * Filled by MyThread with the result of the OSS upload; it stays null until a submit runs, and
     * both submit methods then skip the imgList parameter.
     */
    private List<String> netPaths;
    private String problemKind="";
    private String problemLevel="";
    /**
     * Left null in the convert flow until the user picks a value, which makes the submit check
     * fail until then; the add flow fixes it to CUST.
     */
    private String problemAffiliation;
    /**
     * Despite its name, this holds whatever key was chosen in the contractor popup, which is the
     * item's getPersonId value; the popup resets it to empty whenever the problem kind changes.
     */
    private String personId="";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_home_problem);

       initView();

    }

    private void initView() {

        TextView id_title_center= (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("转房屋质量问题");
        type = getIntent().getStringExtra("type");
        if ("add".equals(type)){
            id_title_center.setText("新增房屋问题");
            // In the add flow, the first locally stored AssestChoose record of type AppWyHome is
            // used, so at least one such record must exist before this screen opens.
            List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyHome").find(AssestChoose.class);
            mAssest = assestData.get(0);
            // The list request is started before the views below are bound, but its reply arrives
            // later through the handler callback, so the fields are bound by the time it is read.
            getCompanyList();

        }else {
            getPersonList();

        }


        ImageButton btn_title_left= (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        ll_problem_type=$LinearLayout(R.id.ll_problem_type);
        ll_problem_type.setOnClickListener(this);
        tv_problem_type=$TextView(R.id.tv_problem_type);

        ll_problem_grad=$LinearLayout(R.id.ll_problem_grad);
        ll_problem_grad.setOnClickListener(this);
        tv_problem_grad=$TextView(R.id.tv_problem_grad);

        ll_problem_belong=$LinearLayout(R.id.ll_problem_belong);
        tv_problem_belong=$TextView(R.id.tv_problem_belong);


        // In the add flow, affiliation is fixed to the owner value with no way to change it: the
        // row gets no click listener and its arrow icon is hidden.
        if ("add".equals(type)){
            tv_problem_belong.setText("业主");
            tv_problem_belong.setTextColor(getResources().getColor(R.color.black_de));
            problemAffiliation="CUST";
            $ImageView(R.id.iv_belong_click).setVisibility(View.GONE);
        }else {
            ll_problem_belong.setOnClickListener(this);
        }

        ll_company=$LinearLayout(R.id.ll_company);
        ll_company.setOnClickListener(this);
        tv_company=$TextView(R.id.tv_company);

        et_content=$EditText(R.id.et_content);
        gv_imagelist=(GridView) findViewById(R.id.gv_imagelist);

        // The grid always starts with just the placeholder, so the first tap on it opens the
        // picture dialog.
        dataList = new ArrayList<>();

        dataList.add("000000");

        imageAdapter = new UploadImageAdapter(this, dataList);

        gv_imagelist.setAdapter(imageAdapter);

        gv_imagelist.setOnItemClickListener(this);

        gv_imagelist.setOnItemLongClickListener(this);

        $Button(R.id.btn_ok).setOnClickListener(this);
    }

    /**
     * Loads contractor choices for the convert flow, keyed by the serviceId extra; the reply goes
     * through the same parsing and filtering as getCompanyList.
     */
    public void getPersonList(){
        showProgressDialog("");
        RequestParams params= HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam",getIntent().getStringExtra("serviceId"));
        HttpClientUtils.newClient().post("https://service.example/rest/wy/sr/getPersonList",params,new TextHandler(GET_COMPANY_LIST_CODE,this));
    }

    /**
     * Loads contractor choices for the add flow, scoped by the stored record's xqId; the full
     * reply is cached in campanyList and then filtered by problem kind.
     */
    public void getCompanyList(){

        showProgressDialog("");
        RequestParams params= HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp=new JsonParam();
        jp.put("xqId",mAssest.getXqId());
        params.put("simpleArgs",jp);
        HttpClientUtils.newClient().post("https://service.example/rest/wy/rh/busiRh/getBuildList",params,new TextHandler(GET_COMPANY_LIST_CODE,this));
    }

    /**
     * Builds the new-problem request from the intent's rhId and roomId, the stored xqId and the
     * form fields. The chosen contractor key is sent under the name personName. Image URLs are
     * added only when an upload has produced netPaths.
     */
    public void submitAddInfo(){

        RequestParams params= HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId",APPCache.user.getTokenId());

        JsonParam jp=new JsonParam();
        jp.put("rhId",getIntent().getStringExtra("rhId"));
        jp.put("roomId",getIntent().getStringExtra("roomId"));
        jp.put("xqId",mAssest.getXqId());
        jp.put("problemKind",problemKind);
        jp.put("problemLevel",problemLevel);
        jp.put("problemAffiliation",problemAffiliation);
        jp.put("personName",personId);
        jp.put("problemContent",et_content.getText().toString().trim());

        params.put("simpleArgs",jp);

        if (netPaths != null) {
            JsonList urls = JsonList.toJsonList(netPaths);
            params.put("imgList", urls);
        }

        HttpClientUtils.newClient().post("https://service.example/rest/wy/rh/busiRh/submitNewProblem", params, new TextHandler(TO_ROOM_PROBLEM_CODE, this));

    }

    /**
     * Builds the convert request from the serviceId extra, sent as servId, and the form fields;
     * here the contractor key is sent under personId.
     */
    public void submitChangeInfo(){
        RequestParams params= HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId",APPCache.user.getTokenId());

        JsonParam jp=new JsonParam();
        jp.put("servId",getIntent().getStringExtra("serviceId"));
        jp.put("problemKind",problemKind);
        jp.put("problemLevel",problemLevel);
        jp.put("problemAffiliation",problemAffiliation);
        jp.put("personId",personId);
        jp.put("problemContent",et_content.getText().toString().trim());
        params.put("simpleArgs",jp);

        if (netPaths != null) {
            JsonList urls = JsonList.toJsonList(netPaths);
            params.put("imgList", urls);
        }

        HttpClientUtils.newClient().post("https://service.example/rest/wy/sr/convertRoomProblem", params, new TextHandler(TO_ROOM_PROBLEM_CODE, this));

    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson=new Gson();
        L.d("TAG",responseString);
        switch (requestCode){
            case TO_ROOM_PROBLEM_CODE:
                // MyThread strips the placeholder before uploading, so it is put back here in case
                // the screen stays open after a failed submit.
                if (!dataList.contains("000000")) {
                    dataList.add("000000");
                }
                ResultList<?> result=gson.fromJson(responseString,new TypeToken<ResultList<?>>(){}.getType());

                // A result code of 1 closes the screen with RESULT_OK. A code of -3 sends an
                // ACTION_LINKLIST broadcast with tab "close" and finishes without a result. Any
                // other code shows the server message and keeps the form.
                if (result.getResultCode()==1){
                    showShortToast("提交成功");
                    setResult(RESULT_OK);
                    finish();
                }else if (result.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }

                break;
            case GET_COMPANY_LIST_CODE:
                ResultList<ContractCompany> result1=gson.fromJson(responseString,new TypeToken<ResultList<ContractCompany>>(){}.getType());
                if (result1.getResultCode()==1){
                    // The unfiltered list is kept so that changing the problem kind later can
                    // refilter it without another request.
                    campanyList=result1.getResultList();
                    changeCompanyList();

                }else if (result1.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result1.getResultMsg());
                }

                break;
        }
    }

    /**
     * The complete contractor list from the last successful load; it is null until then, which is
     * why the kind popup checks it before refiltering.
     */
    private List<ContractCompany> campanyList;
    /**
     * The subset of campanyList whose problem kind matches the selected one; the contractor popup
     * is built from this list only.
     */
    private List<ContractCompany> nowCampanyList=new ArrayList();

    /**
     * Rebuilds nowCampanyList from scratch and leaves it empty while no kind is selected. For
     * example, with kind "jishui" and companies of kinds tujian, jishui and jishui, two entries
     * remain.
     */
    public void changeCompanyList() {
        nowCampanyList.clear();
        if (!TextUtils.isEmpty(problemKind)){
            for (ContractCompany campany:campanyList){
                if (problemKind.equals(campany.getProblemKind())){
                    nowCampanyList.add(campany);
                }
            }
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
        // Restores the placeholder for the same reason as in onTextSuccess, since a failed submit
        // leaves dataList without it.
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        showShortToast("加载失败");
    }

    /**
     * currentKey selects which form field the chosen key and label update; an unknown key changes
     * nothing. Picking the problem kind also clears the chosen contractor and its label, because
     * the contractor list depends on the kind, and then refilters that list once it has loaded.
     */
    private void showChoosePopupWindow(final String currentKey,List<SelectorInfo> chooseList){
        PopupSelectWindow.showItem(this, chooseList,new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String key, String value, int index) {
                if ("problemAffiliation".equals(currentKey)){
                    problemAffiliation=key;
                    tv_problem_belong.setText(value);
                    tv_problem_belong.setTextColor(getResources().getColor(R.color.black_de));
                }
                if ("problemLevel".equals(currentKey)){
                    problemLevel=key;
                    tv_problem_grad.setText(value);
                    tv_problem_grad.setTextColor(getResources().getColor(R.color.black_de));
                }
                if ("problemKind".equals(currentKey)){
                    problemKind=key;
                    tv_problem_type.setText(value);
                    tv_problem_type.setTextColor(getResources().getColor(R.color.black_de));
                    tv_company.setText("请选择");
                    personId="";
                    tv_company.setTextColor(getResources().getColor(R.color.hint_text));
                    if (campanyList!=null){
                        changeCompanyList();
                    }

                }

                if ("personId".equals(currentKey)){
                    personId=key;
                    tv_company.setText(value);
                    tv_company.setTextColor(getResources().getColor(R.color.black_de));
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_ok:
                // Checks run in order (kind, level, affiliation, then content), and only the first
                // missing item is reported; a contractor is not required.
                if (TextUtils.isEmpty(problemKind)){
                    showShortToast("请选择问题类型");
                }else if (TextUtils.isEmpty(problemLevel)){
                    showShortToast("请选择问题等级");
                }else if (TextUtils.isEmpty(problemAffiliation)){
                    showShortToast("请选择问题归属");
                }else if (TextUtils.isEmpty(et_content.getText().toString().trim())){
                    showShortToast("请输入具体问题");
                }else {
                    showProgressDialog("",false);
                    // Uploading runs off the main thread; the actual submit happens later in
                    // mHandler, once MyThread finishes.
                    new MyThread().start();
                }
                break;
            case R.id.ll_problem_type:
                // The popup keys are fixed codes sent to the server as problemKind, and the names
                // are the labels shown; contractors are matched against these codes in
                // changeCompanyList.
                List<SelectorInfo> selectortypeList=new ArrayList<>();
                SelectorInfo selectorInfo11=new SelectorInfo();
                selectorInfo11.setId("tujian");
                selectorInfo11.setName("土建");
                selectortypeList.add(selectorInfo11);

                SelectorInfo selectorInfo12=new SelectorInfo();
                selectorInfo12.setId("jishui");
                selectorInfo12.setName("给水");
                selectortypeList.add(selectorInfo12);

                SelectorInfo selectorInfo13=new SelectorInfo();
                selectorInfo13.setId("paishui");
                selectorInfo13.setName("排水");
                selectortypeList.add(selectorInfo13);

                SelectorInfo selectorInfo14=new SelectorInfo();
                selectorInfo14.setId("dianqi");
                selectorInfo14.setName("电气");
                selectortypeList.add(selectorInfo14);

                SelectorInfo selectorInfo15=new SelectorInfo();
                selectorInfo15.setId("menchuang");
                selectorInfo15.setName("门窗");
                selectortypeList.add(selectorInfo15);

                SelectorInfo selectorInfo16=new SelectorInfo();
                selectorInfo16.setId("ruodian");
                selectorInfo16.setName("弱电");
                selectortypeList.add(selectorInfo16);

                SelectorInfo selectorInfo17=new SelectorInfo();
                selectorInfo17.setId("qita");
                selectorInfo17.setName("其他");
                selectortypeList.add(selectorInfo17);

                showChoosePopupWindow("problemKind",selectortypeList);
                break;
            case R.id.ll_problem_grad:
                List<SelectorInfo> selectorInfoList2=new ArrayList<>();
                SelectorInfo selectorInfo21=new SelectorInfo();
                selectorInfo21.setId("A");
                selectorInfo21.setName("A级");
                selectorInfoList2.add(selectorInfo21);

                SelectorInfo selectorInfo22=new SelectorInfo();
                selectorInfo22.setId("B");
                selectorInfo22.setName("B级");
                selectorInfoList2.add(selectorInfo22);

                SelectorInfo selectorInfo23=new SelectorInfo();
                selectorInfo23.setId("C");
                selectorInfo23.setName("C级");
                selectorInfoList2.add(selectorInfo23);

                showChoosePopupWindow("problemLevel",selectorInfoList2);
                break;
            case R.id.ll_problem_belong:

                List<SelectorInfo> selectorInfoList=new ArrayList<>();
                SelectorInfo selectorInfo=new SelectorInfo();
                selectorInfo.setId("CUST");
                selectorInfo.setName("业主");
                selectorInfoList.add(selectorInfo);

                SelectorInfo selectorInfo1=new SelectorInfo();
                selectorInfo1.setId("PUB");
                selectorInfo1.setName("公共");
                selectorInfoList.add(selectorInfo1);

                showChoosePopupWindow("problemAffiliation",selectorInfoList);
                break;
            case R.id.ll_company:

                // The contractor popup needs a kind first, and it shows a notice instead when no
                // loaded contractor matches that kind, including when the list has not loaded yet.
                if (TextUtils.isEmpty(problemKind)){
                    showShortToast("请先选择问题类型");
                }else {
                    if (nowCampanyList.size()==0){
                        showShortToast("无承建单位");
                    }else {
                        showChoosePopupWindow("personId",getCompanySelector());
                    }

                }

                break;
        }
    }

    /**
     * Maps each filtered contractor to a popup item, using its person id as the key and its person
     * name as the label, in list order.
     */
    public List<SelectorInfo> getCompanySelector(){
        List<SelectorInfo> selectorInfoList=new ArrayList<>();
        SelectorInfo selectorInfo;
        for (ContractCompany item :nowCampanyList){
            selectorInfo=new SelectorInfo();
            selectorInfo.setId(item.getPersonId());
            selectorInfo.setName(item.getPersonName());
            selectorInfoList.add(selectorInfo);
        }
        return selectorInfoList;

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);

        // The placeholder opens the picture dialog only while fewer than 9 images are attached. At
        // the limit, or on a real image, the viewer opens with the whole list and the tapped
        // position under request code 1011.
        if ("000000".equals(img) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(ToHomeProblemActivity.this, true, dataList);
        } else {
            Intent intent = new Intent(ToHomeProblemActivity.this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        // A long press on the placeholder does nothing; other items are removed by position and
        // the count drops by one. Returning true consumes the event, so no click follows.
        if (!"000000".equals(img)) {
            dataList.remove(position);
            uploadFileCount--;
            imageAdapter.update(dataList);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            // Request 200 is a single picked or captured image. When the result carries no data
            // URI, or the URI cannot be resolved to a path, the inherited mImagePath is used
            // instead.
            if (requestCode == 200) {
                String imagePath ;
                if (intent != null && intent.getData() != null ) {
                    //从文件选择
                    Uri uri = intent.getData();
                    // The cursor is used only to test whether the media provider can resolve this
                    // URI; when the query returns null, the URI is rebuilt by APPUtils.getUri from
                    // the intent.
                    Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    if (cursor == null) {
                        //到图片应用中选择
                        uri = APPUtils.getUri(this ,intent);
                    } else {
                        cursor.close();
                    }
                    //调用方法将Uri转换为文件路径
                    imagePath = APPUtils.getFilePathByFileUri(this , uri);
                    if(imagePath == null || "".equals(imagePath)) {
                        imagePath = mImagePath;
                    }
                } else {
                    //调用系统相机
                    imagePath = mImagePath;
                }
                // The placeholder is moved so it stays last. For example, ["a","000000"] plus "b"
                // becomes ["a","000000","b"], then ["a","b"], then ["a","b","000000"].
                uploadFileCount++;
                dataList.add(imagePath);
                if (dataList.contains("000000")) {
                    dataList.remove("000000");
                }
                dataList.add("000000");
                imageAdapter.update(dataList);

            } else if (requestCode == 10 && intent != null) {
                ArrayList<String> list = intent.getStringArrayListExtra("select_result");
                if (list != null && !list.isEmpty()) {
                    loadAdpater(list);
                }
            }
        }
        // This branch does not check resultCode, so the viewer's returned list replaces dataList
        // whenever data comes back, even on cancel, and the placeholder is appended again.
        if (requestCode == 1011&&intent!=null) {
            dataList.clear();
            List<String> mList=intent.getStringArrayListExtra("imgUrl");
            if (mList!=null){
                dataList.addAll(mList);
            }
            uploadFileCount = dataList.size();
            //末尾放一个占位地址来标识添加
            dataList.add("000000");
            imageAdapter.update(dataList);
        }
    }

    /**
     * Replaces dataList with the given paths, setting the count from the incoming size. Any
     * placeholder already in paths is dropped and a single one is appended at the end, and the
     * caller's list itself is modified.
     */
    private void loadAdpater(ArrayList<String> paths){
        uploadFileCount = paths.size();
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
        }
        if (paths.contains("000000")) {
            paths.remove("000000");
        }
        paths.add("000000");
        dataList.addAll(paths);
        imageAdapter.update(dataList);
    }

    /**
     * Worker that uploads the current images and then wakes mHandler; its upload callbacks are
     * empty, so only the returned list matters.
     */
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback{

        @Override
        public void run() {
            super.run();
            // Removing the placeholder keeps it out of the files to upload; the reply handlers put
            // it back afterward.
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            netPaths = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[2]);
            if (netPaths.size() < dataList.size()) {
                mHandler.sendEmptyMessage(1);
                return;
            }
            // Messages the handler so the HTTP submit starts on the thread that owns the handler,
            // after netPaths has been set.
            mHandler.sendEmptyMessage(0);
        }

        @Override
        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

        }

        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {

        }

        @Override
        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

        }
    }

    /**
     * Created during activity construction, so it runs on the main thread. Every message, whatever
     * its contents, triggers the submit that matches the screen's type.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                dismissProgressDialog();
                if (!dataList.contains("000000")) {
                    dataList.add("000000");
                }
                showShortToast("上传失败");
                return;
            }
            if ("add".equals(type)){
                submitAddInfo();
            }else {
                submitChangeInfo();
            }
        }
    };
}
