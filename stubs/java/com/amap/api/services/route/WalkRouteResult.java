// Stand-in for AMap's WalkRouteResult (not served): only a listener parameter type; no such searches are made.
package com.amap.api.services.route;

public class WalkRouteResult {
}
