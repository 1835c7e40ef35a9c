/*
 * Response wrapper whose result is a list of MapUserBean entries, read through getResult next to
 * the inherited success flag and message.
 */
package com.zalronex.coordinatemap.DataModel.model.Res;

import com.zalronex.coordinatemap.DataModel.model.Bean.MapUserBean;

import java.util.List;

public class ResGetMapUserById extends BaseRespons {
    private List<MapUserBean> result;

    public List<MapUserBean> getResult() {
        return result;
    }

    public void setResult(List<MapUserBean> result) {
        this.result = result;
    }
}
