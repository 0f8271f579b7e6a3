/*
 * Generic host screen whose content is chosen by the int extra "kump_id". Only the
 * R.id.tv_location value is handled: the title becomes the user's company and a LocationFragment
 * is added to the content container. Any other value, including the default of -1 when the extra
 * is absent, leaves the title and container empty. The back icon finishes the activity.
 */
package com.calberia.juxian.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.livemsg.PublicActivity;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.fragment.LocationFragment;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LoginUtils;

/**
 * 通用的Activity
 */
public class PublicUseActivity extends BaseFragmentActivity {


    private PublicUseActivity mActivity = this;
    private TextView mBackIv;
    private TextView mTitleTv;
    private ImageView my_top_back;
    private String titleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicuse);
        initViews();
        initUi();
        initListner();
    }

    private void initViews() {
        mBackIv = (TextView) findViewById(R.id.my_top_back);
        // The back control is a TextView drawn with an icon font, so it needs this typeface to
        // show the glyph.
        mBackIv.setTypeface(IconfontUtils.getTypeface(this));
        mTitleTv = (TextView) findViewById(R.id.my_top_title);
    }

    private void initUi() {
        Intent intent = getIntent();
        int kump_id = intent.getIntExtra("kump_id", -1);
        switch (kump_id) {
            case R.id.tv_location://通向站内位置
                titleName = LoginUtils.getUserCompany(mActivity);
                mTitleTv.setText(titleName);

                LocationFragment locationFragment = LocationFragment.getLocationFragment();//获取实例
                // After recreation the fragment manager has already restored the added fragment,
                // so this check keeps a second copy from being stacked in the container.
                if (getSupportFragmentManager().findFragmentById(R.id.home_content_fl) == null) {
                    // commitAllowingStateLoss does not throw if the activity's state was already
                    // saved.
                    getSupportFragmentManager().beginTransaction().add(R.id.home_content_fl,locationFragment).commitAllowingStateLoss();
                }
                break;
        }

    }

    private void initListner() {
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
