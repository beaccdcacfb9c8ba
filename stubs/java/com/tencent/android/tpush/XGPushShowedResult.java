// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPushShowedResult): a shown
// notification's result; the stand-in never creates one.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
