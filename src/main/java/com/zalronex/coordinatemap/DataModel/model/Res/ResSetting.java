/*
 * Response wrapper carrying one SettingBean as its result, next to the success flag and message
 * inherited from BaseRespons.
 */
package com.zalronex.coordinatemap.DataModel.model.Res;

import com.zalronex.coordinatemap.DataModel.model.Bean.SettingBean;

public class ResSetting extends BaseRespons {
    private SettingBean result;

    public SettingBean getResult() {
        return result;
    }

    public void setResult(SettingBean result) {
        this.result = result;
    }
}
