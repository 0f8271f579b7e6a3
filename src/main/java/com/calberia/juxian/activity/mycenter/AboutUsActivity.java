/*
 * Shows a static about screen: a title, the app's version name as reported by CommonUtils prefixed
 * with "V", and an icon-font back button. Views are looked up and filled once in onCreate, and
 * only then is the back listener attached, which closes the activity.
 */
package com.calberia.juxian.activity.mycenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;

public class AboutUsActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    private String TAG = "AboutUsActivity";

    private AboutUsActivity mActivity = this;

    private TextView mBackIv;
    private TextView mTitleTv;
    private TextView mVersionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        initViews();

        setListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mBackIv = (TextView) findViewById(R.id.my_top_back);
        // The back control is a TextView drawn with the icon font typeface rather than an image,
        // so the typeface must be applied to show its glyph.
        mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));

        mTitleTv = (TextView) findViewById(R.id.my_top_title);
        mVersionTv = (TextView) findViewById(R.id.about_version_name);
        String currentVersion = CommonUtils.getVersionName(this);
        // Only the version name is shown, e.g. a name of 1.2.0 displays as 版本：V1.2.0.
        mVersionTv.setText("版本：V" + currentVersion);

        mTitleTv.setText(R.string.my_about_us);
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        mBackIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_top_back:
                finish();
                break;

            default:
                break;
        }
    }

}
