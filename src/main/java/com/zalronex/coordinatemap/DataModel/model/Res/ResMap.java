/*
 * Response wrapper whose result is a list of MapBean entries, paired with the success flag and
 * message from BaseRespons.
 */
package com.zalronex.coordinatemap.DataModel.model.Res;

import com.zalronex.coordinatemap.DataModel.model.Bean.MapBean;

import java.util.List;

public class ResMap extends BaseRespons {
    private List<MapBean> result;

    public List<MapBean> getResult() {
        return result;
    }

    public void setResult(List<MapBean> result) {
        this.result = result;
    }
}
