// Stand-in for AMap's older guidance record (not served): its callback only signals an update; the values travel in NaviInfo.
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
