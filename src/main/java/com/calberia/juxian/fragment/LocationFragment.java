package com.calberia.juxian.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calberia.juxian.R;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 站内位置: 公司的拍摄位置列表
 */
public class LocationFragment extends BaseFragment {

    private static final String TAG = "LocationFragment";
    private static LocationFragment locationFragment;
    private Activity mActivity;
    private ListView mListView;
    private LoadingView loadingView;

    public static LocationFragment getLocationFragment() {
        if (locationFragment == null) {
            locationFragment = new LocationFragment();
        }
        return locationFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationFragment == this) {
            locationFragment = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.location_list_view);
        mListView.setEmptyView(view.findViewById(R.id.location_empty_tv));
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataFromServer();
            }
        });
        getDataFromServer();
    }

    private void getDataFromServer() {
        loadingView.loading();
        RequestParams params = new RequestParams(Constants.URL_LIST_POS);
        params.addBodyParameter("sessionid", LoginUtils.getUserSession(mActivity));
        CommonUtils.getRequestParameters(params, TAG + "位置列表");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingView.loadSuccess();
                LogUtils.i(TAG, "请求地址:" + Constants.URL_LIST_POS + "\n请求结果:" + result);
                processData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError:" + ex.toString());
                loadingView.loadFailed();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * result: [{id, name}]
     */
    private void processData(String json) {
        try {
            JSONObject root = new JSONObject(json);
            String message = root.optString("message");
            if (root.optInt("status") == 200) {
                JSONArray array = root.getJSONArray("result");
                List<String> names = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    names.add(array.getJSONObject(i).getString("name"));
                }
                mListView.setAdapter(new ArrayAdapter<>(mActivity, R.layout.item_location, R.id.location_name_tv, names));
            } else {
                ToastUtils.displayToast(mActivity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loadingView.loadFailed();
        }
    }
}
