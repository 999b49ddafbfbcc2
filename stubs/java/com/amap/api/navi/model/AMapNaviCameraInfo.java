// Stand-in for AMap's AMapNaviCameraInfo (not served): a listener parameter type; straight-line routes never produce one.
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
}
