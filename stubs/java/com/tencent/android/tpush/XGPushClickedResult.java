// Stand-in for Tencent XG push's XGPushClickedResult (not served): no push server here, so none is ever made.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
