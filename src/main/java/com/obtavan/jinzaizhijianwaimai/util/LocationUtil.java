/*
 * Both public getters go through locate. locate builds a new Baidu LocationClient for each call
 * and asks for one high-accuracy fix with an address, in bd09ll coordinates. It stops the client
 * on the first callback and, on success, updates the static CITY and DISTRACT. It then hands the
 * same result to a listener for that call, which picks OnSuccess or OnFail. CITY and DISTRACT are
 * shared static state, overwritten by each successful fix from any caller.
 */
package com.obtavan.jinzaizhijianwaimai.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;

/**
 * 定位：每次调用用百度 LocationClient 取一次位置（启动、取第一个结果、停止），回调在主线程。
 * 成功时先记下 CITY、DISTRACT，再回调 OnSuccess(经度, 纬度, 地址)；失败（无定位权限、设备没有位置）回调 OnFail。
 */
public class LocationUtil {

    /** 最近一次定位成功所在的城市，如 "哈尔滨市"；不在已知城市时为 "null"；还没定位成功时为 ""。 */
    public static String CITY = "";
    /** 最近一次定位成功所在的区和街道，如 "南岗区红军街"；不在已知城市时为 "nullnull"。 */
    public static String DISTRACT = "";

    /** 定位结果。 */
    public interface OnGetLocationLis {
        /** lng 经度，lat 纬度，address 地址（如 "哈尔滨市南岗区红军街64号"，不在已知城市时为 null）。 */
        void OnSuccess(double lng, double lat, String address);

        /**
         * Called when the fix is neither GPS nor network based.
         */
        void OnFail();
    }

    /** 定位结果，另带城市名。 */
    public interface OnGetLocationLis1 {
        /** lng 经度，lat 纬度，address 地址，city 城市（不在已知城市时为 null）。 */
        void OnSuccess(double lng, double lat, String address, String city);

        void OnFail();
    }

    /**
     * 取一次位置。
     *
     * @param once 调用方都传 true：只取一次位置（本方法总是只取一次）
     */
    public static void getLocation(final OnGetLocationLis lis, boolean once) {
        // Adapts the raw BDLocation to the three-value callback. The city is not passed, but
        // LocationUtil.CITY already holds it by the time OnSuccess runs.
        locate(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (isSuccess(location)) {
                    lis.OnSuccess(location.getLongitude(), location.getLatitude(), location.getAddrStr());
                } else {
                    lis.OnFail();
                }
            }
        });
    }

    /**
     * 取一次位置，成功时另给出城市名。
     *
     * @param once 调用方都传 true：只取一次位置（本方法总是只取一次）
     */
    public static void getLocation1(final OnGetLocationLis1 lis, boolean once) {
        locate(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (isSuccess(location)) {
                    lis.OnSuccess(location.getLongitude(), location.getLatitude(), location.getAddrStr(),
                            location.getCity());
                } else {
                    lis.OnFail();
                }
            }
        });
    }

    /**
     * 百度坐标（BD-09）转高德坐标（GCJ-02）。
     *
     * @return {纬度, 经度}
     */
    public static double[] bd09_To_Gcj02(double bd_lat, double bd_lon) {
        // Removes the BD-09 offset: shifts the point by small fixed amounts, then corrects the
        // radius and the angle with small sine and cosine terms in polar form.
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        // Index 0 is latitude (z·sin θ) and index 1 is longitude, the reverse of the parameter
        // order.
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    /**
     * Only GPS and network fixes count as success; any other location type code goes to OnFail.
     */
    private static boolean isSuccess(BDLocation location) {
        return location.getLocType() == BDLocation.TypeGpsLocation
                || location.getLocType() == BDLocation.TypeNetWorkLocation;
    }

    /** 启动一个 LocationClient，收到第一个结果就停止；成功时更新 CITY、DISTRACT 后交给 then。 */
    private static void locate(final BDLocationListener then) {
        // A fresh client each call, so concurrent requests each have their own listener and stop
        // independently.
        final LocationClient client = new LocationClient(WXApplication.getInstance());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // A scan span of 0 requests a single location instead of periodic updates.
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stopped before any callback work, so no further results arrive for this request.
                client.stop();
                if (isSuccess(location)) {
                    // Appending "" turns a null city into the text "null". Null district and
                    // street concatenate the same way, giving "nullnull".
                    CITY = location.getCity() + "";
                    DISTRACT = location.getDistrict() + location.getStreet();
                }
                // Runs after the statics are set, so the caller's callback can already read the
                // new CITY.
                then.onReceiveLocation(location);
            }
        });
        client.start();
    }
}
