/*
 * Stand-in for Android-PullToRefresh (not served in a version with these members);
 * the texts a pull indicator shows while pulled, past the release point and while refreshing.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
