/*
 * Full-screen pager that shows the PhotoBean list passed in the launching intent, one
 * BigPhotoFragment per entry, starting at the requested index. onCreate first wires the views and
 * adapter, then reads the list, id and start index from the intent, lets a saved index override
 * that start, and only then attaches the adapter and jumps to the page. The page-change listener
 * keeps mPosition current so onSaveInstanceState can store it. The cancel icon closes the screen.
 */
package com.calberia.juxian.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.ImageTextBean;
import com.calberia.juxian.bean.PhotoBean;
import com.calberia.juxian.fragment.BigPhotoFragment;

import java.util.List;

/**
 * 图片预览界面
 */
public class ImagePreviewActivity extends BaseFragmentActivity {

    private static final String TAG = "PreviewActivity";
    private ImagePreviewActivity mActivity = this;
    private int mPosition = 0;
    private List<PhotoBean> mSelectedList;
    private ViewPager mViewPager;
    private PhotoPagerAdapter mPagerAdapter;
    private ImageView cancle;
    private ImageTextBean imageTextBean;
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_image_preview);

        init();

        initData();

        if (savedInstanceState != null) {
            // Runs after initData, so after recreation the page the user was on wins over the
            // start index from the intent.
            mPosition = savedInstanceState.getInt("position_extra", mPosition);
        }

        initDisplay();
    }

    /**
     * Skips super, so no fragment or view state goes into outState; after recreation the pager is
     * rebuilt from the launching intent and the saved page index.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("position_extra", mPosition);
    }

    private void init() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        cancle = (ImageView) findViewById(R.id.iv_cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mSelectedList = (List<PhotoBean>) intent.getSerializableExtra("selected_path_extra");
            id=intent.getIntExtra("id",0);
            mPosition = intent.getIntExtra("position_extra", 0);
            // finish() only schedules the close; onCreate still goes on to initDisplay, where
            // getCount returns 0 for a null list.
            if (mSelectedList == null || mSelectedList.isEmpty()) {
                finish();
            }
        }
    }

    private void initDisplay() {
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.invalidate();
        mPagerAdapter.notifyDataSetChanged();

        // Called after the adapter is attached so the index refers to existing pages; ViewPager
        // clamps an out-of-range index, e.g. 7 with 3 photos opens page 2.
        mViewPager.setCurrentItem(mPosition);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the index current so a rotation or process restore reopens the same photo.
                mPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Created through the no-argument constructor; the index and list are passed with
            // setters, not an arguments bundle.
            BigPhotoFragment fragment = (BigPhotoFragment) Fragment.instantiate(ImagePreviewActivity.this,
                    BigPhotoFragment.class.getName());
            fragment.setPosition(position);
            fragment.setImages(mSelectedList);
            return fragment;
        }

        @Override
        public int getCount() {
            return mSelectedList == null ? 0 : mSelectedList.size();
        }
    }

}
