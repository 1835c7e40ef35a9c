/*
 * Response wrapper for VIP status; LoginActivity reads the expiry string and grade from its
 * ViPUserBean result.
 */
package com.zalronex.coordinatemap.DataModel.model.Res;

import com.zalronex.coordinatemap.DataModel.model.Bean.ViPUserBean;

public class ResVipUser extends BaseRespons {

    private ViPUserBean result;

    public ViPUserBean getResult() {
        return result;
    }

    public void setResult(ViPUserBean result) {
        this.result = result;
    }
}
