/*
 * Shows a top bar of three tab labels above a ViewPager of child fragments and keeps the two in
 * step. Clicking a label goes through onClick and changeSelected to move the pager. Swiping the
 * pager reaches onPageSelected, which re-marks the selected label. The pager's FragmentAdapter
 * fills the shared fragments array on demand from each child class's static getter, using the
 * child fragment manager so the pages belong to this fragment. getLiveManagerFragment hands out
 * one cached instance.
 */
package com.calberia.juxian.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.bean.ColumnBean;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.view.LoadingView;

import java.util.List;

/**
 * 活动列表管理系统界面
 */
public class LiveManagerFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    View view;
    HomeActivity homeActivity;
    /**
     * One slot per page. Its length of 3 is the page count that FragmentAdapter.getCount returns,
     * so the adapter asks createFragment only for positions 0 to 2.
     */
    private Fragment[] fragments = new Fragment[3];
    ManagerLiveFragment managerLiveFragment;
    private ManagerLiveFragment.ColumnAdapter actAdapter;
    private ListView liveListView;
    private LoadingView loadingView;
    private SwipeRefreshLayout swipeRefreshLayout;
    ColumnBean columnBean;
    List<ColumnBean> columnList;
    ViewPager viewPager;
    TextView tvLive, tvVideo, tvpic, tvxietong;
    private int mPage = 1;
    private String TAG = "LiveManagerFragment";
    FragmentTransaction fragmentTransaction;
    private TextView[] tvtopTab;
    /**
     * Index that changeSelected compares against to skip reselecting a page. onCreateView resets
     * it to -1, a value no tab index equals.
     */
    private int lastIndex = -1;

    /**
     * Cached instance returned by getLiveManagerFragment, created on the first call and reused
     * afterwards.
     */
    private static LiveManagerFragment liveManagerFragment = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lastIndex = -1;
        view = inflater.inflate(R.layout.fragment_live_manager, container, false);

        LogUtils.i(TAG, "onCreateView");

        homeActivity = (HomeActivity) getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initEvents();
        // Needs initViews to have run first, since changeSelected reads tvtopTab and viewPager.
        changeSelected(0);
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG, "------->onResume");

    }

    public static LiveManagerFragment getLiveManagerFragment() {
        if (liveManagerFragment == null) {
            liveManagerFragment = new LiveManagerFragment();
        }
        return liveManagerFragment;
    }

    private void initViews(View view) {
        // Array order fixes the tab indexes: live is 0, video is 1 and text is 2, matching the
        // pager positions.
        tvtopTab = new TextView[]{
                (TextView) (view.findViewById(R.id.tv_manager_live)), (TextView) (view.findViewById(R.id.tv_manager_video)),
                (TextView) (view.findViewById(R.id.tv_manager_text))
        };
        // Highlights tab 0 here so the bar shows a selection that matches the pager's starting
        // item 0.
        tvtopTab[0].setSelected(true);
        viewPager= (ViewPager) view.findViewById(R.id.viewpager);
        // getChildFragmentManager nests the page fragments under this fragment rather than under
        // the activity.
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    private void initEvents() {
        for (TextView v : tvtopTab) {
            v.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the clicked view back to its tab index by view id. A view whose id matches no tab
        // is ignored.
        for (int i = 0; i < tvtopTab.length; i++) {
            if (tvtopTab[i].getId() == v.getId()) {
                changeSelected(i);
                break;
            }
        }
    }

    private void changeSelected(int which) {
        if (which == lastIndex)
            return;
        for (int i = 0; i < tvtopTab.length; i++) {
            // Clears every label except the chosen one; for example, which = 2 leaves only the
            // text tab selected.
            tvtopTab[i].setSelected(which == i);
        }

        // false switches pages without smooth scrolling. The page change also reaches
        // onPageSelected, which sets the same highlight.
        viewPager.setCurrentItem(which, false);
    }

    private Fragment createFragment(int which) {
        switch (which) {
            case 0:
                // Each page comes from that class's static getter, so the array holds the shared
                // cached instances.
                fragments[which] = ManagerLiveFragment.getManagerLiveFragment();
                break;
            case 1:
                fragments[which] = VideoFragment.getVideoFragment();
                break;
            case 2:
                fragments[which] = PicTextFragment.getPicTextFragment();
                break;
            case 3:
                fragments[which] = WorkGroupFragment.getWorkGroupFragment();
                break;
        }
        return fragments[which];
    }

    class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        for (TextView textView : tvtopTab) {

            textView.setSelected(false);
        }
        // Runs for swipes too, so the bar follows the pager however the page changed.
        tvtopTab[position].setSelected(true);
        LogUtils.e("选择的是：", "" + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
