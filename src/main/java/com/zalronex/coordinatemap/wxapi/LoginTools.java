/*
 * Forwards an incoming intent to the shared data.mWxApi handler; it returns false for a null
 * intent and otherwise whatever handleIntent reports.
 */
package com.zalronex.coordinatemap.wxapi;

import android.content.Intent;

import com.zalronex.coordinatemap.Activity.data;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class LoginTools {
    public static boolean handleIntent(Intent intent, IWXAPIEventHandler eventListener) {
        if (intent == null) {
            return false;
        }
        return data.mWxApi.handleIntent(intent, eventListener);
    }

}
