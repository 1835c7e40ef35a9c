/*
 * Response wrapper holding a list of MapGeometryBean entries as its result, alongside the success
 * flag and message that come from BaseRespons.
 */
package com.zalronex.coordinatemap.DataModel.model.Res;

import com.zalronex.coordinatemap.DataModel.model.Bean.MapGeometryBean;

import java.util.List;

public class ResListMapGeometry extends BaseRespons {
    private List<MapGeometryBean> result;

    public List<MapGeometryBean> getResult() {
        return result;
    }

    public void setResult(List<MapGeometryBean> result) {
        this.result = result;
    }
}
