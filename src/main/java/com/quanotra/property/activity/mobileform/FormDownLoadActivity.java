/*
 * Lists the meter files of one xq (the "xqId" extra), lets the user tick some, and downloads the
 * ticked files one after another into the local store. getFormList fetches the file list. The
 * success handler drops any file already stored locally, matched by fileId plus fileKind, and
 * binds the rest to MyAdapter. Ticked rows are kept in map, keyed by position in mList. The
 * download click builds chooseDown and stops if any choice already exists locally; otherwise it
 * calls downMeterFile for index 0. Each success reply saves its rows, moves downPosition on and
 * calls downMeterFile again, until the last reply sets RESULT_OK and finishes.
 */
package com.quanotra.property.activity.mobileform;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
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
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.DateTimeHelper;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class FormDownLoadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Room-type kinds use code 3 and are parsed as RoomMeter rows; every other kind uses code 2
     * and is parsed as PublicMeter rows.
     */
    private static final int GET_XQ_METER_FILE_LIST_CODE = 1, DOWN_XQ_METER_FILE_LIST_PUBLIC_CODE = 2, DOWN_XQ_METER_FILE_LIST_ROOM_CODE = 3;

    private TextView xq_name;
    private ListView lv_building;

    private List<XqMeterItem> mList;

    private MyAdapter adapter;
    /**
     * Keys are positions in mList of ticked rows, and only the presence of a key matters because
     * the value is always true. Positions refer to the filtered mList, so the map is only valid
     * for the current list.
     */
    private Map<Integer, Boolean> map = new HashMap<>();
    /**
     * Rebuilt on each download click; holds the items to fetch, in request order.
     */
    private List<XqMeterItem> chooseDown;
    /**
     * Index into chooseDown of the file whose request is in flight.
     */
    private int downPosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_download);
        initView();
    }

    private void initView() {

        $LinearLayout(R.id.ll_finish).setOnClickListener(this);
        $TextView(R.id.xq_name).setText(getIntent().getStringExtra("xqName"));
        $ImageView(R.id.iv_all_choose).setOnClickListener(this);
        $TextView(R.id.tv_download).setOnClickListener(this);

        xq_name = $TextView(R.id.xq_name);

        lv_building = $ListView(R.id.lv_building);
        getFormList();
    }

    private void getFormList() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        // The xq id goes as a plain string under "simpleParam", not inside a JsonParam.
        params.put("simpleParam", getIntent().getStringExtra("xqId"));
        HttpClientUtils.newClient().post("https://app.example/rest/wy/work/meter/getXqMeterFileList", params, new TextHandler(GET_XQ_METER_FILE_LIST_CODE, this));
    }

    /**
     * Precondition: chooseDown is non-empty and downPosition < chooseDown.size(). It is called
     * once from the download click and then from each success reply, so only one download request
     * is ever pending.
     */
    public void downMeterFile() {

        XqMeterItem item = chooseDown.get(downPosition);

        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam p = new JsonParam();
        p.put("fileKind", item.getFileKind());
        p.put("fileId", item.getFileId());
        params.put("simpleArgs", p);

        // The same URL serves every kind. Only the request code differs, and that code decides
        // which row type the reply is parsed into.
        if ("RoomMeter".equals(item.getFileKind()) || "CpMeter".equals(item.getFileKind()) || "HtMeter".equals(item.getFileKind())) {
            HttpClientUtils.newClient().post("https://app.example/rest/wy/work/meter/downXqMeterFile", params, new TextHandler(DOWN_XQ_METER_FILE_LIST_ROOM_CODE, this));
        } else {
            HttpClientUtils.newClient().post("https://app.example/rest/wy/work/meter/downXqMeterFile", params, new TextHandler(DOWN_XQ_METER_FILE_LIST_PUBLIC_CODE, this));
        }

    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        switch (requestCode) {
            case GET_XQ_METER_FILE_LIST_CODE:

                dismissProgressDialog();

                ResultList<XqMeterItem> result = gson.fromJson(responseString, new TypeToken<ResultList<XqMeterItem>>() {
                }.getType());
                if (result.getResultCode() == 1) {

                    mList = result.getResultList();
                    // Every XqMeterItem saved by earlier downloads. Items are saved only after
                    // their rows are stored, so matches here are files that were already
                    // downloaded.
                    List<XqMeterItem> itemAll = DataSupport.findAll(XqMeterItem.class);

                    // Hide files that are already stored locally
                    for (int i = 0; i < mList.size(); i++) {
                        XqMeterItem item1 = mList.get(i);
                        for (int j = 0; j < itemAll.size(); j++) {
                            XqMeterItem item2 = itemAll.get(j);
                            // The match key joins fileId and fileKind as strings. For example,
                            // fileId 12 with kind "RoomMeter" gives "12RoomMeter".
                            if ((item1.getFileId() + item1.getFileKind()).equals(item2.getFileId() + item2.getFileKind())) {
                                mList.remove(i);
                                // Removing shifts the next element down into slot i, so i is
                                // stepped back to test that element on the next pass.
                                i--;
                                break;
                            }
                        }
                    }

                    adapter = new MyAdapter();
                    lv_building.setAdapter(adapter);
                    // An empty list after filtering shows the no-content panel. The adapter is
                    // still set, so it shows zero rows.
                    if (mList.size() == 0) {
                        $LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
                    }
                } else if (result.getResultCode() == -3) {
                    dismissProgressDialog();
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;

            case DOWN_XQ_METER_FILE_LIST_PUBLIC_CODE:
                ResultList<PublicMeter> resultPublic = gson.fromJson(responseString, new TypeToken<ResultList<PublicMeter>>() {
                }.getType());
                if (resultPublic.getResultCode() == 1) {

                    List<PublicMeter> resultList = resultPublic.getResultList();
                    // Stores the meter rows first, then links them to the chosen item and saves
                    // the item. The saved item is what later list loads and download checks match
                    // against.
                    DataSupport.saveAll(resultList);

                    chooseDown.get(downPosition).setPublicMeter(resultList);
                    chooseDown.get(downPosition).save();

                    // For example, with 3 chosen files, requests go out for indices 0, 1 and 2.
                    // After the third reply downPosition is 3, which equals the size, so the
                    // finish branch runs.
                    downPosition++;
                    if (downPosition < chooseDown.size()) {
                        downMeterFile();
                    } else {
                        downPosition = 0;
                        chooseDown.clear();
                        dismissProgressDialog();
                        showShortToast("下载完成");
                        // Removes every position key from 0 to size-1, which untick all rows
                        // before the adapter refreshes and the screen closes with RESULT_OK.
                        for (int i = 0; i < mList.size(); i++) {
                            if (map != null && map.containsKey(i)) {
                                map.remove(i);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        setResult(RESULT_OK);
                        finish();
                    }
                } else if (resultPublic.getResultCode() == -3) {
                    dismissProgressDialog();
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    dismissProgressDialog();
                    // On a server error the chain stops and downPosition goes back to 0.
                    // chooseDown is left as it is, but the next download click rebuilds it.
                    downPosition = 0;
                    showShortToast(resultPublic.getResultMsg());
                }
                break;

            case DOWN_XQ_METER_FILE_LIST_ROOM_CODE:
                // Mirrors the public branch, but stores RoomMeter rows and links them with
                // setRoomMeter.
                ResultList<RoomMeter> resultRoom = gson.fromJson(responseString, new TypeToken<ResultList<RoomMeter>>() {
                }.getType());
                if (resultRoom.getResultCode() == 1) {
                    DataSupport.saveAll(resultRoom.getResultList());

                    chooseDown.get(downPosition).setRoomMeter(resultRoom.getResultList());
                    chooseDown.get(downPosition).save();

                    downPosition++;
                    if (downPosition < chooseDown.size()) {
                        downMeterFile();
                    } else {
                        downPosition = 0;
                        chooseDown.clear();
                        dismissProgressDialog();
                        showShortToast("下载完成");
                        for (int i = 0; i < mList.size(); i++) {
                            if (map != null && map.containsKey(i)) {
                                map.remove(i);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        setResult(RESULT_OK);
                        finish();
                    }

                } else if (resultRoom.getResultCode() == -3) {
                    dismissProgressDialog();
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    dismissProgressDialog();
                    downPosition = 0;
                    showShortToast(resultRoom.getResultMsg());
                }
                break;
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Only the position is reset, so the next download click starts again from the first
        // chosen file.
        downPosition = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_finish:
                finish();
                break;
            case R.id.iv_all_choose:
                // Select-all toggle: if any visible checkbox is unticked, or map holds fewer keys
                // than mList has rows, every row is ticked; otherwise every row is unticked. For
                // example, with 5 rows all ticked, map has 5 keys, isTrue stays false and all are
                // cleared.
                boolean isTrue = false;
                checkLoop:
                for (int i = 0; i < lv_building.getChildCount(); i++) {
                    // Only the row views currently attached are inspected. The cast assumes each
                    // row's second child is a ViewGroup that holds the CheckBox.
                    ViewGroup rowContent =(ViewGroup) ((ViewGroup)lv_building.getChildAt(i)).getChildAt(1);
                    for (int j = 0; j < rowContent.getChildCount(); j++) {
                        if (rowContent.getChildAt(j) instanceof CheckBox) {
                            CheckBox box = (CheckBox) rowContent.getChildAt(j);
                            if (!box.isChecked()) {
                                isTrue = true;
                                break checkLoop;
                            }
                        }
                    }
                }
                if (mList != null && map.size() < mList.size()) {
                    isTrue = true;
                }
                chooseAll(isTrue);
                break;
            case R.id.tv_download:
                chooseDown = new ArrayList<>();
                boolean isAllTrue = true;
                allCheckLoop:
                for (int i = 0; i < lv_building.getChildCount(); i++) {
                    ViewGroup rowContent =(ViewGroup) ((ViewGroup)lv_building.getChildAt(i)).getChildAt(1);
                    for (int j = 0; j < rowContent.getChildCount(); j++) {
                        if (rowContent.getChildAt(j) instanceof CheckBox) {
                            CheckBox box = (CheckBox) rowContent.getChildAt(j);
                            if (!box.isChecked()) {
                                isAllTrue = false;
                                break allCheckLoop;
                            }
                        }
                    }
                }
                // A full selection takes mList in list order. Otherwise the items come from map
                // keys in the HashMap's iteration order.
                if (mList == null || map.size() < mList.size()) {
                    isAllTrue = false;
                }
                if (isAllTrue) {
                    for (XqMeterItem item :
                            mList) {
                        chooseDown.add(item);
                    }
                } else {
                    for (Integer key :
                            map.keySet()) {
                        chooseDown.add(mList.get(key));
                    }
                }

                // No ticked rows means no request, only a prompt.
                if (chooseDown.size() == 0) {
                    showShortToast("请选择下载项");
                } else {

                    boolean unDown = false;

                    // Checks the selection again against the local store with the same fileId plus
                    // fileKind key. One match cancels the whole batch and clears chooseDown.
                    List<XqMeterItem> itemAll = DataSupport.findAll(XqMeterItem.class);

                    findLoop:
                    for (int i = 0; i < chooseDown.size(); i++) {
                        XqMeterItem item1 = chooseDown.get(i);
                        for (int j = 0; j < itemAll.size(); j++) {
                            XqMeterItem item2 = itemAll.get(j);
                            if ((item1.getFileId() + item1.getFileKind()).equals(item2.getFileId() + item2.getFileKind())) {
                                unDown = true;
                                break findLoop;
                            }
                        }
                    }

                    if (unDown){
                        showShortToast("本地数据中已存在选中楼栋，请先清空该楼栋数据");
                        chooseDown.clear();
                    }else {
                        // Starts the chain at downPosition (0 after any completed or failed run)
                        // and then shows the progress dialog.
                        downMeterFile();
                        showProgressDialog("数据下载中");
                    }


                }
                break;
        }
    }

    /**
     * true adds a key for every position from 0 to size-1, and false removes them. It does nothing
     * before the list has loaded.
     */
    public void chooseAll(boolean isTrue){
        if (mList == null || adapter == null) {
            return;
        }
        for (int i = 0; i < mList.size(); i++) {
            if (isTrue) {
                map.put(i, true);
            }else {
                if (map != null && map.containsKey(i)) {
                    map.remove(i);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds mList rows; item ids are plain positions.
     */
    class MyAdapter extends BaseAdapter {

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
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder hodler;
            if (convertView == null) {
                hodler = new ViewHolder();
                convertView = View.inflate(FormDownLoadActivity.this, R.layout.item_choose_building_download, null);
                hodler.tv_building_name = (TextView) convertView.findViewById(R.id.tv_building_name);
                hodler.tv_before_time = (TextView) convertView.findViewById(R.id.tv_before_time);
                hodler.tv_finish_num = (TextView) convertView.findViewById(R.id.tv_finish_num);
                hodler.tv_undo_num = (TextView) convertView.findViewById(R.id.tv_undo_num);
                hodler.cb_checked_building = (CheckBox) convertView.findViewById(R.id.cb_checked_building);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHolder) convertView.getTag();
            }

            XqMeterItem form = getItem(position);

            hodler.tv_building_name.setText(form.getFileName());
            String formatDate = "";
            if (!TextUtils.isEmpty(form.getLastReadDate())) {
                // The stored timestamp is parsed as "yyyy-MM-dd HH:mm:ss" and only its date part
                // is shown. An empty value shows as empty text.
                formatDate = DateTimeHelper.formatDate(DateTimeHelper.formatString(form.getLastReadDate(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd");
            }
            hodler.tv_before_time.setText(formatDate);
            hodler.tv_finish_num.setText(form.getMeterReadNum());
            hodler.tv_undo_num.setText(form.getMeterUnReadNum());

            final CheckBox cb = hodler.cb_checked_building;

            // Tapping anywhere on the row flips the checkbox, which fires the change listener
            // below.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cb.isChecked()) {
                        cb.setChecked(false);
                    } else {
                        cb.setChecked(true);
                    }
                }
            });

            // The listener is replaced before the checkbox state is restored at the next step.
            // Because of this order, a recycled row writes to this position's key and not to the
            // position it showed before. The restore itself only repeats the map's own state.
            hodler.cb_checked_building.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        map.put(position, true);
                    } else {
                        map.remove(position);
                    }
                }
            });

            if (map != null && map.containsKey(position)) {
                hodler.cb_checked_building.setChecked(true);
            } else {
                hodler.cb_checked_building.setChecked(false);
            }

            return convertView;
        }
    }

    /**
     * Caches a row's child views in the row tag so that recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView tv_building_name;
        private TextView tv_before_time;
        private TextView tv_finish_num;
        private TextView tv_undo_num;
        private CheckBox cb_checked_building;
    }
}
