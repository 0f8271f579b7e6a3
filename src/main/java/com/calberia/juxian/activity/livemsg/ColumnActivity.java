/*
 * Lets the user pick which column a live event belongs to: either the fixed public column with id
 * 0 or a column from a server list. Each onResume requests the list using the session, the company
 * id and the Intent's type. processData parses the reply into ColumnBean items shown by
 * ColumnListAdapter and marks the saved column as checked. Tapping a list row or the public row
 * keeps the two kinds of choice mutually exclusive. The complete button saves the chosen id, name
 * and list position through PreCreateLiveUtil and finishes; back finishes without saving.
 */
package com.calberia.juxian.activity.livemsg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.adapter.ColumnListAdapter;
import com.calberia.juxian.bean.ColumnBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PreCreateLiveUtil;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 设置所属栏目
 */
public class ColumnActivity extends BaseFragmentActivity implements View.OnClickListener{

    ColumnActivity mActivity = this;
    private TextView mTitle;
    private TextView mRtitle;
    private TextView title;
    private CheckBox cbPublic;
    private RelativeLayout rlPublic;

    private ListView mColumnListView;
    ColumnListAdapter mAdapter;
    private List<ColumnBean> columnList;
    /**
     * Used only as a temporary while processData builds columnList.
     */
    ColumnBean columnBean;
    private String TAG = "ColumnActivity-->";
    private LoadingView loadingView;
    /**
     * Column id of the public column, and also the fallback list index returned by getColumnCode.
     */
    private static final int PUBLIC = 0;
    /**
     * Index into columnList of the selected row. It is 0 until a row is tapped or processData
     * finds the saved column.
     */
    private int columnPosition = 0;
    /**
     * Sent as the type request parameter; it defaults to 0 when the Intent lacks it.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_column);
        init();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here refetches the list each time the screen returns to the foreground,
        // replacing columnList and the adapter.
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.i(TAG,"onStop");
    }

    private void init(){
        type = getIntent().getIntExtra("type", 0);

        mTitle = (TextView) findViewById(R.id.my_top_back);
        mTitle.setTypeface(IconfontUtils.getTypeface(mActivity));
        title = (TextView) findViewById(R.id.my_top_title);
        title.setText("所属栏目");
        mRtitle = (TextView) findViewById(R.id.my_top_store);
        mRtitle.setVisibility(View.VISIBLE);
        mRtitle.setText(R.string.complete);

        cbPublic = (CheckBox) findViewById(R.id.live_public_column_cb);
        cbPublic.setTypeface(IconfontUtils.getTypeface(mActivity));
        // 已保存公共栏目时选中它
        checkPublic(PreCreateLiveUtil.getInt(mActivity, "columnid", PUBLIC) == PUBLIC
                && !PreCreateLiveUtil.getString(mActivity, "columnname", "").isEmpty());

        mColumnListView = (ListView) findViewById(R.id.column_list_view);
        rlPublic = (RelativeLayout) findViewById(R.id.rl_public_column);
        loadingView = (LoadingView) findViewById(R.id.column_loading_view);
        loadingView.loading();
        // Reset here; processData later sets it from the saved column id.
        columnPosition = 0;
    }

    private void setListener(){
        mTitle.setOnClickListener(mActivity);
        mRtitle.setOnClickListener(mActivity);
        rlPublic.setOnClickListener(mActivity);

        mColumnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int  position, long id) {
                // Clears every row's flag before checking the tapped one so only one row is
                // checked, then unchecks public so both kinds of choice never show together.
                for (int j = 0; j < columnList.size(); j++) {
                    columnList.get(j).setChecked(false);//将所有集合选择全部设置为false
                }
                columnList.get(position).setChecked(true);
                mAdapter.notifyDataSetChanged();
                checkPublic(false);
                columnPosition = position;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_top_store:
                complete();
                finish();
                break;
            case R.id.my_top_back:
                finish();
                break;
            case R.id.rl_public_column:
                // mAdapter is null before the list has loaded, so there are no row flags to clear
                // then; the public box is checked either way.
                if (mAdapter != null) {
                    for (ColumnBean bean : columnList) {
                        bean.setChecked(false);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                checkPublic(true);
                break;
        }
    }

    private void checkPublic(boolean checked) {
        // Sets the checked state and the text color together, and complete reads isChecked to
        // decide what to save.
        cbPublic.setChecked(checked);
        cbPublic.setTextColor(IconfontUtils.getColor(mActivity, checked ? R.color.theme_color : R.color.app_bg));
    }

    private void complete(){
        // 公共栏目: id PUBLIC (0)
        if (cbPublic.isChecked()) {
            // Public takes priority over any row selection, and the list position is not written
            // in this case.
            PreCreateLiveUtil.setInt(mActivity, "columnid", PUBLIC);
            PreCreateLiveUtil.setString(mActivity, "columnname", "公共栏目");
            return;
        }
        // 栏目尚未加载时不保存
        if (columnList == null || columnList.isEmpty()) {
            // Returning leaves the stored values unchanged, and the caller still finishes the
            // activity.
            return;
        }
        //保存选择栏目的code  columnid
        int code = columnList.get(columnPosition).getColumnCode();
        String name = columnList.get(columnPosition).getColumnName();

        PreCreateLiveUtil.setInt(mActivity, "columnid", code);
        PreCreateLiveUtil.setString(mActivity, "columnname", name);
        PreCreateLiveUtil.setInt(mActivity, "position", columnPosition);
    }

    private void initData(){
        RequestParams params = new RequestParams(Constants.COLUMN_LIST);
        String session = LoginUtils.getUserSession(mActivity);
        String token = LoginUtils.getUserToken(mActivity);
        int comapanyid = LoginUtils.getUserCompanyid(mActivity);
        // Sends the session id, the company id under the key id, and the type from the Intent,
        // each as a string.
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("id", comapanyid + "");
        params.addBodyParameter("type",type+"");
        CommonUtils.getRequestParameters(params,TAG + "活动列表");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The loading view is marked done before parsing, so a non-200 reply or a parse
                // error still ends the loading state.
                loadingView.loadSuccess();
                LogUtils.i(TAG,"请求地址:" + Constants.COLUMN_LIST + "\n请求结果:" + result.toString());
                processData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error the loading view is hidden and a toast is shown.
                LogUtils.i(TAG,"onError:" + ex.toString());
                loadingView.setVisibility(View.GONE);
                ToastUtils.displayToast(mActivity, "网络请求失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void processData(String str) {
        JSONObject root = null;
        try {
            root = new JSONObject(str);
            // getString throws if message is missing, and the catch below then only prints the
            // stack trace. optInt gives 0 for a missing code, which takes the toast branch.
            String message = root.getString("message");
            int code = root.optInt("code");
            if (code == 200) {
                JSONArray arrayResult = root.getJSONArray("result");
                // A fresh list on each load replaces the rows and check flags left from the
                // previous load.
                columnList = new ArrayList<>();
                for (int i = 0; i < arrayResult.length(); i++) {
                    JSONObject columnObject = arrayResult.getJSONObject(i);
                    String columnName = columnObject.getString("name");
                    // Each item needs both name and id. One missing field ends the loop through
                    // the catch, leaving columnList partly filled and no new adapter set.
                    int columnId = columnObject.getInt("id");
                    columnBean = new ColumnBean();
                    columnBean.setColumnCode(columnId);
                    columnBean.setColumnName(columnName);
                    columnList.add(columnBean);
                }

                if (!columnList.isEmpty()) {
                    mAdapter = new ColumnListAdapter(mActivity,columnList);
                    mColumnListView.setAdapter(mAdapter);
                    // Restores the saved selection: getColumnCode maps the stored columnid to a
                    // list index.
                    columnPosition = getColumnCode();
                    //将已保存的栏目设为选中
                    if (!cbPublic.isChecked()) {
                        // Skipped when public is chosen, so a row and the public box are never
                        // both checked.
                        columnList.get(columnPosition).setChecked(true);
                    }
                }

            } else {
                ToastUtils.displayToast(mActivity,message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * 返回已保存栏目在列表中的位置，找不到时返回第一个
    * */
    private int getColumnCode(){
        // For example, a saved columnid of 12 with list codes [5, 12] returns 1. An unsaved id
        // defaults to 0, and any id not found in the list, public included, returns index 0, the
        // first row.
        int code = PreCreateLiveUtil.getInt(mActivity, "columnid", PUBLIC);
        for(int i =0; i< columnList.size(); i++)
            if(code == columnList.get(i).getColumnCode())
                return i;
        return PUBLIC;
    }

    /**
     * 得到请求参数
     *
     * @param params
     */
    private void getRequestParameters(RequestParams params) {
        // Joins the parameters as key=value pairs with & and drops the trailing & before logging,
        // so sessionid=abc and id=3 give sessionid=abc&id=3. With no parameters, substring(0, -1)
        // throws.
        List<KeyValue> keyValues = params.getStringParams();
        StringBuffer paramsBuffer = new StringBuffer();
        String key = "";
        String value = "";
        for (KeyValue kv : keyValues) {
            key = kv.key;
            paramsBuffer.append(key);
            paramsBuffer.append("=");
            value = kv.getValueStr();
            paramsBuffer.append(value);
            paramsBuffer.append("&");
        }
        String paramString = paramsBuffer.toString();
        String sParamString = paramString.substring(0, paramString.length() - 1);
        LogUtils.i(TAG, "请求参数" + sParamString);
    }

}
