/*
 * Hosts four tab fragments in one container and switches between them by hiding all but the chosen
 * one. Each fragment is added lazily the first time its tab is picked. mFragments and
 * mCurrentIndex together track which fragments are attached and which one is visible. On
 * recreation the fragments are recovered by tag and the saved index is shown again. The centre
 * button opens a navigation dialog whose events jump to one of three publishing screens, while the
 * back key and onPause defer to the video player.
 */
package com.calberia.juxian.activity.dynamic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.fragment.CircleFragment;
import com.calberia.juxian.fragment.LiveManagerFragment;
import com.calberia.juxian.fragment.PersonnalCenterFragment;
import com.calberia.juxian.fragment.WorkGroupFragment;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.JumpManager;

import cn.jzvd.JZVideoPlayer;

/**
 * 首页: 底部四个标签(动态, 管理, 工作圈, 我的) + 中间发布按钮
 */
public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "HomeActivity";
    private static final String STATE_CURRENT_TAB = "STATE_CURRENT_TAB";
    // Fragment的tag, 界面重建时按tag取回FragmentManager恢复的Fragment
    private static final String[] FRAGMENT_TAGS = {"circle", "live_manager", "work_group", "personal_center"};

    private HomeActivity mActivity = this;
    private TextView[] mTabs;
    private TextView mCenterBtn;
    private Fragment[] mFragments = new Fragment[4];
    /**
     * -1 means nothing is shown yet, so the first showFragment call never hits its early return.
     */
    private int mCurrentIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initViews();

        // The first tab is the default on a fresh start; on recreation the saved index replaces
        // it.
        int index = 0;
        if (savedInstanceState != null) {
            // 重建时Fragment已由FragmentManager恢复(各自在onCreate里恢复隐藏状态), 不再重复add
            FragmentManager fm = getSupportFragmentManager();
            for (int i = 0; i < FRAGMENT_TAGS.length; i++) {
                // A tab never opened before recreation has no fragment, so its slot stays null and
                // is created when first shown.
                mFragments[i] = fm.findFragmentByTag(FRAGMENT_TAGS[i]);
            }
            index = savedInstanceState.getInt(STATE_CURRENT_TAB, 0);
        }
        // On recreation mCurrentIndex is still -1 here, so the saved tab is shown again and the
        // others are hidden even though they already exist.
        showFragment(index);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate and passed to showFragment to reselect the same tab after
        // recreation.
        outState.putInt(STATE_CURRENT_TAB, mCurrentIndex);
    }

    private void initViews() {
        mTabs = new TextView[]{
                (TextView) findViewById(R.id.home_tab_circle),
                (TextView) findViewById(R.id.home_tab_live_manager),
                (TextView) findViewById(R.id.home_tab_work_group),
                (TextView) findViewById(R.id.home_tab_personal_center)
        };
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        mCenterBtn = (TextView) findViewById(R.id.home_center_btn);
        mCenterBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_center_btn) {
            showNavigation();
            return;
        }
        // A tab's position in mTabs is its index, matching the order of createFragment and
        // FRAGMENT_TAGS.
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i].getId() == v.getId()) {
                showFragment(i);
                break;
            }
        }
    }

    private Fragment createFragment(int which) {
        switch (which) {
            case 0:
                return CircleFragment.getCircleFragment();
            case 1:
                return LiveManagerFragment.getLiveManagerFragment();
            case 2:
                return WorkGroupFragment.getWorkGroupFragment();
            // Any index other than 0 to 2 falls through to the personal centre fragment.
            default:
                return PersonnalCenterFragment.getPersonalCenterFragment();
        }
    }

    /**
     * 显示第which个标签: 其余的hide, 第一次显示时add
     */
    private void showFragment(int which) {
        // Re-selecting the visible tab does nothing, so no empty transaction is committed.
        if (which == mCurrentIndex) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Hides every other attached fragment; slots for tabs not yet opened are null and skipped.
        for (int i = 0; i < mFragments.length; i++) {
            if (i != which && mFragments[i] != null) {
                ft.hide(mFragments[i]);
            }
        }
        if (mFragments[which] == null) {
            Fragment fragment = createFragment(which);
            // Fragment是单例: 新的首页打开时旧首页可能还没销毁, 先从旧首页移除再加到这里
            FragmentManager oldFm = fragment.getFragmentManager();
            if (oldFm != null && oldFm != fm) {
                oldFm.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
            }
            mFragments[which] = fragment;
            // The tag is what lets onCreate find this fragment again after recreation.
            ft.add(R.id.home_content_fl, fragment, FRAGMENT_TAGS[which]);
        } else {
            ft.show(mFragments[which]);
        }
        // commit is asynchronous, but the tab highlight and index below are updated right away.
        ft.commit();

        for (int i = 0; i < mTabs.length; i++) {
            // Exactly one tab is marked selected, the one matching which.
            mTabs[i].setSelected(i == which);
        }
        mCurrentIndex = which;
    }

    /**
     * 中间按钮: 1 场景直播  2 图文直播  3 视频直播
     */
    private void showNavigation() {
        DialogUtils.showNavigation(mActivity, new DialogDismissListener() {
            @Override
            public void onDialogEvents(int whichCase, int whichEvent) {
                // whichCase is ignored and only the event number picks the target screen; any
                // other event leaves the dialog open.
                switch (whichEvent) {
                    case 1:
                        DialogUtils.closeDialog();
                        JumpManager.jumpToLiveList(mActivity);
                        break;
                    case 2:
                        DialogUtils.closeDialog();
                        JumpManager.jumpToPictureLoad(mActivity);
                        break;
                    case 3:
                        DialogUtils.closeDialog();
                        JumpManager.jumpToVideoLoad(mActivity);
                        break;
                }
            }
        }, 1);
    }

    @Override
    public void onBackPressed() {
        // 动态列表里的视频全屏时, 返回键先退出全屏
        if (JZVideoPlayer.backPress()) {
            // Returning skips the default back handling, so leaving full screen does not also
            // finish the activity.
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing list video whenever this screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }
}
