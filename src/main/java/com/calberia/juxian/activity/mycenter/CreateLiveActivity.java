/*
 * Collects the fields for a quick live broadcast, checks them and posts them to the
 * create-personal-live URL: title, start time, reward and pay switches, price and introduction.
 * The start time shown in mOneLivingTimeTv defaults to the moment the activity object was built.
 * It uses the same pattern dataChange parses, and the date picker is given that view to update.
 * validateCreate copies the views into the s* fields and the two state ints, and createNow then
 * sends them. On status 200 the returned "result" object becomes a MyLive, passed as Parcelable
 * "createLive" to OneLiveActivity, and this screen closes. The reward switch only changes its own
 * label and color; the pay switch also shows or hides the price row.
 */
package com.calberia.juxian.activity.mycenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.MyLive;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.DateTimePickDialogUtil;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Desc：创建直播页面
 */

public class CreateLiveActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static String TAG = "CreateLiveActivity";
    private TextView mTopBackIv;
    private TextView mTopTitle;
    private TextView mTopCancel;
    private EditText mOneLivingInputTitleTv;
    private TextView mOneLivingTimeTv;
    private LinearLayout mOneLivingTimeLayout;
    private CheckBox mOneLivingExceptionalCb;
    private CheckBox mOneLivingPayCb;
    private EditText mOneLivingPriceEt;
    private EditText mOneLivingIntroducedCb;
    private TextView mOneLivingCreateNowTv;
    /**
     * Alias for this, so the anonymous listeners and callbacks can pass the activity as Context.
     */
    private CreateLiveActivity mActivity = CreateLiveActivity.this;
    /**
     * Snapshot fields written by validateCreate; createNow reads them only after validateCreate
     * has returned true.
     */
    private String sOneLivingInputTitleTv;
    private String sOneLivingTimeTv;
    private String sOneLivingPriceEt;
    private String sOneLivingIntroducedCb;
    private ProgressDialog mDialog = null;
    private View mPriceLine;
    private LinearLayout mPriceLayout;
    /**
     * Uses the default locale and the same pattern that dataChange parses, so the default text
     * converts back to seconds.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    /**
     * Field initializers run once, when the object is built, so the default start time is creation
     * time at minute precision; seconds are dropped by the pattern.
     */
    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
    String currentDateTime = formatter.format(curDate);
    private String initStartDateTime = currentDateTime;
    /**
     * Holds 0 or 1; validateCreate sets it from the reward checkbox and createNow sends it as
     * "awardable".
     */
    private int exceptionalState = 0;
    /**
     * Holds 0 or 1; validateCreate sets it from the pay checkbox and createNow sends it as
     * "paydable".
     */
    private int payState = 0;

    /**
     * The null check covers dismissal before any request; the isShowing check makes repeated calls
     * do nothing.
     */
    private void dismissDialog() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceStatic) {
        super.onCreate(savedInstanceStatic);
        //控制软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_create_live);
        long currentTimeMillis = System.currentTimeMillis();
        // The current time is only logged, both in milliseconds and divided by 1000 to seconds.
        LogUtils.i(TAG, "currentTimeMillis:" + currentTimeMillis + ",currentTimeMillis/1000:" + currentTimeMillis / 1000);
        initView();
        setListener();
    }

    private void initView() {
        mTopBackIv = (TextView) findViewById(R.id.top_back_iv);
        mTopBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
        mTopTitle = (TextView) findViewById(R.id.top_title);
        mTopCancel = (TextView) findViewById(R.id.top_cancel);
        mTopTitle.setText("创建快速直播");
        mOneLivingInputTitleTv = (EditText) findViewById(R.id.one_living_input_title_tv);
        mOneLivingTimeTv = (TextView) findViewById(R.id.one_living_time_tv);
        mOneLivingTimeLayout = (LinearLayout) findViewById(R.id.one_living_time_layout);
        mOneLivingExceptionalCb = (CheckBox) findViewById(R.id.one_living_exceptional_cb);//打赏
        mOneLivingExceptionalCb.setTypeface(IconfontUtils.getTypeface(mActivity));
        // Initial labels: reward starts showing "off" in gray, pay starts showing "on" in the
        // theme color, until a checked-state change reruns the listeners.
        mOneLivingExceptionalCb.setText(R.string.switch_btn_off);
        mOneLivingExceptionalCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.gray1));
        mOneLivingPayCb = (CheckBox) findViewById(R.id.one_living_pay_cb);//付费
        mOneLivingPayCb.setTypeface(IconfontUtils.getTypeface(mActivity));
        mOneLivingPayCb.setText(R.string.switch_btn_on);
        mOneLivingPayCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
        mOneLivingPriceEt = (EditText) findViewById(R.id.one_living_price_et);
        mOneLivingIntroducedCb = (EditText) findViewById(R.id.one_living_introduced_cb);
        mOneLivingCreateNowTv = (TextView) findViewById(R.id.one_living_create_now_tv);
        mPriceLine = findViewById(R.id.price_line);
        mPriceLayout = (LinearLayout) findViewById(R.id.price_layout);
        // Shows the default start time, so createNow has a parseable value even if the picker is
        // never opened.
        mOneLivingTimeTv.setText("" + initStartDateTime);

    }

    private void setListener() {
        mTopBackIv.setOnClickListener(this);
        mOneLivingTimeLayout.setOnClickListener(this);
        mOneLivingCreateNowTv.setOnClickListener(this);
        /*
        * 选择是否付费
        * */
        mOneLivingPayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                LogUtils.i(TAG, "boolean :" + b);
                if (b) {
                    mPriceLine.setVisibility(View.VISIBLE);
                    mPriceLayout.setVisibility(View.VISIBLE);
                    mOneLivingPayCb.setText(R.string.switch_btn_on);
                    mOneLivingPayCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                } else {
                    mPriceLine.setVisibility(View.GONE);
                    mPriceLayout.setVisibility(View.GONE);
                    mOneLivingPayCb.setText(R.string.switch_btn_off);
                    mOneLivingPayCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.gray1));
                }
            }
        });
        /*
        * 选择是否打赏
        * */
        mOneLivingExceptionalCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mOneLivingExceptionalCb.setText(R.string.switch_btn_on);
                    mOneLivingExceptionalCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                } else {
                    mOneLivingExceptionalCb.setText(R.string.switch_btn_off);
                    mOneLivingExceptionalCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.gray1));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.one_living_time_layout:
                showDatePicker();
                break;
            case R.id.one_living_create_now_tv:
                createNow();
                break;
            case R.id.top_back_iv:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 日期时间选择
     */
    private void showDatePicker() {
        // The picker is seeded with initStartDateTime, the creation-time text, and receives
        // mOneLivingTimeTv as its target view.
        DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(CreateLiveActivity.this, initStartDateTime);
        dateTimePicKDialog.dateTimePicKDialog(mOneLivingTimeTv);
    }

    /**
     * Converts the displayed time to Unix seconds as a string. getTime() gives milliseconds, which
     * are divided by 1000: 1500000000123 becomes "1500000000". Returns null when the text does not
     * parse.
     */
    public String dataChange(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
        String times = null;
        try {
            // The parse uses the device's default time zone, so the seconds returned depend on
            // that zone.
            Date date = sdr.parse(time);
            long l = date.getTime();
            times = String.valueOf(l / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    /*
    * 创建直播接口
    * */
    private void createNow() {
        // When validation fails nothing is sent; validateCreate has already shown a toast and
        // focused the first bad field.
        if (validateCreate()) {
            mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在创建...", true);
            RequestParams params = new RequestParams(Constants.URL_CREATE_PERSONAL_LIVE);
            String userSession = LoginUtils.getUserSession(mActivity);
            params.addBodyParameter("sessionid", userSession);
            params.addBodyParameter("title", sOneLivingInputTitleTv);
            // The start time is sent as the Unix-seconds string produced by dataChange from the
            // displayed text.
            params.addBodyParameter("start_time", "" + dataChange(sOneLivingTimeTv));
            params.addBodyParameter("awardable", "" + exceptionalState);//是否打赏 0 否 1 是
            params.addBodyParameter("paydable", "" + payState);//是否收费 0 否 1 是
            // When pay is off this is always "0", because validateCreate overwrites the typed
            // price.
            params.addBodyParameter("price", sOneLivingPriceEt);
            params.addBodyParameter("introduce", sOneLivingIntroducedCb);
            CommonUtils.getRequestParameters(params, TAG + "创建个人直播");
            x.http().post(params, new Callback.CommonCallback<String>() {
                private String message;
                private int status = -1;
                @Override
                public void onSuccess(String result) {
                    // The dialog is closed in onSuccess, onError and onCancelled, so onFinished is
                    // left empty.
                    dismissDialog();
                    LogUtils.i(TAG, "请求地址:" + Constants.URL_CREATE_PERSONAL_LIVE + "\n请求结果:" + result);
                    if (result == null) {
                        ToastUtils.displayToast(mActivity, "提交失败，请重试");
                    } else {
                        try {
                            JSONObject root = new JSONObject(result.toString());
                            message = root.getString("message");
                            status = root.optInt("status");
                            // Only status 200 opens the next screen. If "result" is missing,
                            // getJSONObject throws, no toast appears and the form stays open.
                            if (status == 200) {
                                JSONObject jsonResult = root.getJSONObject("result");
                                // Builds the MyLive bean from the JSON text of the "result"
                                // object.
                                MyLive createLive = MyLive.objectFromData(jsonResult.toString());
                                Intent intent = new Intent(CreateLiveActivity.this, OneLiveActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("createLive", createLive);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                // Finishing removes the form from the back stack, so Back from
                                // OneLiveActivity does not return to it.
                                finish();
                            }
                            // The server message is shown for every parsed status, including 200
                            // after the next screen has started.
                            ToastUtils.displayCenterToast(mActivity, message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dismissDialog();
                    Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
                }
                @Override
                public void onCancelled(CancelledException cex) {
                    dismissDialog();
                }
                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * All inputs are read before any check, so the snapshot fields and the 0/1 states are
     * refreshed even when validation fails. Checks run in order: title, then price (only when pay
     * is on), then introduction. The first failure shows a toast, focuses its field and returns
     * false. Example: title "abc", pay on, empty price gives the price toast and false.
     */
    private boolean validateCreate() {
        boolean valid = false;
        // Unlike the other fields, the title is not trimmed before the check and before sending.
        sOneLivingInputTitleTv = mOneLivingInputTitleTv.getText().toString();
        sOneLivingTimeTv = mOneLivingTimeTv.getText().toString().trim();
        sOneLivingPriceEt = mOneLivingPriceEt.getText().toString().trim();
        sOneLivingIntroducedCb = mOneLivingIntroducedCb.getText().toString().trim();
        if (mOneLivingExceptionalCb.isChecked()) {
            exceptionalState = 1;
        } else {
            exceptionalState = 0;
        }
        if (mOneLivingPayCb.isChecked()) {
            payState = 1;
        } else {
            payState = 0;
            // Replaces any typed price when pay is off. For example, typing "15" with pay off
            // sends "0".
            sOneLivingPriceEt = "0";
        }
        if (CommonUtils.isNull(sOneLivingInputTitleTv)) {
            ToastUtils.displayToast(mActivity, "请您输入直播名称");
            mOneLivingInputTitleTv.requestFocus();
        } else if (mOneLivingPayCb.isChecked() &&
                CommonUtils.isNull(sOneLivingPriceEt)) {
            ToastUtils.displayToast(mActivity, "请您输入视频单价");
            mOneLivingPriceEt.requestFocus();
        } else if (CommonUtils.isNull(sOneLivingIntroducedCb)) {
            ToastUtils.displayToast(mActivity, "请您输入活动介绍");
            mOneLivingIntroducedCb.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

}
