/* Stand-in for the Baidu location SDK (not served by any registry): the listener of LocationClient. */
package com.baidu.location;

/**
 * Receives positions from a LocationClient, on the main thread.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
