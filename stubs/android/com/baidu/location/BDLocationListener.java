/*
 * Stand-in for the Baidu location SDK (not served in a version with these members);
 * receives the fixes a LocationClient reports.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
