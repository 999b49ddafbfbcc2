// Stand-in for AMap's ride-hailing navigation type (not served).
package com.amap.api.navi.enums;

public enum AMapNaviOnlineCarHailingType {
    TRANSPORT
}
