// Stand-in for AMap's traffic facility record (not served): a listener parameter type; straight-line routes have none.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
