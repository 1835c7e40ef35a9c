/*
 * Response wrapper whose result is a single WeiXinPay object, alongside the success flag and
 * message from BaseRespons.
 */
package com.zalronex.coordinatemap.DataModel.model.Res;

import com.zalronex.coordinatemap.DataModel.model.Bean.WeiXinPay;

public class ResWeiXinPay extends BaseRespons {
    private WeiXinPay result;

    public WeiXinPay getResult() {
        return result;
    }

    public void setResult(WeiXinPay result) {
        this.result = result;
    }
}
