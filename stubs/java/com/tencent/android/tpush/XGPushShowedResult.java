// Stand-in for Tencent XG push's XGPushShowedResult (not served): no push server here, so none is ever made.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
