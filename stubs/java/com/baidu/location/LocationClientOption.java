/* Stand-in for the Baidu location SDK (not served by any registry): the settings of LocationClient (ignored: the stand-in always reports coordinates and address). */
package com.baidu.location;

/**
 * Location settings.
 */
public class LocationClientOption {

    /** Location modes. */
    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    /** Interval between fixes in ms; the stand-in gives one fix per start() whatever the value. */
    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }
}
